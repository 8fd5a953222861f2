/**
 * Puts every JAXB-mapped element of this package into one qualified XML namespace.
 */
@XmlSchema(namespace = "http://www.weldanor.eu/BuildingPhysicsLibraries", elementFormDefault = XmlNsForm.QUALIFIED)
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
