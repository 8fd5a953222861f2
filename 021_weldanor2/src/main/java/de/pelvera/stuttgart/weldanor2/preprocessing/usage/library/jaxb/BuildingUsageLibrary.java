/*
 * Loads, indexes and saves a building usage library stored as XML through JAXB. Loading parses the
 * document with a namespace-aware SAX reader. It then links every sub-type to its parent, and
 * every end-use and occupancy holder to its owning type, so that the inheriting getters of those
 * holders can walk up the tree. Next it indexes all types by id and turns the function mappings
 * into a lookup from function code to a primary and secondary UsageAssignment. One lazily created
 * JAXB context is shared by loading and saving, and saving first prunes empty elements from the
 * in-memory library itself.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.LibraryParseException;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.LibraryWriteException;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageAssignment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@XmlRootElement(name = "buildingUsageLibrary")
@XmlAccessorType(XmlAccessType.FIELD)
public class BuildingUsageLibrary {

    /**
     * Created on the first getContext call and reused by every later load and save; all access
     * goes through LOCK.
     */
    private static JAXBContext context;

    private static final Object LOCK = new Object();

    /**
     * Model attribute under which the building usage library is stored.
     */
    public static final ModelAttribute<BuildingUsageLibrary> BUILDING_USAGE_LIBRARY = new ModelAttribute<>("usageLibrary", BuildingUsageLibrary.class);

    private String name;
    private String description;
    private String source;

    /**
     * Mapping type of the library.
     */
    private String mappingType;

    /**
     * List of all mapped usage types. All types are hierarchically placed in tree like structure.
     */
    @XmlElement(name = "zoneUsageType")
    private List<ZoneUsageType> zoneUsageTypes;

    /**
     * List of function mappings from ALKIS numbers to two zone usage types categories.
     */
    @XmlElement(name = "functionMapping")
    private List<FunctionMapping> functionMappings;

    /**
     * The map used to convert alkis codes to usage assignments.
     */
    @XmlTransient
    private Map<String, UsageAssignment> alkisToUsageIdMap;

    /**
     * A missing file surfaces as the unchecked LibraryParseException instead of
     * FileNotFoundException; the opened stream is closed by load(InputStream).
     */
    public static BuildingUsageLibrary load(String file) {
        try {
            return load(new FileInputStream(new File(file)));
        } catch (FileNotFoundException ex) {
            throw new LibraryParseException(ex);
        }
    }

    /**
     * The unmarshaller reads in directly, while closing the wrapping reader at the end of
     * try-with-resources also closes in, whether parsing succeeds or fails. Any I/O, JAXB, parser
     * configuration or SAX failure is rethrown as LibraryParseException.
     */
    public static BuildingUsageLibrary load(InputStream in) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            Unmarshaller unmarshaller = getContext().createUnmarshaller();
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // Do not resolve external entities or DTDs
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            BuildingUsageLibrary lib = (BuildingUsageLibrary) unmarshaller.unmarshal(new SAXSource(xmlReader, new InputSource(in)));
            // The order matters: back references must exist before any inherited value is read,
            // and the id map must be complete before function mappings are resolved against it.
            buildBiDirectionalTree(lib);
            Map<String, ZoneUsageType> usageIdToTypeMap = buildUsageIdToTypeMap(lib);
            buildAlkisToUsageIdMap(usageIdToTypeMap, lib);
            return lib;
        } catch (IOException | JAXBException | ParserConfigurationException | SAXException ex) {
            throw new LibraryParseException(ex);
        }
    }

    /**
     * Covers nested sub-types at any depth, because addUsageTypeToMap recurses into each type's
     * children.
     */
    private static Map<String, ZoneUsageType> buildUsageIdToTypeMap(BuildingUsageLibrary lib) {
        Map<String, ZoneUsageType> usageIdToTypeMap = new HashMap<>();

        for (ZoneUsageType type : lib.getZoneUsageTypes()) {
            addUsageTypeToMap(usageIdToTypeMap, type);
        }

        return usageIdToTypeMap;
    }

    /**
     * Depth-first walk. Null entries are skipped, and a later type with an id already in the map
     * replaces the earlier one.
     */
    private static void addUsageTypeToMap(Map<String, ZoneUsageType> map, ZoneUsageType type) {
        if (type == null) {
            return;
        }

        map.put(type.getId(), type);

        for (ZoneUsageType subType : type.getSubUsageTypes()) {
            addUsageTypeToMap(map, subType);
        }
    }

    /**
     * For example, a mapping with functions "a" and "b", primary id P and secondary id S yields
     * two map entries, each holding its own UsageAssignment of the types found for P and S. Null
     * or empty function strings are ignored.
     */
    private static void buildAlkisToUsageIdMap(Map<String, ZoneUsageType> usageIdToTypeMap, BuildingUsageLibrary lib) {
        lib.alkisToUsageIdMap = new HashMap<>();

        // hasFunctionMappings is used instead of getFunctionMappings so that a library without
        // mappings keeps its list null.
        if (lib.hasFunctionMappings()) {
            for (FunctionMapping mapping : lib.getFunctionMappings()) {
                if (mapping.hasFunctions()) {
                    for (String function : mapping.getFunctions()) {
                        if (function != null && !function.isEmpty()) {
                            String primary = mapping.getPrimaryZoneUsageTypeId();
                            String secondary = mapping.getSecondaryZoneUsageTypeId();
                            // An id with no matching type gives null here, and the assignment is
                            // built with that null.
                            ZoneUsageType primaryUsageType = usageIdToTypeMap.get(primary);
                            ZoneUsageType secondaryUsageType = usageIdToTypeMap.get(secondary);
                            UsageAssignment assignment = new UsageAssignment(primaryUsageType, secondaryUsageType);
                            // A function code listed again, in the same or a later mapping,
                            // overwrites the earlier assignment.
                            lib.alkisToUsageIdMap.put(function, assignment);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the pointer objects per subtype to its parent type and also sets a pointer to the zone usage type
     * within the number holders.
     */
    private static void buildBiDirectionalTree(BuildingUsageLibrary lib) {
        // Top-level types get no parent here, so the inheritance walk in the end-use holders stops
        // at them.
        for (ZoneUsageType parent : lib.getZoneUsageTypes()) {
            for (ZoneUsageType child : parent.getSubUsageTypes()) {
                setParent(child, parent);
            }

            // The end-use and occupancy holders need this back reference before their getters can
            // fall back to parent values.
            parent.getEndUses().setZoneUsageType(parent);
            parent.getOccupancy().setZoneUsageType(parent);
        }
    }

    /**
     * Recurses so every level of sub-types points to its direct parent, not to the top-level type.
     */
    private static void setParent(ZoneUsageType child, ZoneUsageType parent) {
        if (child == null) {
            return;
        }

        child.setParentUsageType(parent);
        child.getEndUses().setZoneUsageType(child);
        child.getOccupancy().setZoneUsageType(child);

        for (ZoneUsageType furtherChild : child.getSubUsageTypes()) {
            setParent(furtherChild, child);
        }
    }

    public static BuildingUsageLibrary loadStandardLibrary(StandardUsageLibrary standardLib) {
        // The path is resolved as a classpath resource relative to this class.
        return load(BuildingUsageLibrary.class.getResourceAsStream(standardLib.getPath()));
    }

    private static JAXBContext getContext() throws JAXBException {
        synchronized (LOCK) {
            // Can safely check if context is initialised, since LOCK synchronizes the whole statement block
            if (context == null) {
                // ElectricalLoadProfiles is registered explicitly alongside the root class.
                context = JAXBContext.newInstance(BuildingUsageLibrary.class, ElectricalLoadProfiles.class);
            }

            return context;
        }
    }

    public UsageAssignment getAssignmentFor(String function) {
        // Returns null for an unknown function code. The map is filled only by load, so only
        // libraries obtained that way have it.
        return alkisToUsageIdMap.get(function);
    }

    /**
     * Modifies this library before writing: empty mappings and usage types are removed from
     * memory, not just left out of the file. Marshalling failures are rethrown as
     * LibraryWriteException.
     */
    public void saveAs(File f) {
        cleanDataStructureOfEmptyElements();

        try {
            Marshaller marshaller = getContext().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(this, f);
        } catch (JAXBException ex) {
            throw new LibraryWriteException(ex);
        }
    }

    /**
     * Empty lists are set to null, and null or empty function mappings are removed through the
     * iterator so the list is not changed while it is being looped over. Usage types that are not
     * empty prune their own nested structures.
     */
    private void cleanDataStructureOfEmptyElements() {
        if (functionMappings != null) {
            if (functionMappings.isEmpty()) {
                functionMappings = null;
            } else {
                for (Iterator<FunctionMapping> iterator = functionMappings.iterator(); iterator.hasNext(); ) {
                    FunctionMapping mapping = iterator.next();
                    if (mapping == null || mapping.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
        }

        if (zoneUsageTypes != null) {
            if (zoneUsageTypes.isEmpty()) {
                zoneUsageTypes = null;
            } else {
                for (Iterator<ZoneUsageType> iterator = zoneUsageTypes.iterator(); iterator.hasNext(); ) {
                    ZoneUsageType type = iterator.next();

                    if (type.isEmpty()) {
                        iterator.remove();
                    } else {
                        type.cleanEmptyStructures();
                    }
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMappingType() {
        return mappingType;
    }

    public void setMappingType(String mappingType) {
        this.mappingType = mappingType;
    }

    public boolean hasZoneUsageTypes() {
        return zoneUsageTypes != null && !zoneUsageTypes.isEmpty();
    }

    /**
     * Created lazily so callers always get a list; hasZoneUsageTypes tests for content without
     * allocating one.
     */
    public List<ZoneUsageType> getZoneUsageTypes() {
        if (zoneUsageTypes == null) {
            zoneUsageTypes = new ArrayList<>();
        }

        return zoneUsageTypes;
    }

    public boolean hasFunctionMappings() {
        return functionMappings != null && !functionMappings.isEmpty();
    }

    /**
     * Like getZoneUsageTypes, this allocates an empty list on first call, so loading code checks
     * hasFunctionMappings first.
     */
    public List<FunctionMapping> getFunctionMappings() {
        if (functionMappings == null) {
            functionMappings = new ArrayList<>();
        }

        return functionMappings;
    }

}
