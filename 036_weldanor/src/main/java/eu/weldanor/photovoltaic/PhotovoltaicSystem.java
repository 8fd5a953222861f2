package eu.weldanor.photovoltaic;

import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.Orientation;

/**
 * Holds basic data for Photovoltaic plants, for further processing
 */
public class PhotovoltaicSystem {
    /**
     * Orientation of the plant
     */
    private Orientation orientation;
    /**
     * The nominal power of the plant
     */
    private int nominalPower;

    /**
     * The nominal power is an int and is summed per orientation by
     * HourlyPhotovoltaicProfileGenerator.add.
     */
    public PhotovoltaicSystem(Orientation orientation, int nominalPower) {
        this.orientation = orientation;
        this.nominalPower = nominalPower;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getNominalPower() {
        return nominalPower;
    }
}
