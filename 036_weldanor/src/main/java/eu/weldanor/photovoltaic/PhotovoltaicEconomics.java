/*
 * Turns user-set cost parameters into a reusable investment calculator and attaches it to each
 * model passing through the workflow. For each model, stream first builds a pricing strategy from
 * two support points (nominal power and specific installation cost). It then stores a
 * GetPVInvestment function and a CSV text of all parameters as model attributes. The
 * pricingStrategy field is shared state: it is assigned in stream and read later by
 * GetPVInvestment, getCSVdescription and display, so stream must run before any of them.
 */
package eu.weldanor.photovoltaic;

import de.pelvera.stuttgart.weldanor.pv.economics.ConstantPricingStrategy;
import de.pelvera.stuttgart.weldanor.pv.economics.DecreasingPriceStrategy;
import de.pelvera.stuttgart.weldanor.pv.economics.PhotovoltaicPricingStrategy;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;

import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicLineChart;
import eu.weldanor.photovoltaics.PhotovoltaicInvestment;

import java.util.function.BiFunction;
import java.util.stream.Stream;

/**
 * Compute the costs for the installation of a PV system for a given system nominal power, based on different
 * possible pricing strategies.
 */
public class PhotovoltaicEconomics extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    /**
     * The description of the pricing strategy and economic parameters as CSV.
     */
    public static final ModelAttribute<String> DESCRIPTION = new ModelAttribute<>("PHOTOVOLTAIC_ECONOMICS_DESCRIPTION", String.class, true);
    /**
     * Holds the function that turns a nominal power and a yield in kWh into a
     * PhotovoltaicInvestment using this step's current parameters.
     */
    public static final ModelAttribute<GetPVInvestment> GET_PV_INVESTMENT = new ModelAttribute<>("PHOTOVOLTAIC_GET_INVESTMENT", GetPVInvestment.class, true);
    private static final String CSV_SEPARATOR = ";";

    /**
     * Calculates the PVInvestment from nominal power and yield.
     */
    class GetPVInvestment implements BiFunction<Float, Float, PhotovoltaicInvestment> {
        /**
         * As a non-static inner class it reads the enclosing step's fields when apply runs, so
         * setter changes made after stream still affect later results.
         */
        @Override
        public PhotovoltaicInvestment apply(Float potentialNominalPower, Float potentialYieldKWh) {
            // The specific installation cost for the given power is negated before being passed,
            // so it enters the investment as a negative value.
            return new PhotovoltaicInvestment(potentialNominalPower, potentialYieldKWh,
                    -pricingStrategy.getSpecificInstallationCosts(potentialNominalPower),
                    getOperatingCostsPercentagePerYear(),
                    getSelfConsumption(),
                    getCostOfCapital(),
                    getFeedInTariff(),
                    getElectricityCost());

        }
    }

    /**
     * First support point of the price curve: by default 1600 per unit of nominal power at 10 (the
     * chart labels these €/kWp and kWp).
     */
    private int nominalPower1 = 10;
    private int specificInstallationCosts1 = 1600;

    /**
     * Second support point: by default 1400 at 100.
     */
    private int nominalPower2 = 100;
    private int specificInstallationCosts2 = 1400;

    /**
     * Annual operating costs as a percentage, printed with the unit %/a.
     */
    private double operatingCostsPercentagePerYear = 1.0;

    /**
     * Self-consumption share in percent; cost of capital in percent; feed-in tariff and
     * electricity cost in c€/kWh, as labelled in getCSVdescription.
     */
    private int selfConsumption = 30;
    private double costOfCapital = 2.0;
    private double feedInTariff = 7.0;
    private double electricityCost = 29.0;

    /**
     * Replaced on every model in stream, so it always reflects the parameters at the time the last
     * model was processed.
     */
    PhotovoltaicPricingStrategy pricingStrategy;
    private GraphicLineChart priceCurve;

    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(model -> {
            setProgress(0.0f);

            // Must come before the DESCRIPTION line, because getCSVdescription reads
            // pricingStrategy.
            pricingStrategy = definePricingStrategy();
            model.setAttribute(GET_PV_INVESTMENT, new GetPVInvestment());
            model.setAttribute(DESCRIPTION, getCSVdescription(CSV_SEPARATOR));
            setProgress(1.0f);
            return model;
        });

    }

    public int getNominalPower1() {
        return nominalPower1;
    }

    public void setNominalPower1(int nominalPower1) {
        this.nominalPower1 = nominalPower1;
    }

    public int getNominalPower2() {
        return nominalPower2;
    }

    public void setNominalPower2(int nominalPower2) {
        this.nominalPower2 = nominalPower2;
    }

    public int getSpecificInstallationCosts1() {
        return specificInstallationCosts1;
    }

    public void setSpecificInstallationCosts1(int specificInstallationCosts1) {
        this.specificInstallationCosts1 = specificInstallationCosts1;
    }

    public int getSpecificInstallationCosts2() {
        return specificInstallationCosts2;
    }

    public void setSpecificInstallationCosts2(int specificInstallationCosts2) {
        this.specificInstallationCosts2 = specificInstallationCosts2;
    }

    public double getOperatingCostsPercentagePerYear() {
        return operatingCostsPercentagePerYear;
    }

    public void setOperatingCostsPercentagePerYear(double operatingCostsPercentagePerYear) {
        this.operatingCostsPercentagePerYear = operatingCostsPercentagePerYear;
    }

    public int getSelfConsumption() {
        return selfConsumption;
    }

    public void setSelfConsumption(int selfConsumption) {
        this.selfConsumption = selfConsumption;
    }

    public double getCostOfCapital() {
        return costOfCapital;
    }

    public void setCostOfCapital(double costOfCapital) {
        this.costOfCapital = costOfCapital;
    }

    public double getFeedInTariff() {
        return feedInTariff;
    }

    public void setFeedInTariff(double feedInTariff) {
        this.feedInTariff = feedInTariff;
    }

    public double getElectricityCost() {
        return electricityCost;
    }

    public void setElectricityCost(double electricityCost) {
        this.electricityCost = electricityCost;
    }

    private PhotovoltaicPricingStrategy definePricingStrategy() {
        // Both costs are ints, so a difference below 0.01 only occurs when they are equal: 1600
        // and 1600 give a constant price, while the defaults 1600 and 1400 give a decreasing one.
        if (Math.abs(getSpecificInstallationCosts2() - getSpecificInstallationCosts1()) < 0.01) {
            return new ConstantPricingStrategy(getSpecificInstallationCosts1());
        }
        return new DecreasingPriceStrategy(getNominalPower1(),
                getSpecificInstallationCosts1(),
                getNominalPower2(),
                getSpecificInstallationCosts2());
    }

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        priceCurve = new GraphicLineChart(0, this::getLocation,
                "Specific installations cost", "kWp", "Specific cost", "€/kWp");
        graphics.getGraphicController().addGraphic(priceCurve);
    }

    @Override
    protected void display(WeldaNorModel model) {
        // display pricing curve
        final int maxPower = Math.max(getNominalPower1(), getNominalPower2());
        // Samples whole powers from 1 up to one below the larger support point; with the defaults
        // that is 1 to 99, so the point at 100 itself is not plotted.
        for (int nominalPower = 1; nominalPower < maxPower; nominalPower += 1) {
            add(priceCurve, nominalPower, pricingStrategy.getSpecificInstallationCosts(nominalPower));
        }
    }

    private String getCSVdescription(String delimiter) {
        // The "%1$s" in each line repeats the delimiter after the value, e.g. operating cost 1.0
        // with ";" gives "Operating costs;1.0;%/a".
        return String.format(pricingStrategy.getDescription(delimiter)) +
                String.format("%n") +
                String.format("Operating costs%s%.1f%1$s%%/a%n", delimiter, getOperatingCostsPercentagePerYear()) +
                String.format("Self-consumption%s%d%1$s%%%n", delimiter, getSelfConsumption()) +
                String.format("Cost of capital%s%.2f%1$s%%%n", delimiter, getCostOfCapital()) +
                String.format("Feed-in tariff%s%.2f%1$sc€/kWh%n", delimiter, getFeedInTariff()) +
                String.format("Electricity cost%s%.2f%1$sc€/kWh%n", delimiter, getElectricityCost());
    }

}
