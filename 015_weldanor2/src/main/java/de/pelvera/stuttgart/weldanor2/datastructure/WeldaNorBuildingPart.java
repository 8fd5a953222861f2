/*
 * Holds one building part of a WeldaNorBuilding: the owning building, its zones, its exclusion
 * state and a typed attribute map. The named getters and setters such as getInfiltrationRate only
 * read and write fixed keys of that map through getAttribute and setAttribute. A value set one way
 * is therefore seen the other way too.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.AttributeMap;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;

import java.util.ArrayList;
import java.util.List;

/** A building part (or the main part of a building) with its zones and attributes. */
public class WeldaNorBuildingPart extends WeldaNorObject implements Excludable {

    private final WeldaNorBuilding partOf;
    private final List<Zone> zones = new ArrayList<>();
    private final AttributeMap<BuildingPartAttribute<?>> attributes = new AttributeMap<>();
    private LOD usedLod;
    private Wgs84Coordinates location;
    private TerrainIntersectionCurve terrainIntersectionCurve;
    private ExclusionReason exclusionReason;

    /**
     * The owning building is fixed here; this constructor does not add the part to that building's
     * list.
     */
    public WeldaNorBuildingPart(WeldaNorBuilding partOf) {
        this.partOf = partOf;
    }

    public WeldaNorBuilding getPartOf() {
        return partOf;
    }

    public List<Zone> getZones() {
        return zones;
    }

    /**
     * The key's type parameter ties the value to it, so a BuildingPartAttribute<Double> takes only
     * a Double at compile time.
     */
    public <T> void setAttribute(BuildingPartAttribute<T> attribute, T value) {
        attributes.put(attribute, value);
    }

    public <T> T getAttribute(BuildingPartAttribute<T> attribute) {
        return attributes.get(attribute);
    }

    /**
     * The map itself is returned, so entries put into it become the part's attributes.
     */
    public AttributeMap<BuildingPartAttribute<?>> getAttributes() {
        return attributes;
    }

    /**
     * Replaces any earlier reason. Zone.exclude calls this only while the part is not excluded, so
     * a reason that comes through a zone never replaces an earlier one.
     */
    @Override
    public void exclude(ExclusionReason reason) {
        this.exclusionReason = reason;
    }

    @Override
    public ExclusionReason getExclusionReason() {
        return exclusionReason;
    }

    public LOD getUsedLod() {
        return usedLod;
    }

    public void setUsedLod(LOD usedLod) {
        this.usedLod = usedLod;
    }

    /** @return the WGS84 position of the part's center */
    public Wgs84Coordinates getLocation() {
        return location;
    }

    public void setLocation(Wgs84Coordinates location) {
        this.location = location;
    }

    public TerrainIntersectionCurve getTerrainIntersectionCurve() {
        return terrainIntersectionCurve;
    }

    public void setTerrainIntersectionCurve(TerrainIntersectionCurve terrainIntersectionCurve) {
        this.terrainIntersectionCurve = terrainIntersectionCurve;
    }

    public Double getThermalBridgeUValue() {
        return getAttribute(BuildingPartAttribute.THERMAL_BRIDGE_VALUE);
    }

    public void setThermalBridgeUValue(Double value) {
        setAttribute(BuildingPartAttribute.THERMAL_BRIDGE_VALUE, value);
    }

    public Double getInfiltrationRate() {
        return getAttribute(BuildingPartAttribute.INFILTRATION_RATE);
    }

    public void setInfiltrationRate(Double value) {
        setAttribute(BuildingPartAttribute.INFILTRATION_RATE, value);
    }

    public Double getIndirectlyHeatedAreaRatio() {
        return getAttribute(BuildingPartAttribute.INDIRECTLY_HEATED_AREA_RATIO);
    }

    public void setIndirectlyHeatedAreaRatio(Double value) {
        setAttribute(BuildingPartAttribute.INDIRECTLY_HEATED_AREA_RATIO, value);
    }

    /**
     * There is no setter here; the value is written through setAttribute with
     * MODULE_AREA_TO_ROOF_AREA.
     */
    public Double getModuleAreaToRoofArea() {
        return getAttribute(BuildingPartAttribute.MODULE_AREA_TO_ROOF_AREA);
    }
}
