/**
 * Puts this package's XML elements in the given namespace, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.weldanor.eu/BuildingUsageLibraries_v3", elementFormDefault = XmlNsForm.QUALIFIED)
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
