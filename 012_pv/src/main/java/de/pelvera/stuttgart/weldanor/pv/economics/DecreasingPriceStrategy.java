/*
 * Fits specific cost = costAt1kWp + decreasingFactor*ln(kWp) through two (power, cost) points
 * once, at construction, then evaluates that curve for any nominal power. The constructor stores
 * the points before calling logarithmicRegression, which validates them and derives both
 * coefficients used by getSpecificInstallationCosts and getDescription.
 */
package de.pelvera.stuttgart.weldanor.pv.economics;

import java.util.logging.Logger;

/**
 * Interpolates two given data points such that specific price is a logarithmic
 * function of installation size.
 * Assuming specific cost = costAt1kWp + decreasingFactor*ln(nominal power).
 */
public class DecreasingPriceStrategy implements PhotovoltaicPricingStrategy {

    private double decreasingFactor;
    private double costAt1kWp;

    private double nominalPower1;
    private double specificCost1;
    private double nominalPower2;
    private double specificCost2;

    /**
     * Single tolerance, in kWp, used both as the minimum power and as the minimum gap between the
     * two powers.
     */
    private static final double EPSILON = 0.01;

    public DecreasingPriceStrategy(double nominalPower1, double specificCost1,
                                   double nominalPower2, double specificCost2) {
        this.nominalPower1 = nominalPower1;
        this.specificCost1 = specificCost1;
        this.nominalPower2 = nominalPower2;
        this.specificCost2 = specificCost2;
        logarithmicRegression();
    }

    private void logarithmicRegression() {
        if (nominalPower1 < EPSILON || nominalPower2 < EPSILON)
            throw new IllegalArgumentException(String.format("Both nominal powers (%.1f kW & %.1f kW) should be positive.", nominalPower1, nominalPower2));

        // Equal powers would make the log difference zero and the slope a division by zero.
        if (Math.abs(nominalPower2 - nominalPower1) < EPSILON)
            throw new IllegalArgumentException(String.format("Specific prices should be defined for different nominal powers, not just %.1f kW.", nominalPower1));

        // Example: (10 kWp, 1500) and (100 kWp, 1200) give -300/ln(10) ≈ -130.3, and then
        // costAt1kWp ≈ 1500 + 130.3*2.303 ≈ 1800.
        decreasingFactor = (specificCost2 - specificCost1) / (Math.log(nominalPower2) - Math.log(nominalPower1));
        // Rising cost only logs a warning; construction still succeeds.
        if (decreasingFactor > 0) Logger.getLogger(this.getClass().getSimpleName())
                .warning("Specific cost should probably be lower for larger installations.");
        costAt1kWp = specificCost1 - decreasingFactor * Math.log(nominalPower1);
    }

    @Override
    public double getSpecificInstallationCosts(double nominalPower) {
        // Zero power yields negative infinity here; negative power yields NaN.
        return costAt1kWp + decreasingFactor * Math.log(nominalPower);
    }

    @Override
    public String getDescription(String delimiter) {
        // %2$s reuses the delimiter, while the unindexed specifiers keep consuming the remaining
        // arguments in order.
        return String.format("Installation costs for %.0fkWp%s%.0f%2$s€/kWp%n" +
                        "Installation costs for %.0fkWp%2$s%.0f%2$s€/kWp%n" +
                        "Installation costs formula%2$s%.0f%+.1f*log(kWp)%2$s€/kWp",
                nominalPower1, delimiter, specificCost1,
                nominalPower2, specificCost2,
                costAt1kWp, decreasingFactor);
    }

}
