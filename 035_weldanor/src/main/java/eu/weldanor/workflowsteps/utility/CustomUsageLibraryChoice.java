/*
 * Usage library choice backed by a file path; its name is the last path segment, and load reads
 * the library from that path.
 */
package eu.weldanor.workflowsteps.utility;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;

import java.beans.ConstructorProperties;
import java.io.File;

public class CustomUsageLibraryChoice implements UsageLibraryChoice {
	
	private String path;
	private String name;

	@ConstructorProperties("path")
	public CustomUsageLibraryChoice(String path) {
		this.path = path;
		// For the path /libs/office.xml, the name is office.xml.
		name = new File(path).getName();
	}
	
	@Override
	public BuildingUsageLibrary load() {
		return BuildingUsageLibrary.load(path);
	}
	
	public String getPath() {
		return path;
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
