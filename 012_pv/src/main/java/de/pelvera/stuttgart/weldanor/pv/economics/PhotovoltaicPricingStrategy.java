package de.pelvera.stuttgart.weldanor.pv.economics;

/**
 * Photovoltaic pricing strategy used to define the specific installation
 * cost for a given nominal power of the installation.
 */
public interface PhotovoltaicPricingStrategy {

    /**
     * @param nominalPower the potential production capability of a PV installation, kWp
     * @return computed specific installation cost, €/kWp
     */
    double getSpecificInstallationCosts(double nominalPower);

    /**
     * @param delimiter for easy tabbing in output file
     * @return description of pricing strategy
     */
    String getDescription(String delimiter);

}
