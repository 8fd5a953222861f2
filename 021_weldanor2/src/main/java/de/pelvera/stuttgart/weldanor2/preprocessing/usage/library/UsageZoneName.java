package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

/**
 * Name of a usage type, optionally nested below a parent usage type. A name
 * matches a type if it or one of its parents has that name (ignoring case).
 */
public class UsageZoneName {

	private UsageZoneName parent;
	private String name;
	
	public UsageZoneName(String name) {
		this.name = name;
	}
	
	public UsageZoneName(UsageZoneName parent, String name) {
		this.parent = parent;
		this.name = name;
	}
	
	/**
	 * Walks up the parent chain, so a child also matches every ancestor's name. A null argument
	 * never matches, because equalsIgnoreCase(null) is false.
	 */
	public boolean isType(String name) {
		if (this.name.equalsIgnoreCase(name)) {
			return true;
		}
		
		if (hasParentName()) {
			return parent.isType(name);
		}
		
		return false;
	}
	
	public boolean hasParentName() {
		return parent != null;
	}
	
	public UsageZoneName getParentName() {
		return parent;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		// Prints only this level's name, not the parents.
		return "UsageZoneName [name=" + name + "]";
	}
}
