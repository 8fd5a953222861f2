/*
 * Maps a list of function names to a primary and an optional secondary zone usage type id, read
 * from XML with one function element per name.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class FunctionMapping {

    @XmlElement(name = "function")
    private List<String> functions;

    private String primaryZoneUsageTypeId;

    private String secondaryZoneUsageTypeId;

    public String getPrimaryZoneUsageTypeId() {
        return primaryZoneUsageTypeId;
    }

    public void setPrimaryZoneUsageTypeId(String primaryZoneUsageTypeId) {
        this.primaryZoneUsageTypeId = primaryZoneUsageTypeId;
    }

    public String getSecondaryZoneUsageTypeId() {
        return secondaryZoneUsageTypeId;
    }

    public void setSecondaryZoneUsageTypeId(String secondaryZoneUsageTypeId) {
        this.secondaryZoneUsageTypeId = secondaryZoneUsageTypeId;
    }

    /**
     * Checks the field directly so that, unlike getFunctions, it never creates the list.
     */
    public boolean hasFunctions() {
        return functions != null && !functions.isEmpty();
    }

    /**
     * Creates and keeps an empty list on the first call, so adding to the returned list changes
     * this mapping.
     */
    public List<String> getFunctions() {
        if (this.functions == null) {
            this.functions = new ArrayList<>();
        }
        return functions;
    }

    /**
     * A present but empty function list counts as no functions.
     */
    public boolean isEmpty() {
        return (functions == null || functions.isEmpty()) && primaryZoneUsageTypeId == null && secondaryZoneUsageTypeId == null;
    }
}
