/*
 * Mutable holder for a material's name, density, and energy and carbon figures for embodiment and
 * disposal, set and read through plain accessors with no checks or derived values.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

public class ConstructionMaterial {

    /**
     * The four energy and carbon fields are boxed, so null can mark a figure that was never set.
     */
    private Double embodiedEnergy;
    private String name;
    /**
     * Density is primitive, so an unset density reads as 0.0 rather than null.
     */
    private double density;
    private Double embodiedCarbon;
    private Double disposalEnergy;
    private Double disposalCarbon;

    public void setEmbodiedEnergy(Double embodiedEnergy) {
        this.embodiedEnergy = embodiedEnergy;
    }

    public Double getEmbodiedEnergy() {
        return embodiedEnergy;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDensity(double density) {
        this.density = density;
    }

    public double getDensity() {
        return density;
    }

    public void setEmbodiedCarbon(Double embodiedCarbon) {
        this.embodiedCarbon = embodiedCarbon;
    }

    public Double getEmbodiedCarbon() {
        return embodiedCarbon;
    }

    public void setDisposalEnergy(Double disposalEnergy) {
        this.disposalEnergy = disposalEnergy;
    }

    public Double getDisposalEnergy() {
        return disposalEnergy;
    }

    public void setDisposalCarbon(Double disposalCarbon) {
        this.disposalCarbon = disposalCarbon;
    }

    public Double getDisposalCarbon() {
        return disposalCarbon;
    }
}
