/*
 * Holds the settings and results for one shadow calculation: a minute resolution that defaults to
 * 30, requested building and ground precisions, the building and ground triangle precisions
 * actually calculated, and the list of sun positions. All four precision fields start at -1 until
 * a setter runs. The requested precisions and the sun directions have public setters. The
 * calculated precisions and the constructor are protected, so only this package or a subclass can
 * create an instance or record the calculated values.
 */
package eu.weldanor.shadow.model;

import eu.weldanor.shadow.opencl.SunPosition;

import java.util.List;

public class ShadowCalculationMetaInformation
{
    private int minuteResolution = 30;
    private float precisionOfBuilding = -1;
    private float precisionOfGround = -1;
    private float precisionOfBuildingTrianglesCalculated = -1;
    private float precisionOfGroundTrianglesCalculated = -1;
    private List<SunPosition> sunDirections;
    protected ShadowCalculationMetaInformation()
    {
    }

    public int getMinuteResolution()
    {
        return minuteResolution;
    }


    public void setMinuteResolution(int minuteResolution)
    {
        this.minuteResolution = minuteResolution;
    }
    public float getPrecisionOfBuilding() {
        return precisionOfBuilding;
    }

    /**
     * Returns the value stored by setPrecisionOfBuildingTrianglesCalculated, not the requested
     * building precision.
     */
    public float getPrecisionOfBuildingCalculated() {
        return precisionOfBuildingTrianglesCalculated;
    }

    protected void setPrecisionOfBuildingTrianglesCalculated(float precisionBuildings) {
        this.precisionOfBuildingTrianglesCalculated = precisionBuildings;
    }

    public float getPrecisionOfGroundTrianglesCalculated() {
        return precisionOfGroundTrianglesCalculated;
    }

    protected void setPrecisionOfGroundTrianglesCalculated(float precisionOfGroundTrianglesCalculated) {
        this.precisionOfGroundTrianglesCalculated = precisionOfGroundTrianglesCalculated;
    }

    public void setPrecisionOfBuilding(float precisionorBuildings) {
        this.precisionOfBuilding = precisionorBuildings;
    }

    public void setPrecisionOfGround(float precisionOfGround) {
        this.precisionOfGround = precisionOfGround;
    }

    public float getPrecisionOfGround() {
        return precisionOfGround;
    }

    /**
     * Stores the caller's list reference as given, and the getter hands the same reference back;
     * it stays null until this is called.
     */
    public void setSunDirections(List<SunPosition> sunDirections){
        this.sunDirections = sunDirections;
    }

    public List<SunPosition> getSunDirections(){
        return this.sunDirections;
    }
}
