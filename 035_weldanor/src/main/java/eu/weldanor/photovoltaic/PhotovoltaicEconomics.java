/*
 * Runs a photovoltaic financial calculation on each model that flows through this workflow step,
 * and plots the resulting price curve. For each model, stream copies the step's current parameter
 * fields into a PVFinancialOptions and runs a PVFinancialProcessor on the model. It then reads the
 * pricing strategy back from the model and stores a delimited text summary of that strategy and
 * the parameters under DESCRIPTION. display reads the same pricing-strategy attribute to chart
 * specific installation cost against nominal power.
 */
package eu.weldanor.photovoltaic;

import de.pelvera.stuttgart.weldanor.pv.PVFinancialOptions;
import de.pelvera.stuttgart.weldanor.pv.PVFinancialProcessor;
import de.pelvera.stuttgart.weldanor.pv.economics.PhotovoltaicPricingStrategy;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;

import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicLineChart;

import java.util.stream.Stream;

public class PhotovoltaicEconomics
        extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    /**
     * Model attribute under which stream stores the text built by getCSVdescription.
     */
    public static final ModelAttribute<String> DESCRIPTION = new ModelAttribute<>("PHOTOVOLTAIC_ECONOMICS_DESCRIPTION", String.class, true);

    /**
     * Used between the label, the value and the unit in every summary row.
     */
    private static final String CSV_SEPARATOR = ";";

    /**
     * Two reference points for the pricing strategy: nominal power in kWp, each paired with a
     * specific installation cost in €/kWp, matching the chart axes.
     */
    private int nominalPower1 = 10;
    private int specificInstallationCosts1 = 1200;
    private int nominalPower2 = 100;
    private int specificInstallationCosts2 = 1000;
    /**
     * Units come from the summary rows: operating costs in %/a, self-consumption and cost of
     * capital in %, and feed-in tariff and electricity cost in c€/kWh.
     */
    private double operatingCostsPercentagePerYear = 1.0;
    private int selfConsumption = 30;
    private double costOfCapital = 2.0;
    private double feedInTariff = 7;
    private double electricityCost = 30;

    private GraphicLineChart priceCurve;

    /**
     * map is lazy, so the fields are read when each model is consumed, not when stream is called.
     * A setter called in between changes the later models. Progress goes from 0 to 1 for each
     * model, so with several inputs it drops back to 0 at the start of each one.
     */
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(model -> {
            setProgress(0.0f);
            PVFinancialOptions options = new PVFinancialOptions();
            options.setCostOfCapital(costOfCapital);
            options.setElectricityCost(electricityCost);
            options.setFeedInTariff(feedInTariff);
            options.setNominalPower1(nominalPower1);
            options.setNominalPower2(nominalPower2);
            options.setOperatingCostsPercentagePerYear(operatingCostsPercentagePerYear);
            options.setSelfConsumption(selfConsumption);
            options.setSpecificInstallationCosts1(specificInstallationCosts1);
            options.setSpecificInstallationCosts2(specificInstallationCosts2);
            // A new processor with fresh options is built for every model, so no processor state
            // carries over between models.
            PVFinancialProcessor processor = new PVFinancialProcessor(options);

            processor.executeFor(model);

            // Read only after executeFor, because that run is what leaves the strategy on the
            // model.
            PhotovoltaicPricingStrategy pricingStrategy = model.getAttribute(PVFinancialProcessor.PRICING_STRATEGY);
            model.setAttribute(DESCRIPTION, getCSVdescription(pricingStrategy, CSV_SEPARATOR));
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

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        // The x axis is nominal power in kWp and the y axis is specific cost in €/kWp. Points are
        // added in display.
        priceCurve = new GraphicLineChart(0, this::getLocation, "Specific installations cost",
                "kWp", "Specific cost", "€/kWp");
        graphics.getGraphicController().addGraphic(priceCurve);
    }

    @Override
    protected void display(WeldaNorModel model) {
        // The curve covers powers 1 up to but not including the larger reference power. With the
        // defaults 10 and 100, it plots 99 points for 1..99. If both are at most 1, nothing is
        // plotted.
        int maxPower = Math.max(getNominalPower1(), getNominalPower2());
        PhotovoltaicPricingStrategy pricingStrategy = model.getAttribute(PVFinancialProcessor.PRICING_STRATEGY);
        for (int nominalPower = 1; nominalPower < maxPower; nominalPower ++) {
            add(priceCurve, nominalPower, pricingStrategy.getSpecificInstallationCosts(nominalPower));
        }
    }

    /**
     * Builds the summary with String.format, which uses the default locale. The decimal mark may
     * therefore be a comma. %1$s reuses the delimiter before the unit, %% prints a literal percent
     * sign, and %n ends each row. With the defaults and ";", the rows read e.g. "Operating
     * costs;1.0;%/a" and "Feed-in tariff;7.00;c€/kWh".
     */
    private String getCSVdescription(PhotovoltaicPricingStrategy pricingStrategy, String delimiter) {
        return String.format(pricingStrategy.getDescription(delimiter)) +
                String.format("%n") +
                String.format("Operating costs%s%.1f%1$s%%/a%n", delimiter, getOperatingCostsPercentagePerYear()) +
                String.format("Self-consumption%s%d%1$s%%%n", delimiter, getSelfConsumption()) +
                String.format("Cost of capital%s%.2f%1$s%%%n", delimiter, getCostOfCapital()) +
                String.format("Feed-in tariff%s%.2f%1$sc€/kWh%n", delimiter, getFeedInTariff()) +
                String.format("Electricity cost%s%.2f%1$sc€/kWh%n", delimiter, getElectricityCost());
    }
}
