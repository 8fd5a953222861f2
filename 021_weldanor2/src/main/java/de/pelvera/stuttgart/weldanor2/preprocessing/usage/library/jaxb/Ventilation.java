/*
 * Holds one zone usage type's ventilation rates for JAXB and resolves each rate by inheritance. A
 * getter returns the own value; if that is null, it returns the first non-null value found walking
 * up the parent usage types, or null at the root. isEmpty looks only at the two own fields, so a
 * Ventilation that inherits everything still counts as empty.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class Ventilation {

    private Double mechanicalAirChangeRate;
    private Double healthyAirChangeRatePerPerson;

    /**
     * Not serialized. It must be set via the constructor or setZoneUsageType before a getter falls
     * back, since a null own value dereferences it.
     */
    @XmlTransient
    private ZoneUsageType usageType;

    public Ventilation() {
        // for jaxb
    }

    public Ventilation(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    public Double getMechanicalAirChangeRate() {
        if (mechanicalAirChangeRate == null) {
            return getMechanicalAirChangeRateFromParent(usageType.getParentUsageType());
        }
        return mechanicalAirChangeRate;
    }

    private Double getMechanicalAirChangeRateFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }
        // Reading parent.getEndUses() creates an empty EndUses on that ancestor if it had none.
        if (parent.getEndUses() != null
                && parent.getEndUses().getVentilation() != null
                && parent.getEndUses().getVentilation().getMechanicalAirChangeRate()!= null) {
            return parent.getEndUses().getVentilation().getMechanicalAirChangeRate();
        } else {
            return getMechanicalAirChangeRateFromParent(parent.getParentUsageType());
        }
    }

    public void setMechanicalAirChangeRate(Double mechanicalAirChangeRate) {
        this.mechanicalAirChangeRate = mechanicalAirChangeRate;
    }

    /**
     * Same lookup as the air change rate: own value first, then each ancestor's Ventilation in
     * turn.
     */
    public Double getHealthyAirChangeRatePerPerson() {
        if (healthyAirChangeRatePerPerson == null) {
            return getHealthyAirChangeRatePerPersonFromParent(usageType.getParentUsageType());
        }
        return healthyAirChangeRatePerPerson;
    }

    private Double getHealthyAirChangeRatePerPersonFromParent(ZoneUsageType parent) {
        if (parent == null) {
            return null;
        }
        if (parent.getEndUses() != null
                && parent.getEndUses().getVentilation() != null
                && parent.getEndUses().getVentilation().getHealthyAirChangeRatePerPerson() != null) {
            return parent.getEndUses().getVentilation().getHealthyAirChangeRatePerPerson();
        } else {
            return getHealthyAirChangeRatePerPersonFromParent(parent.getParentUsageType());
        }
    }

    public void setHealthyAirChangeRatePerPerson(Double healthyAirChangeRatePerPerson) {
        this.healthyAirChangeRatePerPerson = healthyAirChangeRatePerPerson;
    }

    public void setZoneUsageType(ZoneUsageType usageType) {
        this.usageType = usageType;
    }

    public boolean isEmpty() {
        return mechanicalAirChangeRate == null
                && healthyAirChangeRatePerPerson == null;
    }

    /**
     * Both fields are plain values, so there is nothing nested to prune.
     */
    public void cleanEmptyStructures() {
        // nothing to do
    }
}
