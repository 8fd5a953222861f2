/*
 * Holds one hour's water-balance result for a vegetation: crop evapotranspiration, the soil water
 * deficit after the hour, and water stress as one minus the stress coefficient. It also carries
 * the hour's runoff, irrigation and effective precipitation. The first three are fixed at
 * construction; the other three have setters and stay 0.0 until set. toString shows only the
 * constructor values.
 */
package de.pelvera.stuttgart.weldanor2.greenwater;

public class EvapoTranspirationValues
{
    private double etc;

    private double missingWater;

    /**
     * The calculator stores values from 0, unstressed, to 1, reached when the deficit equals the
     * total available water.
     */
    private double waterStress;

    private double runoff;

    private double irrigation;

    private double effectivePrecipitation;

    public EvapoTranspirationValues(final double etc, final double missingWater, final double waterStress)
    {
        super();
        this.etc = etc;
        this.missingWater = missingWater;
        this.waterStress = waterStress;

    }

    public double getEtc()
    {
        return etc;
    }

    public double getMissingWater()
    {
        return missingWater;
    }

    public double getWaterStress()
    {
        return waterStress;
    }

    public double getIrrigation()
    {
        return irrigation;
    }

    public void setIrrigation(double irrigation)
    {
        this.irrigation = irrigation;
    }

    public double getRunoff()
    {
        return runoff;
    }

    public void setRunoff(double runoff)
    {
        this.runoff = runoff;
    }

    public double getEffectivePrecipitation()
    {
        return effectivePrecipitation;
    }

    public void setEffectivePrecipitation(double effectivePrecipitation)
    {
        this.effectivePrecipitation = effectivePrecipitation;
    }

    @Override
    public String toString()
    {
        return "EvapoTranspirationValues [etc=" + etc + ", missingWater=" + missingWater + ", stressFactor="
                + waterStress + "]";
    }

}
