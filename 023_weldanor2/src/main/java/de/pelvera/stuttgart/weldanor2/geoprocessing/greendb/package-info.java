/**
 * Binds every JAXB element of this package to the greendb namespace, child elements qualified too.
 */
@XmlSchema(namespace = "http://www.weldanor.eu/greendb", elementFormDefault = XmlNsForm.QUALIFIED)
package de.pelvera.stuttgart.weldanor2.geoprocessing.greendb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
