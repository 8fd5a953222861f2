/*
 * Immutable cache key for resolved categories: equals and hashCode cover all three fields, so
 * repeated resolvedCategory calls with equal arguments reuse one entry. Two empty Optionals are
 * equal, so calls without a year or variant share an entry when the type matches.
 */
package de.pelvera.stuttgart.weldanor2.library;

import java.util.Optional;

public class BuildingPhysicsCategoryKey {

	private final String						buildingTypeId;
	private final Optional<Integer>				buildingYear;
	private final Optional<String>				buildingPhysicsVariantId;

	/**
	 * Only the type id is checked, and a whitespace-only id also fails; the Optionals are stored
	 * as given and may be null, which equals and hashCode treat as their own value.
	 */
	BuildingPhysicsCategoryKey(String buildingTypeId, Optional<Integer> buildingYear, Optional<String> buildingPhysicsVariantId) {
		if ((buildingTypeId == null) || (buildingTypeId.trim().length() == 0)) {
			throw new IllegalArgumentException("A BuildingTypeId must be provided.");
		}
		this.buildingTypeId = buildingTypeId;
		this.buildingYear = buildingYear;
		this.buildingPhysicsVariantId = buildingPhysicsVariantId;
	}

	String getBuildingTypeId() {
		return buildingTypeId;
	}

	Optional<Integer> getBuildingYear() {
		return buildingYear;
	}

	Optional<String> getBuildingPhysicsVariantId() {
		return buildingPhysicsVariantId;
	}

	@Override
	public String toString() {
		return String.format("BuildingPhysicsCategoryKey [buildingTypeId=%s, buildingYear=%s, buildingPhysicsVariantId=%s]", buildingTypeId, buildingYear, buildingPhysicsVariantId);
	}

	/**
	 * Uses the same three fields as equals, a null field counting as 0, so equal keys always hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buildingPhysicsVariantId == null) ? 0 : buildingPhysicsVariantId.hashCode());
		result = prime * result + ((buildingTypeId == null) ? 0 : buildingTypeId.hashCode());
		result = prime * result + ((buildingYear == null) ? 0 : buildingYear.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BuildingPhysicsCategoryKey other = (BuildingPhysicsCategoryKey) obj;
		if (buildingPhysicsVariantId == null) {
			if (other.buildingPhysicsVariantId != null) {
				return false;
			}
		} else if (!buildingPhysicsVariantId.equals(other.buildingPhysicsVariantId)) {
			return false;
		}
		if (buildingTypeId == null) {
			if (other.buildingTypeId != null) {
				return false;
			}
		} else if (!buildingTypeId.equals(other.buildingTypeId)) {
			return false;
		}
		if (buildingYear == null) {
			if (other.buildingYear != null) {
				return false;
			}
		} else if (!buildingYear.equals(other.buildingYear)) {
			return false;
		}
		return true;
	}

}
