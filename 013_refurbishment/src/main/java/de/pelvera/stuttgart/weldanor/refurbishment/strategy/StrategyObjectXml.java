/*
 * Mutable settings holder for one refurbishment strategy, with defaults set in the constructor and
 * plain accessors for each setting. The constructor fills every field except name and
 * globalStrategy, which stay null until set. Collections are stored and returned by reference.
 */
package de.pelvera.stuttgart.weldanor.refurbishment.strategy;

import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlKey;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyObjectXml {
    private String name;
    private boolean protection;
    private PriorityIndex priorityIndex;
    private WeightFactor weightFactor;
    /**
     * Flag kept apart from the two year fields, which hold values whether or not it is set.
     */
    private boolean timeHorizont;
    private int baseYear;
    private int horizontYear;
    private DetailMode detailMode;
    private List<String> variantsRenovation;
    /**
     * Not set by the constructor, so it stays null until setGlobalStrategy is called.
     */
    private double[] globalStrategy;
    /**
     * Array per typology key, kept alongside the usage-keyed map that follows.
     */
    private Map<PhysicsXmlKey, double[]> probabilitiesTypologyMap;
    private Map<String, double[]> probabilitiesUsagesMap;

    public StrategyObjectXml() {
        this.protection = false;
        this.priorityIndex = PriorityIndex.RANDOM;
        this.weightFactor = WeightFactor.NO_WEIGHT;
        this.timeHorizont = false;
        // Current year from the default time zone and locale when the object is created.
        this.baseYear = Calendar.getInstance().get(Calendar.YEAR);
        // The horizon starts 20 years after the base year, so a base year Y gives Y + 20. Later
        // setBaseYear calls do not move it.
        this.horizontYear = this.baseYear + 20;
        this.detailMode = DetailMode.NO_DETAIL;
        this.variantsRenovation = new ArrayList<String>();
        this.probabilitiesTypologyMap = new HashMap<PhysicsXmlKey, double[]>();
        this.probabilitiesUsagesMap = new HashMap<String, double[]>();
    }

    public PriorityIndex getPriorityIndex() {
        return priorityIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isProtection() {
        return protection;
    }

    public void setProtection(boolean protection) {
        this.protection = protection;
    }

    public WeightFactor getWeightFactor() {
        return weightFactor;
    }

    public void setWeightFactor(WeightFactor weightFactor) {
        this.weightFactor = weightFactor;
    }

    public DetailMode getDetailMode() {
        return this.detailMode;
    }

    public void setDetailMode(DetailMode detailMode) {
        this.detailMode = detailMode;
    }

    public void setPriorityIndex(PriorityIndex priorityIndex) {
        this.priorityIndex = priorityIndex;
    }

    public boolean isTimeHorizont() {
        return timeHorizont;
    }

    public void setTimeHorizont(boolean timeHorizont) {
        this.timeHorizont = timeHorizont;
    }

    public int getBaseYear() {
        return baseYear;
    }

    public void setBaseYear(int baseYear) {
        this.baseYear = baseYear;
    }

    public int getHorizontYear() {
        return horizontYear;
    }

    public void setHorizontYear(int horizontYear) {
        this.horizontYear = horizontYear;
    }

    /**
     * Returns the same value as getDetailMode, a DetailMode rather than a boolean.
     */
    public DetailMode isBuildingUsages() {
        return this.detailMode;
    }

    /**
     * Returns the live list, so a caller's changes alter this object's state.
     */
    public List<String> getVariantsRenovation() {
        return variantsRenovation;
    }

    /**
     * Keeps the given reference as is; a null replaces the default empty list.
     */
    public void setVariantsRenovation(List<String> variantsRenovation) {
        this.variantsRenovation = variantsRenovation;
    }

    public double[] getGlobalStrategy() {
        return this.globalStrategy;
    }

    public void setGlobalStrategy(double[] globalStrategy) {
        this.globalStrategy = globalStrategy;
    }

    /**
     * Live map; edits by the caller are visible here.
     */
    public Map<PhysicsXmlKey, double[]> getProbabilitiesTypologyMap() {
        return probabilitiesTypologyMap;
    }

    public void setProbabilitiesTypologyMap(Map<PhysicsXmlKey, double[]> probabilitiesTypologyMap) {
        this.probabilitiesTypologyMap = probabilitiesTypologyMap;
    }

    public Map<String, double[]> getProbabilitiesUsagesMap() {
        return probabilitiesUsagesMap;
    }

    public void setProbabilitiesUsagesMap(Map<String, double[]> probabilitiesUsagesMap) {
        this.probabilitiesUsagesMap = probabilitiesUsagesMap;
    }

    @Override
    public String toString() {
        // Null until setName is called.
        return this.getName();
    }
}
