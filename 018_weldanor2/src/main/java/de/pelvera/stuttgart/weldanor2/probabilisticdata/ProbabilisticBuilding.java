/*
 * A building record keyed by its GML id, with an optional weight factor and priority index used
 * for category assignment. Only the weight factor can change after construction. Equality and
 * hashing use all three fields, while ordering uses only the priority index.
 */
package de.pelvera.stuttgart.weldanor2.probabilisticdata;

public class ProbabilisticBuilding implements Comparable<ProbabilisticBuilding> {

	private final String buildingGMLID;
	/**
	 * Not final, so a missing weight factor can be filled in later.
	 */
	private Double buildingWeightFactor;
	private final Double buildingPriorityIndex;

	public ProbabilisticBuilding(String buildingGMLID, Double buildingWeightFactor,
			Double buildingPriorityIndex) {
		this.buildingGMLID = buildingGMLID;
		this.buildingWeightFactor = buildingWeightFactor;
		this.buildingPriorityIndex = buildingPriorityIndex;
	}

	public String getBuildingGMLID() {
		return buildingGMLID;
	}

	public Double getBuildingWeightFactor() {
		return buildingWeightFactor;
	}

	/**
	 * The weight factor is part of hashCode and equals. Changing it while the object sits in a
	 * hash-based collection makes it unreachable there.
	 */
	public void setBuildingWeightFactor(Double buildingWeightFactor) {
		this.buildingWeightFactor = buildingWeightFactor;
	}

	public Double getBuildingPriorityIndex() {
		return buildingPriorityIndex;
	}

	/**
	 * Combines the three field hashes with the multiplier 31, treating a null field as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buildingGMLID == null) ? 0 : buildingGMLID.hashCode());
		result = prime * result + ((buildingPriorityIndex == null) ? 0 : buildingPriorityIndex.hashCode());
		result = prime * result + ((buildingWeightFactor == null) ? 0 : buildingWeightFactor.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProbabilisticBuilding other = (ProbabilisticBuilding) obj;
		if (buildingGMLID == null) {
			if (other.buildingGMLID != null)
				return false;
		} else if (!buildingGMLID.equals(other.buildingGMLID))
			return false;
		if (buildingPriorityIndex == null) {
			if (other.buildingPriorityIndex != null)
				return false;
		} else if (!buildingPriorityIndex.equals(other.buildingPriorityIndex))
			return false;
		if (buildingWeightFactor == null) {
			if (other.buildingWeightFactor != null)
				return false;
		} else if (!buildingWeightFactor.equals(other.buildingWeightFactor))
			return false;
		return true;
	}

	@Override
	public int compareTo(ProbabilisticBuilding p) {
		// Sorts ascending by priority index. A null index on either side throws
		// NullPointerException. Two buildings with equal indexes compare as 0 even when equals
		// returns false.
		return this.buildingPriorityIndex.compareTo(p.buildingPriorityIndex);
	}

	@Override
	public String toString() {
		return "ProbabilisticBuilding [buildingGMLID=" + buildingGMLID + ", buildingWeightFactor="
				+ buildingWeightFactor + ", buildingPriorityIndex="
				+ buildingPriorityIndex + "]";
	}
}
