/*
 * Holds a green database read from XML by JAXB: a required name, an optional description and a
 * list of tree entries wrapped in a trees element. Each static load method ends in the stream
 * overload. That overload builds a fresh unmarshaller from one shared JAXBContext and reads
 * through a StAX reader with DTD support and external entities turned off. JAXB and StAX failures
 * are rethrown as GreenDatabaseParseException, while opening the source can throw IOException.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing.greendb;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

@XmlRootElement(name = "greenDatabase")
@XmlAccessorType(XmlAccessType.FIELD)
public class GreenDatabase
{
    /**
     * Created once on first use by getContext and shared by all loads; each load makes its own
     * Unmarshaller, since only the context is meant to be shared between threads.
     */
    private static JAXBContext context;

    /**
     * Guards the lazy creation of context so concurrent first calls build it only once.
     */
    private static final Object LOCK = new Object();

    @XmlElement(required = true)
    private String name;

    private String description;

    /**
     * Stays null when the XML has no trees element, until getTrees creates an empty list.
     */
    @XmlElement(name = "tree")
    @XmlElementWrapper(name = "trees")
    private List<Tree> trees;
    
    /**
     * Typed key under the name greenDatabase for keeping a loaded database as a model attribute.
     */
    public static final ModelAttribute<GreenDatabase> GREEN_DATABASE = new ModelAttribute<>("greenDatabase",
            GreenDatabase.class);

    public static GreenDatabase loadGreenDatabase(Path path) throws IOException, GreenDatabaseParseException
    {
        return loadGreenDatabase(Files.newInputStream(path));
    }

    public static GreenDatabase loadDefaultDatabase() throws GreenDatabaseParseException, IOException
    {
        // Reads greendb.xml from the classpath root.
        return loadGreenDatabase(GreenDatabase.class.getResourceAsStream("/greendb.xml"));
    }

    public static GreenDatabase loadGreenDatabase(InputStream in) throws GreenDatabaseParseException, IOException
    {
        try
        {
            // Closing this reader at the end of the block also closes the given stream, so the
            // caller cannot reuse it afterwards.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
            {
                Unmarshaller createUnmarshaller = getContext().createUnmarshaller();
                // parse without DTDs and external entities
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                // With these off, the parser neither reads a document type declaration nor fetches
                // external entities named in the XML.
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                return (GreenDatabase)createUnmarshaller.unmarshal(inputFactory.createXMLStreamReader(in));
            }
        }
        catch (JAXBException | XMLStreamException ex)
        {
            throw new GreenDatabaseParseException(ex);
        }
    }

    private static JAXBContext getContext() throws JAXBException
    {
        synchronized (LOCK)
        {
            if (context == null)
            {
                context = JAXBContext.newInstance(GreenDatabase.class);
            }
        }
        return context;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public List<Tree> getTrees()
    {
        // Lazily creates the list so callers get a modifiable list they can add to, even for a
        // database read without trees.
        if (trees == null)
        {
            trees = new ArrayList<>();
        }
        return trees;
    }
}
