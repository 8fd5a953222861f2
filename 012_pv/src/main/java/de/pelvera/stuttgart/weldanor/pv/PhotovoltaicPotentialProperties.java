/*
 * Mutable settings holder whose field defaults apply until a setter overrides them. The processor
 * reads it to decide which surfaces may carry PV and how large and productive each system is.
 * Percent values are integers that are divided by 100 where used, and angles are whole degrees. No
 * setter checks its range.
 */
package de.pelvera.stuttgart.weldanor.pv;

/**
 * Holds properties that specify limits and efficiency of PV modules on different surface types.
 */
public class PhotovoltaicPotentialProperties {
    /**
     * Compared with a surface's sun/wind exposed area using strict greater-than, so a surface of
     * exactly 25 m² is rejected.
     */
    private int minimumSurfaceArea = 25; //Minimum surface areas for installing PV systems in m²
    /**
     * Only a tilt strictly above this counts as tilted: a 10° roof is still flat, an 11° roof is
     * tilted. Flat roofs get modules at moduleTiltOnFlatRoof instead of their own tilt.
     */
    private int maximumFlatRoofElevation = 10; //up to this angle (in degree), roofs are seen as flat.
    /**
     * The processor compares this with the yearly average irradiance in W/m² times 8.76, which is
     * kWh/m² per year; for example, 120 W/m² gives 1051.2, which is above 1000 and so passes.
     */
    private int minimumRoofInsolation = 1000; //Minimum insolation on roofs (in kWh/(m²*a)) to make installating PV systems worthwhile.
    private int minimumFacadeInsolation = 800; //Same as minimumRoofInsolation, just for facades.
    private int performanceRatio = 90; //in percent
    /**
     * For a module area in m², nominal power in kWp is area * efficiency / 100, rounded to one
     * decimal; for example, 40 m² at 22 gives 8.8 kWp.
     */
    private int moduleEfficiency = 22; //in percent
    private int moduleTiltOnFlatRoof = 25; //in degree
    /**
     * Used only when neither the surface nor its building part sets its own module-area ratio.
     */
    private int moduleAreaToFlatRoofArea = 40; //in percent
    private int moduleAreaToTiltedRoofArea = 50; //in percent
    /**
     * Applies to flat roofs of parts whose used LOD is LOD_1; tilted roofs take the tilted ratio
     * whatever their LOD.
     */
    private int moduleAreaToLOD1RoofArea = 15; //in percent
    private int moduleAreaToFacadeArea = 5; //in percent

    private boolean includeTiltedRoofs = true;
    private boolean includeFlatRoofs = true;
    /**
     * If this is set but the irradiance does not come from SRA, the processor only logs a warning
     * and still proceeds.
     */
    private boolean includeFacades = false;
    /**
     * Decides whether flat roofs of LOD_1 parts are included, in place of includeFlatRoofs.
     */
    private boolean includeLOD1 = false;

    private boolean calculateHourlyValues = false;

    public int getMinimumSurfaceArea() {
        return minimumSurfaceArea;
    }

    public void setMinimumSurfaceArea(int minRoofArea) {
        this.minimumSurfaceArea = minRoofArea;
    }

    public int getMinimumRoofInsolation() {
        return minimumRoofInsolation;
    }

    public void setMinimumRoofInsolation(int minimumInsolation) {
        this.minimumRoofInsolation = minimumInsolation;
    }

    public int getMaximumFlatRoofElevation() {
        return maximumFlatRoofElevation;
    }

    public void setMaximumFlatRoofElevation(int maxFlatRoofElevation) {
        this.maximumFlatRoofElevation = maxFlatRoofElevation;
    }

    public int getPerformanceRatio() {
        return performanceRatio;
    }

    public void setPerformanceRatio(int performanceRatio) {
        this.performanceRatio = performanceRatio;
    }

    public int getModuleEfficiency() {
        return moduleEfficiency;
    }

    public void setModuleEfficiency(int moduleEfficiency) {
        this.moduleEfficiency = moduleEfficiency;
    }

    public int getModuleTiltOnFlatRoof() {
        return moduleTiltOnFlatRoof;
    }

    public void setModuleTiltOnFlatRoof(int moduleTiltOnFlatRoof) {
        this.moduleTiltOnFlatRoof = moduleTiltOnFlatRoof;
    }

    public int getModuleAreaToFlatRoofArea() {
        return moduleAreaToFlatRoofArea;
    }

    public void setModuleAreaToFlatRoofArea(int moduleAreaToFlatRoofArea) {
        this.moduleAreaToFlatRoofArea = moduleAreaToFlatRoofArea;
    }

    public int getModuleAreaToTiltedRoofArea() {
        return moduleAreaToTiltedRoofArea;
    }

    public void setModuleAreaToTiltedRoofArea(int moduleAreaToTiltedRoofArea) {
        this.moduleAreaToTiltedRoofArea = moduleAreaToTiltedRoofArea;
    }

    public int getModuleAreaToLOD1RoofArea() {
        return moduleAreaToLOD1RoofArea;
    }

    public void setModuleAreaToLOD1RoofArea(int moduleAreaToLOD1RoofArea) {
        this.moduleAreaToLOD1RoofArea = moduleAreaToLOD1RoofArea;
    }

    public int getModuleAreaToFacadeArea() {
        return moduleAreaToFacadeArea;
    }

    public void setModuleAreaToFacadeArea(int moduleAreaToFacadeArea) {
        this.moduleAreaToFacadeArea = moduleAreaToFacadeArea;
    }

    public boolean isIncludeTiltedRoofs() {
        return includeTiltedRoofs;
    }

    public void setIncludeTiltedRoofs(boolean includeTiltedRoofs) {
        this.includeTiltedRoofs = includeTiltedRoofs;
    }

    public boolean isIncludeFlatRoofs() {
        return includeFlatRoofs;
    }

    public void setIncludeFlatRoofs(boolean includeFlatRoofs) {
        this.includeFlatRoofs = includeFlatRoofs;
    }

    public boolean isIncludeFacades() {
        return includeFacades;
    }

    public void setIncludeFacades(boolean includeFacades) {
        this.includeFacades = includeFacades;
    }

    public boolean isIncludeLOD1() {
        return includeLOD1;
    }

    public void setIncludeLOD1(boolean includeLOD1) {
        this.includeLOD1 = includeLOD1;
    }

    public boolean isCalculateHourlyValues() { return calculateHourlyValues; }

    public void setCalculateHourlyValues(boolean calculateHourlyValues) {
        this.calculateHourlyValues = calculateHourlyValues;
    }

    public int getMinimumFacadeInsolation() {
        return minimumFacadeInsolation;
    }

    public void setMinimumFacadeInsolation(int minimumFacadeInsolation) {
        this.minimumFacadeInsolation = minimumFacadeInsolation;
    }
}
