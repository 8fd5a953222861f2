/*
 * Pairs a primary zone usage type with an optional secondary one; the secondary is kept wrapped in
 * Optional so its getter never returns null.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import java.util.Optional;

/**
 * A UsageAssignment is used to identify which usage information of the Building
 * Usage Library will be used for an certain building.
 *
 */
public class UsageAssignment {
	private ZoneUsageType primaryUsageType;
	private Optional<ZoneUsageType> secondaryUsageType;

	public UsageAssignment(ZoneUsageType primaryUsageType) {
		this(primaryUsageType, null);
	}

	public UsageAssignment(ZoneUsageType primaryUsageType, ZoneUsageType secondaryUsageType) {
		this.primaryUsageType = primaryUsageType;
		// Optional.ofNullable turns null into Optional.empty, so the one-argument constructor and
		// setSecondaryUsageType(null) both leave no secondary type.
		this.secondaryUsageType = Optional.ofNullable(secondaryUsageType);
	}

	public ZoneUsageType getPrimaryUsageType() {
		return primaryUsageType;
	}

	public void setPrimaryUsageType(ZoneUsageType primaryUsageType) {
		this.primaryUsageType = primaryUsageType;
	}

	public Optional<ZoneUsageType> getSecondaryUsageType() {
		return secondaryUsageType;
	}

	public void setSecondaryUsageType(ZoneUsageType secondaryUsageType) {
		this.secondaryUsageType = Optional.ofNullable(secondaryUsageType);
	}
}
