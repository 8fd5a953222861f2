/*
 * Base for libraries read from XML: the constructor loads an XSD from the classpath under
 * STANDARD_LIBRARIES_DIR, builds a JAXB context for the given package, and unmarshals the input
 * with schema validation, storing the root object in library for subclasses. Any validation event
 * ends the load with a RuntimeException. Static helpers give a bundled file either as a stream or
 * as a File on disk. LibraryEnum lets an enum name bundled libraries and hand out their loaded
 * instance and file.
 */
package de.pelvera.stuttgart.weldanor2.library;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Super class for things that read data from XML using JAXB-generated classes
 */
public abstract class DefaultDataLibrary<T> {

	protected static final Logger						  logger					= LoggerFactory.getLogger(DefaultDataLibrary.class);

	public static final String STANDARD_LIBRARIES_DIR = "defaultDataAndMappings/";

	protected final T								  library;

	/**
	 * The path is relative, so it resolves inside this class's package; a missing resource gives a
	 * StreamSource with a null stream.
	 */
	protected static StreamSource standardLibraryStreamSource(String fileName) {
		return new StreamSource(DefaultDataLibrary.class.getResourceAsStream(STANDARD_LIBRARIES_DIR + fileName));
	}

	/**
	 * A resource already on the file system is returned as is; otherwise, such as inside a jar, it
	 * is copied to a new temp file on every call, deleted when the JVM exits. I/O and URI errors
	 * become IllegalStateException.
	 */
	protected static File file(String fileName) {
		URL url = DefaultDataLibrary.class.getResource(STANDARD_LIBRARIES_DIR + fileName);
		try {
			if ("file".equals(url.getProtocol())) {
				return new File(url.toURI());
			}
			File tmp = File.createTempFile("library", "-" + new File(fileName).getName());
			tmp.deleteOnExit();
			try (InputStream in = url.openStream()) {
				Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return tmp;
		} catch (URISyntaxException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public DefaultDataLibrary(StreamSource libraryXML, Class<T> libraryClass, String schemaName, String jaxbPackage)
			throws JAXBException, SAXException {
		Objects.requireNonNull(libraryXML);
		Objects.requireNonNull(libraryClass);
		Objects.requireNonNull(schemaName);
		Objects.requireNonNull(jaxbPackage);

		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// getClass() is the runtime subclass, so the schema is resolved relative to the subclass's
		// package.
		Schema librarySchema = schemaFactory.newSchema(new StreamSource(getClass().getResourceAsStream(STANDARD_LIBRARIES_DIR + schemaName)));
		JAXBContext jaxbContext = JAXBContext.newInstance(jaxbPackage, getClass().getClassLoader());
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// Throwing instead of returning false means every validation event, warnings included,
		// ends the load, carrying the event message and its linked cause.
		unmarshaller.setEventHandler(new ValidationEventHandler() {
			@Override
			public boolean handleEvent(ValidationEvent event) {
				throw new RuntimeException(event.getMessage(), event.getLinkedException());
			}
		});
		unmarshaller.setSchema(librarySchema);
		// Unmarshalling with a target class yields a JAXBElement; getValue unwraps the root
		// object.
		this.library = unmarshaller.unmarshal(libraryXML, libraryClass).getValue();
	}

	public T getLibrary() {
		return library;
	}

	/**
	 * Implemented by enums of bundled libraries: get returns the loaded library, getFile its file
	 * on disk.
	 */
	public interface LibraryEnum<T> {

		T get();

		File getFile();
	}

}
