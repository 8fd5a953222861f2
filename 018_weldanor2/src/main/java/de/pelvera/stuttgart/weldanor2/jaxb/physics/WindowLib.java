/*
 * Holds a library's window types in a list that the getter creates on first use and returns live,
 * so callers add entries directly to it.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "windowType" })
public class WindowLib {

	protected List<WindowType> windowType;

	public List<WindowType> getWindowType() {
		if (windowType == null) {
			windowType = new ArrayList<WindowType>();
		}
		return this.windowType;
	}

}
