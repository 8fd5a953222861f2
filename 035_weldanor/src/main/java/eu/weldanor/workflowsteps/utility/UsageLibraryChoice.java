package eu.weldanor.workflowsteps.utility;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;

/**
 * A usage library that can be chosen by name and loaded.
 */
public interface UsageLibraryChoice {
	/**
	 * The implementations here load again on every call and do not cache.
	 */
	BuildingUsageLibrary load();
	String getName();
}
