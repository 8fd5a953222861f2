/*
 * Wraps a StandardUsageLibrary, takes its name from that value's name(), and loads it through
 * BuildingUsageLibrary.loadStandardLibrary.
 */
package eu.weldanor.workflowsteps.utility;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.StandardUsageLibrary;

public class StandardUsageLibraryChoice implements UsageLibraryChoice {

	private StandardUsageLibrary sul;

	/**
	 * A null sul is stored as is and fails only later, in load or getName.
	 */
	public StandardUsageLibraryChoice(StandardUsageLibrary sul) {
		this.sul = sul;
	}
	
	@Override
	public BuildingUsageLibrary load() {
		return BuildingUsageLibrary.loadStandardLibrary(sul);
	}
	
	@Override
	public String getName() {
		return sul.name();
	}
	@Override
	public String toString() {
		return getName();
	}
}
