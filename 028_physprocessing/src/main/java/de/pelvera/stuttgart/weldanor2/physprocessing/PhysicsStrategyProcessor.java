/*
 * Reapplies library building physics to a building part, overwriting values instead of filling
 * only missing ones. One category is resolved from the part's refurbishment or construction year
 * through PhysicsProcessor.categoryFor. Thermal capacity and thermal bridge value are set first,
 * because PhysicsProcessor.calculateMeanUValue, run per zone after its surfaces are updated, reads
 * the thermal bridge value from the part.
 */
package de.pelvera.stuttgart.weldanor2.physprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.WindowType;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysicsCategoryResolved;
import de.pelvera.stuttgart.weldanor2.library.ShellPropertiesResolved;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;

import java.util.Optional;

public class PhysicsStrategyProcessor  extends FunctionalWorkflowStep<WeldaNorBuildingPart>{

	
	private BuildingPhysics physicsLib;

	public PhysicsStrategyProcessor(BuildingPhysics buildingPhysics) {
		this.physicsLib = buildingPhysics;
		
	}

	@Override
	public void process(WeldaNorBuildingPart part) {
        // There are no per-component categories here; every surface type uses this one category.
        BuildingPhysicsCategoryResolved category = 
        	PhysicsProcessor.categoryFor(part, physicsLib);
        
        part.setAttribute(BuildingPartAttribute.EFFECTIVE_THERMAL_CAPACITY, category.getBuildingEffectiveThermalCapacity());	
        part.setThermalBridgeUValue(category.getThermalBridgeUValue());		
		
		for (Zone zone : part.getZones()) {			
			assignNewShellPropertiesFromLibrary(zone, category);			
			zone.setMeanUValue(PhysicsProcessor.calculateMeanUValue(zone));			
		}		
	}

	/**
	 * Overwrites construction id, U-value, reflectance and window type id on each exterior
	 * surface, leaving window ratio and construction layers as they are. Window g-value, frame
	 * ratio and U-value are replaced only when the shell properties carry a window type; otherwise
	 * the previous values stay. Interior surfaces are skipped and an unhandled type throws.
	 */
	public void assignNewShellPropertiesFromLibrary(Zone zone, BuildingPhysicsCategoryResolved category) {
        ShellPropertiesResolved outWalls = category.getOutWalls();
        ShellPropertiesResolved ground = category.getGroundShell();
        // Flat roofs use top-ceiling properties, all other roof types the pitched-roof ones.
        ShellPropertiesResolved roof = zone.getRoofType() == RoofType.FLAT ?
                category.getTopCeiling() : category.getPitchedRoof();
		
				
		for (Surface s : zone.getSurfaces()) {
			ShellPropertiesResolved defaultShellProps;
            switch (s.getType()) {
            case GROUND:
                defaultShellProps = ground;
                break;
            case OUTER_FLOOR: case ROOF:
                defaultShellProps = roof;
                break;
            case OUTER_CEILING: case WALL:
                defaultShellProps = outWalls;
                break;
            case CEILING: case FLOOR: case INTERIOR_WALL: case CLOSURE:
                continue;
            default:
                throw new IllegalArgumentException("Boundary Surface Type not considered");
            }
            s.setConstructionTypeId(defaultShellProps.getConstructionTypeId());
			s.setUValue(defaultShellProps.getUValue());
			s.setShortWaveReflectance(defaultShellProps.getShortWaveReflectance());

			s.setWindowTypeId(defaultShellProps.getWindowTypeId());
			Optional<WindowType> wt = defaultShellProps.getWindowType();
			if (wt.isPresent()) {
				WindowType windowType = wt.get();
				s.setWindowGValue(windowType.getGValue());
				s.setWindowFrameRatio(windowType.getFrameRatio());
				s.setWindowUValue(windowType.getUValue());
			}
		}
	}
	
	
	@Override
	public Requirements getRequirementsFor(WeldaNorBuildingPart entity) {		
		return Requirements.none();
	}

}
