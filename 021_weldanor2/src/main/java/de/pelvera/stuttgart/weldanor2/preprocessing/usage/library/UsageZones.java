/*
 * ArrayList of UsageZone given its own named type, used as the value type of
 * UsageZone.USAGE_ZONES; the constructors mirror ArrayList's.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

import java.util.ArrayList;
import java.util.Collection;

public class UsageZones extends ArrayList<UsageZone> {
	private static final long serialVersionUID = -3065229592370610456L;

	public UsageZones() {
		super();
	}
	
	public UsageZones(Collection<? extends UsageZone> c) {
		super(c);
	}
	
	public UsageZones(int initialCapacity) {
		super(initialCapacity);
	}

}
