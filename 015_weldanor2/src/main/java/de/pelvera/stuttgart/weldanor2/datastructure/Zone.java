/*
 * Models one thermal zone inside a building part: its surface list, a typed attribute map behind
 * many named getters and setters, and at most one EndUse per end-use type. Identity and exclusion
 * lean on the owning part: the GML id is the part's, excluding a zone excludes the part too, and a
 * zone reports the part's reason when it has none. Roof heights come from the ROOF surfaces,
 * measured against the zone's own geometry. End-use demands are created on first write.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.AttributeMap;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.HeatedAreaPerHouseholdDistribution;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.OccupantsDistribution;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A thermal zone of a building part: its surfaces, geometry, attributes and energy end uses.
 */
public class Zone extends WeldaNorObject implements Excludable {

    /**
     * Must not be null: getGmlId, exclude, getExclusionReason and toString all call through it.
     */
    private final WeldaNorBuildingPart partOf;
    private final List<Surface> surfaces = new ArrayList<>();
    private final AttributeMap<ZoneAttribute<?>> attributes = new AttributeMap<>();
    /**
     * EnumMap keeps one entry per EndUseType and iterates in the enum's declaration order; putting
     * a second EndUse for a type replaces the first.
     */
    private final Map<EndUseType, EndUse> endUseMap = new EnumMap<>(EndUseType.class);
    private ExclusionReason exclusionReason;

    public Zone(WeldaNorBuildingPart partOf) {
        this.partOf = partOf;
    }

    public WeldaNorBuildingPart getPartOf() {
        return partOf;
    }

    /** @return the GML id of the building part this zone belongs to */
    @Override
    public String getGmlId() {
        // Ignores the value stored by the inherited setGmlId. getUniqueId in WeldaNorObject reads
        // that stored field, not this method, so with no unique id set it does not return the
        // part's id.
        return partOf.getGmlId();
    }

    public List<Surface> getSurfaces() {
        return surfaces;
    }

    public <T> void setAttribute(ZoneAttribute<T> attribute, T value) {
        attributes.put(attribute, value);
    }

    public <T> T getAttribute(ZoneAttribute<T> attribute) {
        return attributes.get(attribute);
    }

    public AttributeMap<ZoneAttribute<?>> getAttributes() {
        return attributes;
    }

    /** Excludes this zone and, since a building part is computed as one zone, the building part too. */
    @Override
    public void exclude(ExclusionReason reason) {
        // The zone's reason is always replaced, the part's only if it has none yet. With the part
        // already excluded for "A", exclude("B") leaves the zone with "B" and the part with "A".
        // With the part not excluded, both get "B".
        this.exclusionReason = reason;
        if (!partOf.isExcluded()) {
            partOf.exclude(reason);
        }
    }

    /** @return why this zone, or the building part it belongs to, is excluded; null if it is not */
    @Override
    public ExclusionReason getExclusionReason() {
        // A zone of an excluded part therefore reports a reason even if exclude was never called
        // on the zone.
        return exclusionReason != null ? exclusionReason : partOf.getExclusionReason();
    }

    public Map<EndUseType, EndUse> getEndUseMap() {
        return endUseMap;
    }

    public EndUse getEndUse(EndUseType type) {
        return endUseMap.get(type);
    }

    public void setEndUse(EndUseType type, EndUse endUse) {
        endUseMap.put(type, endUse);
    }

    public Optional<Integer> getEnergyDemand(EndUseType type) {
        EndUse endUse = endUseMap.get(type);
        // Empty both when no EndUse exists for the type and when one exists without a demand.
        return endUse == null ? Optional.empty() : Optional.ofNullable(endUse.getEnergyDemand());
    }

    /** Sets the yearly energy demand in kWh of the end use, creating the end use if needed. */
    public void setEndUseDemand(EndUseType type, Optional<Integer> demand) {
        // computeIfAbsent creates the EndUse with its type on the first write for that type and
        // reuses it afterwards.
        EndUse endUse = endUseMap.computeIfAbsent(type, t -> {
            EndUse e = new EndUse();
            e.setType(t);
            return e;
        });
        // An empty Optional stores null but keeps the EndUse entry, so the map still lists the
        // type; the Optional itself must not be null.
        endUse.setEnergyDemand(demand.orElse(null));
    }

    /** Removes the closure surfaces, which close a geometry but are no physical boundary. */
    public void removeAllClosureSurfaces() {
        // Changes the live surface list in place, so later roof heights and any reader of
        // getSurfaces see it without CLOSURE surfaces.
        surfaces.removeIf(s -> s.getType() == SurfaceType.CLOSURE);
    }

    public double getMaxZRoof() {
        // Takes the highest z over all ROOF surfaces, measured against this zone's geometry. Roofs
        // topping out at 12.5 and 14.0 give 14.0. With no roof surface the result is NaN, not an
        // exception.
        return roofs().mapToDouble(s -> s.getMaxZ(getGeometry())).max().orElse(Double.NaN);
    }

    public double getMinZRoof() {
        // Works like getMaxZRoof but takes the lowest z. Roofs whose lowest points are 9.0 and
        // 10.5 give 9.0; with no roofs the result is NaN.
        return roofs().mapToDouble(s -> s.getMinZ(getGeometry())).min().orElse(Double.NaN);
    }

    /**
     * Returns a fresh stream on each call, so both height methods can use it; only surfaces of
     * type ROOF pass.
     */
    private java.util.stream.Stream<Surface> roofs() {
        return surfaces.stream().filter(s -> s.getType() == SurfaceType.ROOF);
    }

    public Double getCalculatedHeight() {
        return getAttribute(ZoneAttribute.CALCULATED_HEIGHT);
    }

    /**
     * Takes a primitive that is boxed on storage, so this setter cannot store null, while the
     * getter returns the boxed Double. The same holds for the other setters here that take double
     * or int.
     */
    public void setCalculatedHeight(double height) {
        setAttribute(ZoneAttribute.CALCULATED_HEIGHT, height);
    }

    public Double getEavesHeight() {
        return getAttribute(ZoneAttribute.EAVES_HEIGHT);
    }

    public void setEavesHeight(double height) {
        setAttribute(ZoneAttribute.EAVES_HEIGHT, height);
    }

    public Double getRidgeHeight() {
        return getAttribute(ZoneAttribute.RIDGE_HEIGHT);
    }

    public void setRidgeHeight(double height) {
        setAttribute(ZoneAttribute.RIDGE_HEIGHT, height);
    }

    public Double getFootprintArea() {
        return getAttribute(ZoneAttribute.FOOTPRINT_AREA);
    }

    /**
     * Takes a Double, so unlike most setters here it can store null.
     */
    public void setFootprintArea(Double area) {
        setAttribute(ZoneAttribute.FOOTPRINT_AREA, area);
    }

    public Double getGrossVolume() {
        return getAttribute(ZoneAttribute.GROSS_VOLUME);
    }

    public void setGrossVolume(double volume) {
        setAttribute(ZoneAttribute.GROSS_VOLUME, volume);
    }

    public Double getHeatedVolume() {
        return getAttribute(ZoneAttribute.HEATED_VOLUME);
    }

    public void setHeatedVolume(double volume) {
        setAttribute(ZoneAttribute.HEATED_VOLUME, volume);
    }

    public Double getSurfaceAreaToVolumeRatio() {
        return getAttribute(ZoneAttribute.SURFACE_AREA_TO_VOLUME_RATIO);
    }

    public void setSurfaceAreaToVolumeRatio(double ratio) {
        setAttribute(ZoneAttribute.SURFACE_AREA_TO_VOLUME_RATIO, ratio);
    }

    public RoofType getRoofType() {
        return getAttribute(ZoneAttribute.ROOF_TYPE);
    }

    public void setRoofType(RoofType roofType) {
        setAttribute(ZoneAttribute.ROOF_TYPE, roofType);
    }

    public Double getAverageStoreyHeight() {
        return getAttribute(ZoneAttribute.AVERAGE_STOREY_HEIGHT);
    }

    public void setAverageStoreyHeight(Double height) {
        setAttribute(ZoneAttribute.AVERAGE_STOREY_HEIGHT, height);
    }

    public ExtraRoomHeatingType getAtticHeatingType() {
        return getAttribute(ZoneAttribute.ATTIC_HEATING_TYPE);
    }

    public void setAtticHeatingType(ExtraRoomHeatingType type) {
        setAttribute(ZoneAttribute.ATTIC_HEATING_TYPE, type);
    }

    public Integer getStoreysAboveGround() {
        return getAttribute(ZoneAttribute.STOREYS_ABOVE_GROUND);
    }

    public void setStoreysAboveGround(Integer storeys) {
        setAttribute(ZoneAttribute.STOREYS_ABOVE_GROUND, storeys);
    }

    public Double getBasementCeilingHeightAboveGround() {
        return getAttribute(ZoneAttribute.BASEMENT_CEILING_HEIGHT_ABOVE_GROUND);
    }

    public void setBasementCeilingHeightAboveGround(double height) {
        setAttribute(ZoneAttribute.BASEMENT_CEILING_HEIGHT_ABOVE_GROUND, height);
    }

    public ExtraRoomHeatingType getBasementHeatingType() {
        return getAttribute(ZoneAttribute.BASEMENT_HEATING_TYPE);
    }

    public void setBasementHeatingType(ExtraRoomHeatingType type) {
        setAttribute(ZoneAttribute.BASEMENT_HEATING_TYPE, type);
    }

    public Double getHeatedArea() {
        return getAttribute(ZoneAttribute.HEATED_AREA);
    }

    public void setHeatedArea(double area) {
        setAttribute(ZoneAttribute.HEATED_AREA, area);
    }

    public Double getMeanUValue() {
        return getAttribute(ZoneAttribute.MEAN_U_VALUE);
    }

    public void setMeanUValue(double uValue) {
        setAttribute(ZoneAttribute.MEAN_U_VALUE, uValue);
    }

    public Integer getNumberOfHouseholds() {
        return getAttribute(ZoneAttribute.NUMBER_OF_HOUSEHOLDS);
    }

    public void setNumberOfHouseholds(int households) {
        setAttribute(ZoneAttribute.NUMBER_OF_HOUSEHOLDS, households);
    }

    public Integer getNumberOfOccupants() {
        return getAttribute(ZoneAttribute.NUMBER_OF_OCCUPANTS);
    }

    public void setNumberOfOccupants(int occupants) {
        setAttribute(ZoneAttribute.NUMBER_OF_OCCUPANTS, occupants);
    }

    public HeatedAreaPerHouseholdDistribution getHeatedAreaPerHouseholdDistribution() {
        return getAttribute(ZoneAttribute.HEATED_AREA_PER_HOUSEHOLD_DISTRIBUTION);
    }

    public void setAreaPerHouseholdDistribution(HeatedAreaPerHouseholdDistribution distribution) {
        setAttribute(ZoneAttribute.HEATED_AREA_PER_HOUSEHOLD_DISTRIBUTION, distribution);
    }

    public OccupantsDistribution getOccupantsDistribution() {
        return getAttribute(ZoneAttribute.OCCUPANTS_DISTRIBUTION);
    }

    public void setOccupantsDistribution(OccupantsDistribution distribution) {
        setAttribute(ZoneAttribute.OCCUPANTS_DISTRIBUTION, distribution);
    }

    /**
     * Nothing here checks the length or unit of the array; it is returned as the attribute map
     * hands it back.
     */
    public double[] getMonthlySpaceHeating() {
        return getAttribute(ZoneAttribute.MONTHLY_SPACE_HEATING);
    }

    public void setMonthlySpaceHeating(double[] values) {
        setAttribute(ZoneAttribute.MONTHLY_SPACE_HEATING, values);
    }

    public double[] getMonthlySpaceCooling() {
        return getAttribute(ZoneAttribute.MONTHLY_SPACE_COOLING);
    }

    public void setMonthlySpaceCooling(double[] values) {
        setAttribute(ZoneAttribute.MONTHLY_SPACE_COOLING, values);
    }

    public boolean isVolumeApproximated() {
        // Boolean.TRUE.equals gives true only for a stored true, so both a null from the map and a
        // stored false give false.
        return Boolean.TRUE.equals(getAttribute(ZoneAttribute.VOLUME_APPROXIMATED));
    }

    public void setVolumeApproximated(boolean approximated) {
        setAttribute(ZoneAttribute.VOLUME_APPROXIMATED, approximated);
    }

    @Override
    public String toString() {
        // Uses the part's GML id, so zones of the same part print alike.
        return "Zone [partOf=" + partOf.getGmlId() + "]";
    }
}
