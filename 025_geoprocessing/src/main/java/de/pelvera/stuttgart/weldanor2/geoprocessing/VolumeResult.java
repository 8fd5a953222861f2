/*
 * Holds a volume together with a flag telling whether it was approximated; both values are set in
 * the constructor and can be changed later through setters.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing;

public class VolumeResult {
    private double volume;
    private boolean approximated;

    public VolumeResult(double volume, boolean approximated) {
        this.volume = volume;
        this.approximated = approximated;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public boolean isApproximated() {
        return approximated;
    }

    public void setApproximated(boolean approximated) {
        this.approximated = approximated;
    }

    @Override
    public String toString() {
        return "VolumeResult [volume=" + volume + ", approximated=" + approximated + "]";
    }

}
