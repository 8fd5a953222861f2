/*
 * Adds per-id scaling factors for raster, building and density display to a building holding
 * Double values. The building id and every surface id that has a value entry accept a Scaling.
 * Surfaces without their own Scaling fall back to the building's, which starts at 1 for all three
 * factors.
 */
package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.HashMap;

public class GeometricDataBuildingForMaps extends GeometricDataBuilding<Double>{
    /**
     * Building-wide factors, also used for any surface that has no entry of its own.
     */
    private Scaling buildingScaling = new Scaling(1,1,1);
    private final HashMap<String, Scaling> scalingsMap = new HashMap<>();
    
    public GeometricDataBuildingForMaps(Zone z, Vector3d movedBy) {
    	super(z, movedBy);
    }
    public GeometricDataBuildingForMaps(GeometricDataBuildingForMaps buddy) {
    	super(buddy);
    }

    /**
     * Arguments come in raster, building, density order; ids are checked the same way as in
     * setValue, so an unknown id throws.
     */
    public void setScaling(String id, double rasterScaling, double buildingScaling, double densityScaling) {
        Scaling scaling = new Scaling(rasterScaling, buildingScaling, densityScaling);
        if (id.equals(this.getBuildingId())) {
            this.buildingScaling = scaling;
        } else {
            if (this.getBoundarySurfaceValues().keySet().contains(id)) {
                this.scalingsMap.put(id, scaling);
            } else {
            	throw new IllegalArgumentException ("No geom unit with id " + id);
            }
        }
    }
    
    public Scaling getScaling(String id) {
        if (id == null) System.out.println();
        if (id.equals(this.getBuildingId())) {
            return buildingScaling;
        } else {
            if (this.getBoundarySurfaceValues().keySet().contains(id)) {
                // A surface with no entry in scalingsMap gets the building scaling.
                return this.scalingsMap.get(id) == null ? buildingScaling : this.scalingsMap.get(id);
            } else {
            	throw new IllegalArgumentException ("No geom unit with id " + id);
            }
        }
         
    }
    
    public HashMap<String, Scaling> getScalingsMap() {
        return this.scalingsMap;
    }
    
    /**
     * Inner class with a private constructor, so only code in the enclosing class creates
     * instances, and each one belongs to a building instance.
     */
    public class Scaling {
        public final double raster;
        public final double density;
        public final double building;
        
        private Scaling (double raster, double building, double density) {
            this.raster = raster;
            this.density = density;
            this.building = building;
        }
       
    }
    
    
}
