/*
 * Registry of factory methods that JAXB uses to create Codes and nested Codes.Code objects.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.alkiscodes;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public Codes createCodes() {
		return new Codes();
	}
	
	public Codes.Code createCodesCode() {
	    return new Codes.Code();
	}
}
