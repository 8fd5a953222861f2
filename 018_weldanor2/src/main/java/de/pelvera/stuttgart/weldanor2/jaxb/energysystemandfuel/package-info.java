/**
 * Places the XML elements of this package's classes in the EnergySystemAndFuelLibraries namespace,
 * with qualified local elements.
 */
@XmlSchema(namespace = "http://www.weldanor.eu/EnergySystemAndFuelLibraries", elementFormDefault = XmlNsForm.QUALIFIED)
package de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
