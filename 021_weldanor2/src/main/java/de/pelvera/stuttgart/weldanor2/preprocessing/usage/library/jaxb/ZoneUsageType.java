/*
 * Represents one node in a tree of zone usage types mapped by JAXB, with child types listed as
 * subUsageType elements and a transient link back to the parent. Lazy getters create the
 * occupancy, end uses and child list on first access, passing this node as owner so their values
 * can be inherited up the parent chain. cleanEmptyStructures walks the tree depth first and nulls
 * parts that report empty.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class ZoneUsageType {

    private String id;
    private String description;
    private Occupancy occupancy;
    private EndUses endUses;
    @XmlElement(name = "subUsageType")
    private List<ZoneUsageType> subUsageTypes;
    /**
     * Not read from XML, so the parent link must be set on each child after unmarshalling for
     * inheritance to reach it.
     */
    @XmlTransient
    private ZoneUsageType parentUsageType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Occupancy getOccupancy() {
        if (occupancy == null) {
            occupancy = new Occupancy(this);
        }
        return occupancy;
    }

    public EndUses getEndUses() {
        if (endUses == null) {
            endUses = new EndUses(this);
        }
        return endUses;
    }

    public List<ZoneUsageType> getSubUsageTypes() {
        if (subUsageTypes == null) {
            subUsageTypes = new ArrayList<>();
        }
        return subUsageTypes;
    }

    public ZoneUsageType getParentUsageType() {
        return parentUsageType;
    }

    public void setParentUsageType(ZoneUsageType parentUsageType) {
        this.parentUsageType = parentUsageType;
    }

    /**
     * Only the id decides: null or "" counts as empty, whatever the other fields hold.
     */
    public boolean isEmpty() {
        return id == null || id.isEmpty();
    }

    public void cleanEmptyStructures() {
        if (occupancy != null) {
            if (occupancy.isEmpty()) {
                occupancy = null;
            } else {
                occupancy.clearEmptyStructures();
            }
        }

        if (subUsageTypes != null) {
            // Children are recursed into but never removed here, even when their own isEmpty is
            // true.
            if (subUsageTypes.isEmpty()) {
                subUsageTypes = null;
            } else {
                for (ZoneUsageType child : subUsageTypes) {
                    child.cleanEmptyStructures();
                }
            }
        }

        if (endUses != null) {
            if (endUses.isEmpty()) {
                endUses = null;
            } else {
                endUses.cleanEmptyStructures();
            }
        }
    }
}
