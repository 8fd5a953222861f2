package de.pelvera.stuttgart.weldanor2.datastructure;

/** One layer of a construction: a material and its thickness in m. */
public class ConstructionLayer {

    private ConstructionMaterial material;
    private double thickness;

    public ConstructionMaterial getMaterial() {
        return material;
    }

    public void setMaterial(ConstructionMaterial material) {
        this.material = material;
    }

    public double getThickness() {
        return thickness;
    }

    public void setThickness(double thickness) {
        this.thickness = thickness;
    }
}
