package de.pelvera.stuttgart.weldanor.pv;

import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.Orientation;

/**
 * A photovoltaic system that holds attributes like nominal power and potential yield.
 */
public class PhotovoltaicSystem {
    private Orientation orientation;
    private double nominalPower;
    /**
     * The processor stores it already multiplied by 1000, from a formula using 0.00876.
     */
    private double potentialYield;

    public PhotovoltaicSystem(Orientation orientation, double nominalPower, double potentialYield) {
        this.orientation = orientation;
        this.nominalPower = nominalPower;
        this.potentialYield = potentialYield;
    }

    public double getPotentialYield() {
        return potentialYield;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    /**
     *
     * @return nominal power of the PV system in kW[peak]
     */
    public double getNominalPower() {
        return nominalPower;
    }

    @Override
    public String toString() {
        // One decimal matches the 0.1 kWp rounding of the nominal power.
        return String.format("%.1f kWp (%s)", getNominalPower(), getOrientation());
    }
}
