package de.pelvera.stuttgart.weldanor.pv.economics;

/**
 * Uses the same specific price for all installation sizes.
 * Usually specific prices go down with larger installations.
 */
public class ConstantPricingStrategy implements PhotovoltaicPricingStrategy {

    private final double specificCost;

    /**
     * Define constant specific installation cost.
     * @param constantSpecificCost that is independent of installed PV system size, €/kWp
     */
    public ConstantPricingStrategy(double constantSpecificCost) {
        this.specificCost = constantSpecificCost;
    }

    @Override
    public double getSpecificInstallationCosts(double nominalPower) {
        // nominal power doesn't matter
        return this.specificCost;
    }

    @Override
    public String getDescription(String delimiter) {
        // %1$s repeats the delimiter and %.0f rounds to whole euros, so 1200.4 with a tab prints
        // "Installation costs", tab, 1200, tab, "€/kWp".
        return String.format("Installation costs%s%.0f%1$s€/kWp", delimiter, this.specificCost);
    }

}
