/*
 * Defines the contract for classifying a building part. Each concrete strategy supplies a label, a
 * description and a method that writes a type onto the part. The nested enum holds one shared
 * strategy instance per constant and forwards calls to it.
 */
package de.pelvera.stuttgart.weldanor2.physprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;

public abstract class BuildingTypeAssignment {

	public static enum BuildingTypeStrategy { 
		
		GERMAN_BUILDING_TYPES_ASSIGNMENT(new GermanBuildingTypesAssignment()),
		
		NYC_BUILDING_TYPES_ASSIGNMENT(new NYCBuildingTypesAssignment());
		
		private BuildingTypeAssignment strategy;
		
		private BuildingTypeStrategy(BuildingTypeAssignment strat) {
			strategy = strat;
		}
		
		/**
		 * Delegates to the instance built once when the enum constant is initialized, so every
		 * caller of a constant uses that same object.
		 */
		public void determineBuildingType(WeldaNorBuildingPart building) throws BuildingTypeDeterminationFailedException {
			strategy.determineBuildingType(building);
		}
	}
	
	public abstract String label();

	public abstract String description();

	public abstract void determineBuildingType(WeldaNorBuildingPart building) throws BuildingTypeDeterminationFailedException;
	
	
	@Override
	public String toString() {
		return "BuildingTypeAssignmentStrategy of type " + this.getClass().getSimpleName();
	}

}
