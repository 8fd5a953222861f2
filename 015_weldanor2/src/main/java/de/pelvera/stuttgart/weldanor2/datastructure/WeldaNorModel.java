/*
 * Holds the whole city model built from a citygml4j CityModel: buildings, vegetation, land use and
 * transportation objects that callers fill through the live list getters, plus a location, typed
 * model attributes and exclusion state. Lookups walk the buildings, then their parts. The
 * neighborhood provider is made lazily under the object's lock. The exclusion report reads each
 * part's and zone's state.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.AttributeMap;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.utility.NeighborhoodProvider;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.citygml4j.model.citygml.core.CityModel;

/** A city model: its buildings, vegetation, land use and transportation objects, location and attributes. */
public class WeldaNorModel implements Excludable {

    private final CityModel cityGmlModel;
    private final AttributeMap<ModelAttribute<?>> attributes = new AttributeMap<>();
    private final List<WeldaNorBuilding> weldaNorBuildings = new ArrayList<>();
    private final List<WeldaNorVegetation> vegetation = new ArrayList<>();
    private final List<WeldaNorLandUse> landUse = new ArrayList<>();
    private final List<WeldaNorTransportation> transportation = new ArrayList<>();
    private Location location;
    private NeighborhoodProvider neighborhoodProvider;
    private ExclusionReason exclusionReason;

    public WeldaNorModel(CityModel cityGmlModel) {
        this.cityGmlModel = cityGmlModel;
    }

    /** @return the citygml4j model this model was mapped from */
    public CityModel getCityGmlModel() {
        return cityGmlModel;
    }

    public <T> void setAttribute(ModelAttribute<T> attribute, T value) {
        attributes.put(attribute, value);
    }

    public <T> T getAttribute(ModelAttribute<T> attribute) {
        return attributes.get(attribute);
    }

    public AttributeMap<ModelAttribute<?>> getAttributes() {
        return attributes;
    }

    public String getCityName() {
        return getAttribute(ModelAttribute.CITY_NAME);
    }

    public void setCityName(String cityName) {
        setAttribute(ModelAttribute.CITY_NAME, cityName);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<WeldaNorBuilding> getWeldaNorBuildings() {
        return weldaNorBuildings;
    }

    public List<WeldaNorVegetation> getVegetation() {
        return vegetation;
    }

    public List<WeldaNorLandUse> getLandUse() {
        return landUse;
    }

    public List<WeldaNorTransportation> getTransportation() {
        return transportation;
    }

    /**
     * Counts every part of every building, excluded ones included; buildings with 2 and 3 parts
     * give 5.
     */
    public int getBuildingPartCount() {
        return weldaNorBuildings.stream().mapToInt(b -> b.getWeldaNorBuildingParts().size()).sum();
    }

    /** @return the building part with the GML id, or null */
    public WeldaNorBuildingPart getWeldaNorBuildingPartById(String gmlId) {
        // Searches all parts in list order, excluded ones too, and returns the first match. gmlId
        // must not be null, since equals is called on it; parts without a GML id never match.
        return weldaNorBuildings.stream().flatMap(b -> b.getWeldaNorBuildingParts().stream())
                .filter(p -> gmlId.equals(p.getGmlId())).findFirst().orElse(null);
    }

    /** @return the neighborhood of the building parts, made on first use */
    public synchronized NeighborhoodProvider getNeighborhoodProvider() {
        // The lock makes concurrent first calls build a single provider. It is built once, from
        // the model as it stands at that call, and this class never rebuilds it.
        if (neighborhoodProvider == null) {
            neighborhoodProvider = NeighborhoodProvider.of(this);
        }
        return neighborhoodProvider;
    }

    /** Writes one line for each excluded building part and zone, with the reason. */
    public void printBuildingsExcludedFromProcessing(PrintWriter writer) {
        for (WeldaNorBuilding building : weldaNorBuildings) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                // An excluded part gets a single line and its zones are skipped, so its reason is
                // not repeated for each zone. Zone.exclude also excludes its part, so a zone
                // excluded that way appears here as its part's line, e.g. "BLDG_1: no roof".
                if (part.isExcluded()) {
                    writer.printf("%s: %s%n", part.getGmlId(), part.getExclusionReason().getMessage());
                    continue;
                }
                for (Zone zone : part.getZones()) {
                    if (zone.isExcluded()) {
                        // Zone lines carry the part's GML id, because a zone reports that of its
                        // part.
                        writer.printf("%s: %s%n", part.getGmlId(), zone.getExclusionReason().getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void exclude(ExclusionReason reason) {
        this.exclusionReason = reason;
    }

    @Override
    public ExclusionReason getExclusionReason() {
        return exclusionReason;
    }
}
