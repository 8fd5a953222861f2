/*
 * Holds the per-use sections of a zone usage type (heating, cooling, ventilation, hot water,
 * appliances) as a JAXB field-mapped element, and passes the owning ZoneUsageType down to each
 * section so it can resolve inherited values. Getters create missing sections on demand, so
 * callers can write into them without null checks. isEmpty and cleanEmptyStructures read the
 * fields directly and drop sections that stayed empty, so unused sections are not written back
 * out. The usage type is not part of the XML; after unmarshalling it must come from
 * setZoneUsageType.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class EndUses {

    @XmlElement(name = "space_heating")
    private SpaceHeating spaceHeating;

    @XmlElement(name = "space_cooling")
    private SpaceCooling spaceCooling;

    /**
     * Without an XmlElement name this maps under the default field name, ventilation.
     */
    private Ventilation ventilation;

    @XmlElement(name = "domestic_hot_water")
    private DomesticHotWater domesticHotWater;

    @XmlElement(name = "all_electrical_appliances")
    private AllElectricalAppliances allElectricalAppliances;

    /**
     * Excluded from XML; JAXB fills the other fields through the no-argument constructor, so this
     * stays null until setZoneUsageType is called.
     */
    @XmlTransient
    private ZoneUsageType usageType;

    public EndUses() {
    }

    public EndUses(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    /**
     * Never returns null: a missing section is created with the current usage type and kept, so a
     * read alone can add an empty section, which cleanEmptyStructures later removes.
     */
    public SpaceHeating getSpaceHeating() {
        if (spaceHeating == null) {
            spaceHeating = new SpaceHeating(usageType);
        }
        return spaceHeating;
    }

    public SpaceCooling getSpaceCooling() {
        if (spaceCooling == null) {
            spaceCooling = new SpaceCooling(usageType);
        }
        return spaceCooling;
    }

    public void setSpaceCooling(SpaceCooling spaceCooling) {
        this.spaceCooling = spaceCooling;
    }

    public Ventilation getVentilation() {
        if (ventilation == null) {
            ventilation = new Ventilation(usageType);
        }
        return ventilation;
    }

    public void setVentilation(Ventilation ventilation) {
        this.ventilation = ventilation;
    }

    public DomesticHotWater getDomesticHotWater() {
        if (domesticHotWater == null) {
            domesticHotWater = new DomesticHotWater(usageType);
        }
        return domesticHotWater;
    }

    public void setDomesticHotWater(DomesticHotWater domesticHotWater) {
        this.domesticHotWater = domesticHotWater;
    }

    public AllElectricalAppliances getAllElectricalAppliances() {
        if (allElectricalAppliances == null) {
            allElectricalAppliances = new AllElectricalAppliances(usageType);
        }
        return allElectricalAppliances;
    }

    public void setAllElectricalAppliances(AllElectricalAppliances allElectricalAppliances) {
        this.allElectricalAppliances = allElectricalAppliances;
    }

    /**
     * Stores the usage type and pushes it into each section already present; sections created
     * later get it from their getter, so this call and the getters can come in either order.
     */
    public void setZoneUsageType(ZoneUsageType usageType) {
        this.usageType = usageType;
        if (spaceHeating != null) {
            spaceHeating.setZoneUsageType(usageType);
        }
        if (spaceCooling != null) {
            spaceCooling.setZoneUsageType(usageType);
        }

        if (ventilation != null) {
            ventilation.setZoneUsageType(usageType);
        }

        if (domesticHotWater != null) {
            domesticHotWater.setZoneUsageType(usageType);
        }
        if (allElectricalAppliances != null) {
            allElectricalAppliances.setZoneUsageType(usageType);
        }
    }

    /**
     * Reads the fields rather than the getters so the check creates nothing; a null section and a
     * section reporting itself empty count the same, and the whole is empty only when all five
     * are.
     */
    public boolean isEmpty() {
        if (spaceHeating != null && !spaceHeating.isEmpty()) {
            return false;
        }
        if (spaceCooling != null && !spaceCooling.isEmpty()) {
            return false;
        }
        if (domesticHotWater != null && !domesticHotWater.isEmpty()) {
            return false;
        }
        if (ventilation != null && !ventilation.isEmpty()) {
            return false;
        }
        return allElectricalAppliances == null || allElectricalAppliances.isEmpty();
    }

    /**
     * Each section is either discarded when empty or asked to prune its own nested structures;
     * afterwards each section field is null or holds content, until a getter recreates it.
     */
    public void cleanEmptyStructures() {
        cleanSpaceHeating();

        cleanSpaceCooling();

        cleanDomesticHotWater();

        cleanAllElectricalAppliances();

        cleanVentilation();
    }

    private void cleanVentilation() {
        if (ventilation != null) {
            if (ventilation.isEmpty()) {
                ventilation = null;
            } else {
                ventilation.cleanEmptyStructures();
            }

        }
    }

    private void cleanAllElectricalAppliances() {
        if (allElectricalAppliances != null) {
            if (allElectricalAppliances.isEmpty()) {
                allElectricalAppliances = null;
            } else {
                allElectricalAppliances.cleanEmptyStructures();
            }
        }
    }

    private void cleanDomesticHotWater() {
        if (domesticHotWater != null) {
            if (domesticHotWater.isEmpty()) {
                domesticHotWater = null;
            } else {
                domesticHotWater.cleanEmptyStructures();
            }
        }
    }

    private void cleanSpaceCooling() {
        if (spaceCooling != null) {
            if (spaceCooling.isEmpty()) {
                spaceCooling = null;
            } else {
                spaceCooling.cleanEmptyStructures();
            }
        }
    }

    private void cleanSpaceHeating() {
        if (spaceHeating != null) {
            if (spaceHeating.isEmpty()) {
                spaceHeating = null;
            } else {
                spaceHeating.cleanEmptyStructures();
            }
        }
    }
}
