package de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel package.
 * <p>
 * An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups. Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Lets a JAXB context built from this package find the bound classes; each method returns a
	 * new empty instance.
	 */
	public EnergySystemAndFuelLibrary createEnergySystemAndFuelLibrary() {
		return new EnergySystemAndFuelLibrary();
	}

	public EnergySystem createEnergySystem() {
		return new EnergySystem();
	}

	public OperationMode createOperationMode() {
		return new OperationMode();
	}
}
