/*
 * One internal heat gain entry: a description, an average gain per square metre, its convective,
 * radiant and latent fractions, and an optional load schedule, all mapped field by field by JAXB.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class InternGains {

    private String description;

    /**
     * Occupancy adds up these per-entry values when it totals the gains of a zone.
     */
    private Double averageInternGainPerSqm;

    private Double convectiveFraction;

    private Double radiantFraction;

    private Double latentFraction;

    private Schedule load;

    /**
     * The load schedule is not consulted, so an entry that has only a load counts as empty, and
     * Occupancy drops it when pruning its gains list.
     */
    public boolean isEmpty() {
        return description == null && averageInternGainPerSqm == null && convectiveFraction == null
                && radiantFraction == null && latentFraction == null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getAverageInternGainPerSqm() {
        return averageInternGainPerSqm;
    }

    public void setAverageInternGainPerSqm(Double averageInternGainPerSqm) {
        this.averageInternGainPerSqm = averageInternGainPerSqm;
    }

    public Double getConvectiveFraction() {
        return convectiveFraction;
    }

    public void setConvectiveFraction(Double convectiveFraction) {
        this.convectiveFraction = convectiveFraction;
    }

    public Double getRadiantFraction() {
        return radiantFraction;
    }

    public void setRadiantFraction(Double radiantFraction) {
        this.radiantFraction = radiantFraction;
    }

    public Double getLatentFraction() {
        return latentFraction;
    }

    public void setLatentFraction(Double latentFraction) {
        this.latentFraction = latentFraction;
    }

    public void setLoad(Schedule load) {
        this.load = load;
    }

    public Schedule getLoad() {
        return load;
    }

    /**
     * Prunes only the load: an empty schedule is dropped, otherwise its empty profiles are
     * removed; the scalar fields are left as they are.
     */
    public void clearEmptyStructures() {
        if (load != null) {
            if (load.isEmpty()) {
                load = null;
            } else {
                load.clearEmptyStructures();
            }
        }
    }
}
