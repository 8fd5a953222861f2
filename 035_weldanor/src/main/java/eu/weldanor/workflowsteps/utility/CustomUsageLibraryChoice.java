package eu.weldanor.workflowsteps.utility;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;

import java.io.File;

public class CustomUsageLibraryChoice implements UsageLibraryChoice {
	
	private String path;
	private String name;

	public CustomUsageLibraryChoice(String path) {
		this.path = path;
		name = new File(path).getName();
	}
	
	@Override
	public BuildingUsageLibrary load() {
		return BuildingUsageLibrary.load(path);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
