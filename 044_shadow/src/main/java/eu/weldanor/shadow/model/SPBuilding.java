/*
 * City object that holds a building volume, which callers set and read and which defaults to 0.
 */
package eu.weldanor.shadow.model;

public class SPBuilding extends SPCityObject {

    private double volume;

    public SPBuilding(String bID) {
        super(bID);
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getVolume() {
        return volume;
    }
}
