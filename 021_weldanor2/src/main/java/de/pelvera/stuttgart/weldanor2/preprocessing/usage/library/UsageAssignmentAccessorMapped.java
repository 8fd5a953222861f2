package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

import de.pelvera.stuttgart.weldanor2.jaxb.alkiscodes.Codes;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Subclass for {@link UsageAssignmentAccessor} that knows some special functions codes that can be mapped to other ALKIS codes, 
 * before the value is queried in the WeldaNor Building Usage Library. This is useful if the population does not contain the usage of
 * the buildings, but only their function code (which could encode the usage of the building).
 * 
 *
 */
public class UsageAssignmentAccessorMapped extends UsageAssignmentAccessor {

	/**
	 * Maps special ALKIS function codes to the code that is looked up instead. Built once in the
	 * constructor and not changed afterwards.
	 */
	private final Map<String, String> specialAlkisCodes;
	
	public UsageAssignmentAccessorMapped(BuildingUsageLibrary usagesLib, StreamSource codesXml) throws JAXBException, SAXException {
		super(usagesLib);
		this.specialAlkisCodes = createMapForSpecialAlkisCodes(codesXml);
	}

	/**
	 * Given a function code, resolves the {@link UsageAssignment} for it from the
	 * Usage Library.
	 * 
	 * @param functionCode
	 *            An ALKIS function code for a building.
	 * @return A map that maps elements of the Usage Library to a certain building
	 *         identified by functionCode.
	 * @throws WeldaNorLibraryAccessException
	 *             Thrown if the map contained no correspondent Usage Library entry
	 *             for the given functionCode.
	 */
	@Override
	public UsageAssignment resolveBuildingFunction(String functionCode) throws WeldaNorLibraryAccessException {
		// Unmapped codes pass through unchanged. A mapped code is resolved only once: if A maps to
		// B, B is looked up directly even if B itself has a mapping.
		String alkisCode = specialAlkisCodes.get(functionCode); 
		return alkisCode != null ? super.resolveBuildingFunction(alkisCode) : super.resolveBuildingFunction(functionCode);
	}
	
	/**
	 * Helper method that parses and validates an XML source against the XSD for the
	 * AlkisCodes and maps its contents to a hashmap.
	 * 
	 * @param codesXml
	 *            A stream source of an XML document containing the alkis special codes
	 *            mapping to standard codes as defined by de.pelvera.stuttgart.weldanor2.jaxb.alkiscodes
	 * @return A map from the special codes to standard codes
	 */
	private Map<String, String> createMapForSpecialAlkisCodes(StreamSource codesXml) throws JAXBException, SAXException {
		// Fails with NullPointerException before the schema and JAXB context are built.
		Objects.requireNonNull(codesXml);

		// Create schema from XSD file. we will use this for validation
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// The XSD is read from the classpath root. With the schema set, unmarshalling stops on the
		// first validation error.
		Schema schema = schemaFactory.newSchema(new StreamSource(this.getClass().getResourceAsStream("/AlkisCodes.xsd")));

		// The context is built from the package name and this class's loader, so it depends on the
		// ObjectFactory in that package.
		JAXBContext jaxbContext = JAXBContext.newInstance("de.pelvera.stuttgart.weldanor2.jaxb.alkiscodes", this.getClass().getClassLoader());
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		unmarshaller.setSchema(schema);
		Map<String, String>alkisCodeMap = new HashMap<String, String>();

		// Read the codes with DOCTYPE declarations disallowed, so no external entities are resolved
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// Needed because the codes elements are bound in the AlkisCodes namespace.
		parserFactory.setNamespaceAware(true);
		XMLReader xmlReader;
		try {
			parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			xmlReader = parserFactory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			// Wrapped, so callers only see the declared SAXException.
			throw new SAXException(e);
		}
		JAXBElement<Codes> codesElement = unmarshaller.unmarshal(new SAXSource(xmlReader, SAXSource.sourceToInputSource(codesXml)), Codes.class);
		
		Codes codes = codesElement.getValue();

		for (Codes.Code mapping : codes.getCode()) {
		    // to is an int in the binding while lookups use strings, so to = 42 becomes "42".
		    String functionCode = Integer.toString(mapping.getTo());  // convert from int to String...
			// If a from value appears more than once, the last entry wins.
			alkisCodeMap.put(mapping.getFrom(), functionCode);
		}

		return alkisCodeMap;
	}
	
}
