/*
 * Converts citygml4j features into the WeldaNor data model: buildings with their parts, solitary
 * vegetation, plant cover, roads and land use. Each public map method gives the target a GML id,
 * either the source id or one built from InternalIdGenerator. It then picks one geometry at the
 * highest LOD allowed by the LodRange, lets a GeometryMapper build it, and calls finishGeometry
 * before storing the result. Buildings go further: each part gets attributes, a
 * terrain-intersection bounding box, boundary surfaces with openings, installations, an address
 * and exactly one zone sharing the part's geometry. With COMBINE_PARTS_TO_ONE_BUILDING all parts
 * are then merged into the main part.
 */
package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.GeometryType;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.Opening;
import de.pelvera.stuttgart.weldanor2.datastructure.OpeningType;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorLandUse;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorTransportation;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorVegetation;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.TerrainIntersectionCurve;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.VegetationAttribute;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.parsers.BuildingPartHandling;
import de.pelvera.stuttgart.weldanor2.utility.InternalIdGenerator;
import de.pelvera.stuttgart.weldanor2.utility.LodRange;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.citygml4j.geometry.BoundingBox;
import org.citygml4j.geometry.Point;
import org.citygml4j.model.citygml.building.AbstractBoundarySurface;
import org.citygml4j.model.citygml.building.AbstractBuilding;
import org.citygml4j.model.citygml.building.AbstractOpening;
import org.citygml4j.model.citygml.building.BoundarySurfaceProperty;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.building.BuildingInstallation;
import org.citygml4j.model.citygml.building.BuildingInstallationProperty;
import org.citygml4j.model.citygml.building.BuildingPartProperty;
import org.citygml4j.model.citygml.building.Door;
import org.citygml4j.model.citygml.building.OpeningProperty;
import org.citygml4j.model.citygml.core.Address;
import org.citygml4j.model.citygml.core.AddressProperty;
import org.citygml4j.model.citygml.landuse.LandUse;
import org.citygml4j.model.citygml.transportation.Road;
import org.citygml4j.model.citygml.vegetation.PlantCover;
import org.citygml4j.model.citygml.vegetation.SolitaryVegetationObject;
import org.citygml4j.model.gml.basicTypes.Code;
import org.citygml4j.model.gml.geometry.GeometryProperty;
import org.citygml4j.model.gml.geometry.aggregates.MultiCurveProperty;
import org.citygml4j.model.xal.AddressDetails;
import org.citygml4j.model.xal.LocalityName;
import org.citygml4j.model.xal.PostalCodeNumber;
import org.citygml4j.model.xal.ThoroughfareName;
import org.citygml4j.model.xal.ThoroughfareNumber;
import org.citygml4j.util.walker.XALWalker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All methods are static and write only into the target objects passed to them; generated ids come
 * from InternalIdGenerator.
 */
public class FeatureMapper {

    /**
     * Log template used by finishGeometry; the {} placeholder receives the part's GML id when a
     * mapped geometry has no polygons and is dropped.
     */
    private static final String IGNORING_EMPTY_GEOMETRY = "Ignoring empty geometry in {}";
    private static final Logger logger = LoggerFactory.getLogger(FeatureMapper.class);

    private FeatureMapper() {
    }

    /**
     * Maps one CityGML Building into b. The main part is built from the Building itself and
     * appended to b's part list before any sub part, and each set consistsOfBuildingPart entry
     * then becomes another part. The combine branch reads the main part at index 0 and removes
     * indexes 1 and up, so the list is expected to be empty on entry. With any other
     * BuildingPartHandling value the parts stay separate, each with its own geometry and zone.
     */
    public static void mapBuilding(WeldaNorBuilding b, Building cityGmlBuilding, LodRange range, double epsilon,
                                   BuildingPartHandling partHandling) {
        WeldaNorBuildingPart mainPart = new WeldaNorBuildingPart(b);
        List<WeldaNorBuildingPart> partList = b.getWeldaNorBuildingParts();
        partList.add(mainPart);

        // The Building is passed both as the enclosing building and as the part to map; for sub
        // parts only the second argument changes, so the Energy ADE mapping always also sees the
        // enclosing Building.
        mapBuildingPart(mainPart, cityGmlBuilding, cityGmlBuilding, range, epsilon);

        // The building takes the main part's id, which is the source id or, when none is set, a
        // generated one.
        b.setGmlId(mainPart.getGmlId());

        if (cityGmlBuilding.isSetConsistsOfBuildingPart()) {
            for (BuildingPartProperty bpProp : cityGmlBuilding.getConsistsOfBuildingPart()) {
                if (bpProp.isSetBuildingPart()) {
                    WeldaNorBuildingPart bp = new WeldaNorBuildingPart(b);
                    // Copying before mapping lets the sub part inherit the main part's values, and
                    // mapBuildingPart then overwrites only those its own source sets; createZones
                    // inside it already sees the inherited roof type and storey height. Example: a
                    // main roof type GABLED stays on a sub part without roofType but is replaced
                    // when the sub part carries its own code.
                    copyAttributes(mainPart, bp);
                    mapBuildingPart(bp, cityGmlBuilding, bpProp.getBuildingPart(), range, epsilon);
                    partList.add(bp);
                }
            }
        }

        if (partHandling == BuildingPartHandling.COMBINE_PARTS_TO_ONE_BUILDING) {
            Geometry combinedGeometry = new Geometry();
            combinedGeometry.setParent(mainPart);

            // init geometry
            Geometry mainGeometry = mainPart.getGeometry();
            // The main geometry is null when no geometry of the main building was in range or its
            // polygons were empty; LOD and type then stay unset here, and mergeBuildingParts takes
            // them from the first part that has a geometry.
            if (mainGeometry != null) {
                combinedGeometry.setLod(mainGeometry.getLod());
                combinedGeometry.setType(mainGeometry.getType());
            }

            // The loop starts with the main part itself, so its vertices and polygons are copied
            // into the combined tables too; a vertex id or polygon internal id shared by two parts
            // aborts the whole call with an IllegalStateException.
            for (WeldaNorBuildingPart part : partList) {
                // combine geometries
                mergeBuildingParts(combinedGeometry, part);
            }

            // combine zones & their surfaces
            Zone mainZone = mainPart.getZones().get(0);
            // Each part made here has exactly one zone, since mapBuildingPart calls createZones on
            // both of its paths, so get(0) is that zone; starting at 1 skips the main zone, which
            // receives the sub parts' surfaces.
            for (int i = 1; i < partList.size(); i++) {
                WeldaNorBuildingPart part = partList.get(i);
                mainZone.getSurfaces().addAll(part.getZones().get(0).getSurfaces());
            }
            // update the parent zone of the surfaces
            for (Surface s : mainZone.getSurfaces()) {
                // Surfaces moved from sub zones still point at their old zone, so every surface of
                // the main zone is re-pointed; the sub zones are discarded with their parts just
                // below.
                s.setPartOf(mainZone);
            }

            // cleanup SubParts
            partList.subList(1, partList.size()).clear();

            // Set Geometry on mainPart & zone
            mainPart.setGeometry(combinedGeometry);
            // Part and zone share the same combined Geometry object, replacing the main part's own
            // geometry.
            mainZone.setGeometry(combinedGeometry);
        }
    }

    /**
     * Moves one part's geometry into the combined one by putting its Vertex and Polygon objects
     * into the combined tables, keyed by vertex id and polygon internal id; the objects are
     * shared, not copied. LOD and type are set only while still unset, so the first geometry that
     * has them wins. Example: a main part without geometry, then a LOD2 SOLID part, then a LOD1
     * part yields LOD2 SOLID, though the LOD1 polygons are merged as well.
     */
    private static void mergeBuildingParts(Geometry combinedGeometry, WeldaNorBuildingPart part) {
        if (part == null) {
            return; // nothing to merge
        }
        Geometry nonMainGeometry = part.getGeometry();
        // A part whose geometry was dropped as empty, or never found in range, contributes
        // nothing.
        if (nonMainGeometry == null) {
            return; // nothing to merge
        }
        // Merge vertices and polygons to copy to new geometry
        for (Vertex nonMainVertex : nonMainGeometry.getVertexTable().values()) {
            // put has already replaced the earlier entry when a duplicate is detected, so the
            // combined table is left changed when the exception is thrown.
            Vertex oldValue = combinedGeometry.getVertexTable().put(nonMainVertex.getVertexId(), nonMainVertex);
            if (oldValue != null) {
                throw new IllegalStateException(
                        "Merging failed as Vertex already exists:\nold vertex: " + oldValue + ", new value: "
                                + nonMainVertex);
            }
        }
        for (Polygon nonMainPoly : nonMainGeometry.getPolygonTable().values()) {
            Polygon oldValue = combinedGeometry.getPolygonTable().put(nonMainPoly.getInternalId(), nonMainPoly);
            if (oldValue != null) {
                throw new IllegalStateException(
                        "Merging failed as Polygon already exists:\nold polygon: " + oldValue + ", new polygon: "
                                + nonMainPoly);
            }
        }
        // if the geometry type was not yet set on new Geometry we set it to that of the nonMain geometry
        if (combinedGeometry.getLod() == null) {
            // Only reached when neither the main geometry nor any earlier part has set a LOD.
            combinedGeometry.setLod(nonMainGeometry.getLod());
            combinedGeometry.setType(nonMainGeometry.getType());
        }
    }

    /**
     * Copies thirteen attributes from the main part to a sub part: function, type, usage, heights,
     * roof type, physics variant, construction and refurbishment years, and the four address
     * fields. Storey counts are not among them, so a sub part has those only when its own source
     * sets them.
     */
    private static void copyAttributes(WeldaNorBuildingPart mainPart, WeldaNorBuildingPart subPart) {
        copyAttribute(mainPart, subPart, BuildingPartAttribute.AVERAGE_STOREY_HEIGHT);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.BUILDING_FUNCTION);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.BUILDING_TYPE);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.BUILDING_USAGE);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.MEASURED_HEIGHT);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.PHYSICS_VARIANT);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.ROOF_TYPE);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.YEAR_OF_CONSTRUCTION);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.YEAR_OF_REFURBISHMENT);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.PLZ);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.STREET);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.NUMBER);
        copyAttribute(mainPart, subPart, BuildingPartAttribute.CITY);
    }

    /**
     * The type parameter ties the attribute key to its value type, so the value read from the main
     * part can be set on the sub part without a cast; whatever getAttribute returns is set as is.
     */
    private static <T> void copyAttribute(WeldaNorBuildingPart mainPart, WeldaNorBuildingPart subPart,
                                          BuildingPartAttribute<T> attribute) {
        subPart.setAttribute(attribute, mainPart.getAttribute(attribute));
    }

    /**
     * Maps a solitary vegetation object: id first, then geometry, then the four attributes. When
     * no geometry is in range the method returns early, leaving veg with its id but with neither
     * geometry nor attributes.
     */
    public static void mapVegetation(WeldaNorVegetation veg, SolitaryVegetationObject solitaryVegetationObject,
                                     LodRange range, double epsilon) {
        if (solitaryVegetationObject.isSetId()) {
            veg.setGmlId(solitaryVegetationObject.getId());
        } else {
            // Source objects without an id get a prefixed number from InternalIdGenerator; plant
            // covers below use the same prefix and generator call.
            veg.setGmlId("generated_vegetation_id_" + InternalIdGenerator.generateVegetationId());
        }

        GeometryMapper geometryMapper = mapGeometry(solitaryVegetationObject, range, epsilon);
        if (geometryMapper == null) {
            // STOP vegetation object without geometry can't be used.
            return;
        }
        // The mapper is finished before its geometry is read, as on every mapping path in this
        // class; unlike building parts, an empty result is stored here rather than dropped.
        geometryMapper.finishGeometry();
        veg.setGeometry(geometryMapper.getGeometry());

        // Each attribute is set only when present and stores the plain value alone, so units and
        // code spaces are not kept.
        if (solitaryVegetationObject.getTrunkDiameter() != null) {
            veg.setAttribute(VegetationAttribute.TRUNK_DIAMETER, solitaryVegetationObject.getTrunkDiameter()
                    .getValue());
        }
        if (solitaryVegetationObject.getCrownDiameter() != null) {
            veg.setAttribute(VegetationAttribute.CROWN_DIAMETER, solitaryVegetationObject.getCrownDiameter()
                    .getValue());
        }
        if (solitaryVegetationObject.getHeight() != null) {
            veg.setAttribute(VegetationAttribute.HEIGHT, solitaryVegetationObject.getHeight().getValue());
        }
        if (solitaryVegetationObject.getSpecies() != null) {
            veg.setAttribute(VegetationAttribute.SPECIES, solitaryVegetationObject.getSpecies().getValue());
        }
    }

    /**
     * Maps a road the same way as vegetation: GML id from the source or generated, then the
     * highest in-range multisurface; a road with none keeps its id and no geometry.
     */
    public static void mapRoad(WeldaNorTransportation trans, Road road, LodRange range, double epsilon) {
        if (road.isSetId()) {
            trans.setGmlId(road.getId());
        } else {
            trans.setGmlId("generated_transportation_id_" + InternalIdGenerator.generateTransportationId());
        }

        GeometryMapper geometryMapper = mapGeometry(road, range, epsilon);
        if (geometryMapper == null) {
            // STOP road object without geometry can't be used.
            return;
        }
        geometryMapper.finishGeometry();
        trans.setGeometry(geometryMapper.getGeometry());
    }

    /**
     * Tries LOD4 down to LOD1 and returns the first level that is both set on the road and inside
     * range, with the mapper already filled; LOD0 is never considered, and null means nothing
     * matched. Example: a road with LOD2 and LOD3 surfaces and a range covering only LOD1 and LOD2
     * yields a LOD2 mapper.
     */
    private static GeometryMapper mapGeometry(Road road, LodRange range, double epsilon) {
        if (road.isSetLod4MultiSurface() && LOD.LOD_4.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_4, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(road.getLod4MultiSurface());
            return mapper;
        }
        if (road.isSetLod3MultiSurface() && LOD.LOD_3.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_3, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(road.getLod3MultiSurface());
            return mapper;
        }
        if (road.isSetLod2MultiSurface() && LOD.LOD_2.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_2, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(road.getLod2MultiSurface());
            return mapper;
        }
        if (road.isSetLod1MultiSurface() && LOD.LOD_1.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_1, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(road.getLod1MultiSurface());
            return mapper;
        }
        return null;
    }

    /**
     * Same LOD4-to-LOD1 search over the generic LOD geometries of a solitary vegetation object;
     * the mapper is created with type MULTISURFACE whatever geometry kind the source holds.
     */
    private static GeometryMapper mapGeometry(SolitaryVegetationObject svo, LodRange range, double epsilon) {
        if (svo.isSetLod4Geometry() && LOD.LOD_4.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_4, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(svo.getLod4Geometry());
            return mapper;
        }
        if (svo.isSetLod3Geometry() && LOD.LOD_3.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_3, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(svo.getLod3Geometry());
            return mapper;
        }
        if (svo.isSetLod2Geometry() && LOD.LOD_2.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_2, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(svo.getLod2Geometry());
            return mapper;
        }
        if (svo.isSetLod1Geometry() && LOD.LOD_1.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_1, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(svo.getLod1Geometry());
            return mapper;
        }
        return null;
    }

    /**
     * Maps a plant cover by id and highest in-range multisurface only; no plant cover attributes
     * are read.
     */
    public static void mapVegetation(WeldaNorVegetation veg, PlantCover plantCover, LodRange range, double epsilon) {
        if (plantCover.isSetId()) {
            veg.setGmlId(plantCover.getId());
        } else {
            veg.setGmlId("generated_vegetation_id_" + InternalIdGenerator.generateVegetationId());
        }

        GeometryMapper geometryMapper = mapGeometry(plantCover, range, epsilon);
        if (geometryMapper == null) {
            // STOP Vegetation without geometry isn't useful
            return;
        }
        geometryMapper.finishGeometry();
        veg.setGeometry(geometryMapper.getGeometry());
    }

    /**
     * LOD4-to-LOD1 search over the plant cover's multisurfaces, returning a filled mapper or null
     * when no set level is in range.
     */
    private static GeometryMapper mapGeometry(PlantCover pc, LodRange range, double epsilon) {
        if (pc.isSetLod4MultiSurface() && LOD.LOD_4.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_4, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(pc.getLod4MultiSurface());
            return mapper;
        }
        if (pc.isSetLod3MultiSurface() && LOD.LOD_3.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_3, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(pc.getLod3MultiSurface());
            return mapper;
        }
        if (pc.isSetLod2MultiSurface() && LOD.LOD_2.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_2, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(pc.getLod2MultiSurface());
            return mapper;
        }
        if (pc.isSetLod1MultiSurface() && LOD.LOD_1.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_1, GeometryType.MULTISURFACE, epsilon);
            mapper.mapVegetationGeometry(pc.getLod1MultiSurface());
            return mapper;
        }
        return null;
    }

    /**
     * Maps land use by id and the highest in-range multisurface; without one, l keeps only its id.
     */
    public static void mapLand(WeldaNorLandUse l, LandUse landUse, LodRange range, double epsilon) {
        if (landUse.isSetId()) {
            l.setGmlId(landUse.getId());
        } else {
            l.setGmlId("generated_land_id_" + InternalIdGenerator.generateLandId());
        }

        GeometryMapper geometryMapper = mapGeometry(landUse, range, epsilon);
        if (geometryMapper == null) {
            // STOP no useable geometry found
            return;
        }
        geometryMapper.finishGeometry();

        l.setGeometry(geometryMapper.getGeometry());
    }

    /**
     * Unlike the road and vegetation searches, this one reaches down to LOD0 and fills the mapper
     * through mapLandUseGeometry. Example: land use with only a LOD0 surface yields a LOD0 mapper
     * when the range includes LOD0, and null when it does not.
     */
    private static GeometryMapper mapGeometry(LandUse landUse, LodRange range, double epsilon) {
        if (landUse.isSetLod4MultiSurface() && LOD.LOD_4.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_4, GeometryType.MULTISURFACE, epsilon);
            mapper.mapLandUseGeometry(landUse.getLod4MultiSurface());
            return mapper;
        }
        if (landUse.isSetLod3MultiSurface() && LOD.LOD_3.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_3, GeometryType.MULTISURFACE, epsilon);
            mapper.mapLandUseGeometry(landUse.getLod3MultiSurface());
            return mapper;
        }
        if (landUse.isSetLod2MultiSurface() && LOD.LOD_2.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_2, GeometryType.MULTISURFACE, epsilon);
            mapper.mapLandUseGeometry(landUse.getLod2MultiSurface());
            return mapper;
        }
        if (landUse.isSetLod1MultiSurface() && LOD.LOD_1.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_1, GeometryType.MULTISURFACE, epsilon);
            mapper.mapLandUseGeometry(landUse.getLod1MultiSurface());
            return mapper;
        }
        if (landUse.isSetLod0MultiSurface() && LOD.LOD_0.isInRange(range)) {
            GeometryMapper mapper = new GeometryMapper(LOD.LOD_0, GeometryType.MULTISURFACE, epsilon);
            mapper.mapLandUseGeometry(landUse.getLod0MultiSurface());
            return mapper;
        }
        return null;
    }

    /**
     * Finishes a building part's mapper and stores the geometry only when it holds at least one
     * polygon. Otherwise the part's geometry stays as it was, so createZones later builds a zone
     * without geometry or surfaces and the combine step skips the part.
     */
    private static void finishGeometry(WeldaNorBuildingPart sco, GeometryMapper geometryMapper) {
        geometryMapper.finishGeometry();
        Geometry geom = geometryMapper.getGeometry();
        if (geom.getPolygonTable().isEmpty()) {
            logger.debug(IGNORING_EMPTY_GEOMETRY, sco.getGmlId());
        } else {
            sco.setGeometry(geom);
        }
    }

    /**
     * Fills one part from a Building or BuildingPart. The id comes first because the debug
     * messages use it. Attributes precede createZones because the zone copies roof type and storey
     * values from the part, and geometry is finished before createZones because the zone shares it
     * and collects its surfaces. The Energy ADE attributes and the address are mapped after the
     * zone exists, so values they set on the part are not copied into the zone.
     */
    private static void mapBuildingPart(WeldaNorBuildingPart bp, Building mainBuilding,
                                        AbstractBuilding cityGmlBuilding, LodRange range, double epsilon) {
        if (cityGmlBuilding.isSetId()) {
            bp.setGmlId(cityGmlBuilding.getId());
        } else {
            bp.setGmlId("generatedBuildingId_" + InternalIdGenerator.generateBuildingId());
        }

        mapFunction(bp, cityGmlBuilding);
        mapUsage(bp, cityGmlBuilding);
        mapYearOfConstruction(bp, cityGmlBuilding);
        mapRoofType(bp, cityGmlBuilding);
        mapMeasuredHeight(bp, cityGmlBuilding);
        mapStoreysAboveGround(bp, cityGmlBuilding);
        mapStoreysBelowGround(bp, cityGmlBuilding);

        // With no geometry in range the part still gets its single zone, but the terrain curve,
        // used LOD, Energy ADE attributes and address are all skipped.
        GeometryMapper mapper = findHighestLodInRange(cityGmlBuilding, range, epsilon);
        if (mapper == null) {
            createZones(bp);
            logger.debug("Found Building {} with no geometry in lod range", bp.getGmlId());
            return;
        }
        // The curve is read for the same LOD as the chosen geometry; LOD0 and LOD1 give null.
        TerrainIntersectionCurve curve = mapTerrainIntersectionCurveForLod(cityGmlBuilding, mapper.getLod());
        bp.setTerrainIntersectionCurve(curve);

        // All three steps feed the same mapper at its LOD: the building's own solid or
        // multisurface, each boundary surface with its openings, then the outer installations with
        // their surfaces.
        mapBuildingGeometries(cityGmlBuilding, mapper);
        mapBoundarySurfaces(cityGmlBuilding, mapper);
        mapBuildingInstallations(cityGmlBuilding, mapper);

        finishGeometry(bp, mapper);
        // Set even when finishGeometry dropped an empty geometry, so a part may report a LOD yet
        // have no geometry.
        bp.setUsedLod(mapper.getLod());

        createZones(bp);

        // Receives both the enclosing Building and this part; the attribute matching itself lives
        // in AttributeSynonyms.
        AttributeSynonyms.mapBuildingEnergyADEAttributes(bp, mainBuilding, cityGmlBuilding);

        parseAddress(bp, cityGmlBuilding);
    }

    /**
     * Walks every xAL address of the part with an XALWalker and writes city, street, house number
     * and postal code as they are visited. A later visit overwrites an earlier one, so with
     * several addresses or repeated elements the last value visited wins. For a sub part, any
     * element found replaces the value copied from the main part.
     */
    private static void parseAddress(WeldaNorBuildingPart bp, AbstractBuilding cityGmlBuilding) {
        List<AddressProperty> addresses = cityGmlBuilding.getAddress();
        if (addresses.isEmpty()) {
            return;
        }
        for (AddressProperty prop : addresses) {
            Address address = prop.getObject();
            // Skips properties whose address, xAL wrapper or xAL object is absent, so the walker
            // is never started on null.
            if (address == null || address.getXalAddress() == null || address.getXalAddress().getObject() == null) {
                continue;
            }
            AddressDetails xalAddress = address.getXalAddress().getObject();
            xalAddress.accept(new XALWalker() {
                @Override
                public void visit(LocalityName localityName) {
                    bp.setAttribute(BuildingPartAttribute.CITY, localityName.getContent());
                }

                @Override
                public void visit(ThoroughfareName thoroughfareName) {
                    bp.setAttribute(BuildingPartAttribute.STREET, thoroughfareName.getContent());
                }

                @Override
                public void visit(ThoroughfareNumber thoroughfareNumber) {
                    bp.setAttribute(BuildingPartAttribute.NUMBER, thoroughfareNumber.getContent());
                }

                @Override
                public void visit(PostalCodeNumber postalCodeNumber) {
                    bp.setAttribute(BuildingPartAttribute.PLZ, postalCodeNumber.getContent());
                }
            });
        }
    }

    /**
     * Only LOD2 to LOD4 have terrain intersection curves here; LOD0 and LOD1 return null, and the
     * default throws for any other LOD constant.
     */
    private static TerrainIntersectionCurve mapTerrainIntersectionCurveForLod(AbstractBuilding cityGmlBuilding,
                                                                              LOD lod) {
        switch (lod) {
            case LOD_4:
                return parseTerrainIntersectionCurve(cityGmlBuilding.getLod4TerrainIntersection());
            case LOD_3:
                return parseTerrainIntersectionCurve(cityGmlBuilding.getLod3TerrainIntersection());
            case LOD_2:
                return parseTerrainIntersectionCurve(cityGmlBuilding.getLod2TerrainIntersection());
            case LOD_0:
            case LOD_1:
                return null;
            default:
                throw new IllegalArgumentException("Unknown lod: " + lod);
        }
    }

    /**
     * Keeps only the axis-aligned bounding box of the curve, not its line work. Example: curve
     * points (0,0,10), (8,0,10) and (8,5,12) give lower corner (0,0,10) and upper corner (8,5,12).
     * A missing property or multicurve yields null.
     */
    private static TerrainIntersectionCurve parseTerrainIntersectionCurve(MultiCurveProperty gmlTic) {
        if (gmlTic == null || gmlTic.getMultiCurve() == null) {
            return null;
        }
        BoundingBox gmlBox = gmlTic.getMultiCurve().calcBoundingBox();
        Point gmlLowerCorner = gmlBox.getLowerCorner();
        Vector3d lowerCorner = new Vector3d(gmlLowerCorner.getX(), gmlLowerCorner.getY(), gmlLowerCorner.getZ());
        Point gmlUpperCorner = gmlBox.getUpperCorner();
        Vector3d upperCorner = new Vector3d(gmlUpperCorner.getX(), gmlUpperCorner.getY(), gmlUpperCorner.getZ());
        de.pelvera.stuttgart.weldanor2.utility.BoundingBox box =
                de.pelvera.stuttgart.weldanor2.utility.BoundingBox.of(lowerCorner, upperCorner);
        return new TerrainIntersectionCurve(box);
    }

    /**
     * Creates the part's one zone and copies roof type, average storey height and storeys above
     * ground into it; when the part has geometry, the zone shares that same Geometry object.
     */
    private static void createZones(WeldaNorBuildingPart bp) {
        // init zone, set attributes
        Zone zone = new Zone(bp);
        bp.getZones().add(zone);
        zone.setRoofType(bp.getAttribute(BuildingPartAttribute.ROOF_TYPE));
        zone.setAverageStoreyHeight(bp.getAttribute(BuildingPartAttribute.AVERAGE_STOREY_HEIGHT));
        zone.setStoreysAboveGround(bp.getAttribute(BuildingPartAttribute.STOREYS_ABOVE_GROUND));

        Geometry geom = bp.getGeometry();
        if (geom == null) {
            return; // no geom no surface
        }
        // share geometry with the zone
        zone.setGeometry(geom);

        //add surfaces
        Set<Surface> surfaces = new HashSet<>();
        // Surfaces are found only through their polygons' getPartOf, so a boundary surface that
        // owns no polygon, for example one without geometry at the chosen LOD, never reaches the
        // zone; polygons without an owner are skipped.
        for (Polygon p : geom.getPolygonTable().values()) {
            Surface surface = p.getPartOf();
            if (surface == null) {
                continue;
            }
            // The set keeps each surface once even though many of its polygons point at it;
            // setPartOf replaces the null parent the surface was created with.
            surfaces.add(surface);
            surface.setPartOf(zone);
        }
        zone.getSurfaces().addAll(surfaces);
    }

    /**
     * Maps the building's own geometry at the mapper's LOD, reading the solid or the multisurface
     * according to the type chosen by findHighestLodInRange. LOD0 has no solid, so both footprint
     * and roof edge are passed in.
     */
    private static void mapBuildingGeometries(AbstractBuilding cityGmlBuilding, GeometryMapper mapper) {
        switch (mapper.getLod()) {
            case LOD_4:
                if (mapper.getType() == GeometryType.SOLID) {
                    mapper.mapBuildingGeometry(cityGmlBuilding.getLod4Solid());
                } else {
                    mapper.mapBuildingGeometry(cityGmlBuilding.getLod4MultiSurface());
                }
                break;
            case LOD_3:
                if (mapper.getType() == GeometryType.SOLID) {
                    mapper.mapBuildingGeometry(cityGmlBuilding.getLod3Solid());
                } else {
                    mapper.mapBuildingGeometry(cityGmlBuilding.getLod3MultiSurface());
                }
                break;
            case LOD_2:
                if (mapper.getType() == GeometryType.SOLID) {
                    mapper.mapBuildingGeometry(cityGmlBuilding.getLod2Solid());
                } else {
                    mapper.mapBuildingGeometry(cityGmlBuilding.getLod2MultiSurface());
                }
                break;
            case LOD_1:
                if (mapper.getType() == GeometryType.SOLID) {
                    mapper.mapBuildingGeometry(cityGmlBuilding.getLod1Solid());
                } else {
                    mapper.mapBuildingGeometry(cityGmlBuilding.getLod1MultiSurface());
                }
                break;
            case LOD_0:
                mapper.mapBuildingGeometry(cityGmlBuilding.getLod0FootPrint());
                mapper.mapBuildingGeometry(cityGmlBuilding.getLod0RoofEdge());
                break;
        }
    }

    /**
     * Chooses LOD and type without mapping anything. Each building search step acts only while no
     * configuration is set, so the first hit from LOD4 down wins, and at each LOD a solid beats a
     * multisurface. Boundary surfaces are checked afterwards and may replace the choice with a
     * multisurface at LOD2 to LOD4. Example: a building with only a LOD1 solid and a wall with a
     * LOD2 multisurface, range covering LOD1 and LOD2, first gets LOD1 SOLID, then LOD2
     * MULTISURFACE once LOD_2.isHigherThan(LOD_1) holds.
     */
    private static GeometryMapper findHighestLodInRange(AbstractBuilding cityGmlBuilding, LodRange range,
                                                        double epsilon) {
        // Search from highest to lowest since we only need one
        GeometryConfiguration config;
        config = searchForLod4Geometry(cityGmlBuilding, range);
        config = searchForLod3Geometry(cityGmlBuilding, range, config);
        config = searchForLod2Geometry(cityGmlBuilding, range, config);
        config = searchForLod1Geometry(cityGmlBuilding, range, config);
        config = searchForLod0Geometry(cityGmlBuilding, range, config);

        // Check boundary surface geoms
        if (cityGmlBuilding.isSetBoundedBySurface()) {
            for (BoundarySurfaceProperty bsp : cityGmlBuilding.getBoundedBySurface()) {
                config = searchForBoundarySurfaceGeometries(range, config, bsp);
            }
        }

        if (config == null) {
            return null;
        }
        // The mapper starts empty; mapBuildingPart fills it afterwards from the building, its
        // surfaces and its installations.
        return new GeometryMapper(config.getLod(), config.getType(), epsilon);
    }

    /**
     * Checks LOD4, LOD3, then LOD2 of one boundary surface; each replaces config only when it is
     * in range and config is null or below it per isHigherThan, so the highest qualifying level of
     * this surface is kept and an equal or higher earlier choice is not lowered.
     */
    private static GeometryConfiguration searchForBoundarySurfaceGeometries(LodRange range,
                                                                            GeometryConfiguration config,
                                                                            BoundarySurfaceProperty bsp) {
        if (bsp.isSetBoundarySurface()) {
            AbstractBoundarySurface bs = bsp.getBoundarySurface();
            if (bs.isSetLod4MultiSurface() && LOD.LOD_4.isInRange(range) && (config == null || LOD.LOD_4
                    .isHigherThan(config.getLod()))) {
                config = new GeometryConfiguration(LOD.LOD_4, GeometryType.MULTISURFACE);
            }
            if (bs.isSetLod3MultiSurface() && LOD.LOD_3.isInRange(range) && (config == null || LOD.LOD_3
                    .isHigherThan(config.getLod()))) {
                config = new GeometryConfiguration(LOD.LOD_3, GeometryType.MULTISURFACE);
            }
            if (bs.isSetLod2MultiSurface() && LOD.LOD_2.isInRange(range) && (config == null || LOD.LOD_2
                    .isHigherThan(config.getLod()))) {
                config = new GeometryConfiguration(LOD.LOD_2, GeometryType.MULTISURFACE);
            }
        }
        return config;
    }

    /**
     * Last building-level fallback: used only when nothing higher was found, with either a
     * footprint or a roof edge enough to select it, always as MULTISURFACE.
     */
    private static GeometryConfiguration searchForLod0Geometry(AbstractBuilding cityGmlBuilding,
                                                               LodRange range, GeometryConfiguration config) {
        if (config == null && LOD.LOD_0.isInRange(range) && (cityGmlBuilding.isSetLod0FootPrint() ||
                cityGmlBuilding.isSetLod0RoofEdge())) {
            config = new GeometryConfiguration(LOD.LOD_0, GeometryType.MULTISURFACE);
        }
        return config;
    }

    /**
     * Acts only when no higher LOD was found; at LOD1 a solid is preferred and a set multisurface
     * is the fallback.
     */
    private static GeometryConfiguration searchForLod1Geometry(AbstractBuilding cityGmlBuilding, LodRange range,
                                                               GeometryConfiguration config) {
        if (config == null && LOD.LOD_1.isInRange(range)) {
            if (cityGmlBuilding.isSetLod1Solid()) {
                config = new GeometryConfiguration(LOD.LOD_1, GeometryType.SOLID);
            } else if (cityGmlBuilding.isSetLod1MultiSurface()) {
                config = new GeometryConfiguration(LOD.LOD_1, GeometryType.MULTISURFACE);
            }
        }
        return config;
    }

    /**
     * Same rule at LOD2: skipped once a configuration exists, solid before multisurface.
     */
    private static GeometryConfiguration searchForLod2Geometry(AbstractBuilding cityGmlBuilding, LodRange range,
                                                               GeometryConfiguration config) {
        if (config == null && LOD.LOD_2.isInRange(range)) {
            if (cityGmlBuilding.isSetLod2Solid()) {
                config = new GeometryConfiguration(LOD.LOD_2, GeometryType.SOLID);
            } else if (cityGmlBuilding.isSetLod2MultiSurface()) {
                config = new GeometryConfiguration(LOD.LOD_2, GeometryType.MULTISURFACE);
            }
        }
        return config;
    }

    /**
     * Same rule at LOD3: skipped once LOD4 was found, solid before multisurface.
     */
    private static GeometryConfiguration searchForLod3Geometry(AbstractBuilding cityGmlBuilding, LodRange range,
                                                               GeometryConfiguration config) {
        if (config == null && LOD.LOD_3.isInRange(range)) {
            if (cityGmlBuilding.isSetLod3Solid()) {
                config = new GeometryConfiguration(LOD.LOD_3, GeometryType.SOLID);
            } else if (cityGmlBuilding.isSetLod3MultiSurface()) {
                config = new GeometryConfiguration(LOD.LOD_3, GeometryType.MULTISURFACE);
            }
        }
        return config;
    }

    /**
     * Start of the chain, so there is no earlier configuration to respect; returns null when LOD4
     * is out of range or the building has neither a LOD4 solid nor a LOD4 multisurface.
     */
    private static GeometryConfiguration searchForLod4Geometry(AbstractBuilding cityGmlBuilding, LodRange range) {
        GeometryConfiguration config = null;
        if (LOD.LOD_4.isInRange(range)) {
            if (cityGmlBuilding.isSetLod4Solid()) {
                config = new GeometryConfiguration(LOD.LOD_4, GeometryType.SOLID);
            } else if (cityGmlBuilding.isSetLod4MultiSurface()) {
                config = new GeometryConfiguration(LOD.LOD_4, GeometryType.MULTISURFACE);
            }
        }
        return config;
    }

    /**
     * Maps every set boundary surface of the building into the mapper. Each Surface starts with a
     * null parent and is kept only through the polygons mapped for it; createZones later finds it
     * and sets its zone. The mapper passed in is returned.
     */
    private static GeometryMapper mapBoundarySurfaces(AbstractBuilding cityGmlBuilding, GeometryMapper
            geometryMapper) {
        if (cityGmlBuilding.isSetBoundedBySurface()) {
            for (BoundarySurfaceProperty bsp : cityGmlBuilding.getBoundedBySurface()) {
                if (bsp.isSetBoundarySurface()) {
                    Surface s = new Surface(null);
                    mapBoundarySurface(s, bsp.getBoundarySurface(), geometryMapper);
                }
            }
        }
        return geometryMapper;
    }

    /**
     * Maps each outer installation; a property without an installation object is passed on and
     * ignored by mapBuildingInstallation.
     */
    private static void mapBuildingInstallations(AbstractBuilding cityGmlBuilding, GeometryMapper geometryMapper) {
        if (cityGmlBuilding.isSetOuterBuildingInstallation()) {
            for (BuildingInstallationProperty bip : cityGmlBuilding.getOuterBuildingInstallation()) {
                mapBuildingInstallation(bip.getBuildingInstallation(), geometryMapper);
            }
        }
    }

    /**
     * Order: id, surface type from the CityGML class, polygons at the mapper's LOD mapped with
     * this surface passed along, openings, then surface attributes through AttributeSynonyms.
     */
    private static void mapBoundarySurface(Surface bs, AbstractBoundarySurface gmlSurface,
                                           GeometryMapper geometryMapper) {
        if (gmlSurface.isSetId()) {
            bs.setGmlId(gmlSurface.getId());
        } else {
            bs.setGmlId("generated_surface_id_" + InternalIdGenerator.generateBoundarySurfaceId());
        }
        bs.setType(mapBoundarySurfaceType(gmlSurface));
        mapGeometry(bs, gmlSurface, geometryMapper);
        mapOpenings(gmlSurface.getOpening(), geometryMapper, bs);
        AttributeSynonyms.mapSurfaceAttributes(bs, gmlSurface);
    }

    /**
     * Adds one Opening per set opening property to the surface, as DOOR for a Door and WINDOW for
     * any other opening type. The opening is added whatever the LOD, but its geometry is mapped
     * only at LOD3 or LOD4, so at LOD2 a surface lists openings that have no geometry.
     */
    private static void mapOpenings(List<OpeningProperty> opening, GeometryMapper geometryMapper, Surface bs) {
        for (OpeningProperty op : opening) {
            if (op.isSetOpening()) {
                AbstractOpening ao = op.getOpening();
                Opening o = new Opening();
                if (ao instanceof Door) {
                    o.setType(OpeningType.DOOR);
                } else {
                    o.setType(OpeningType.WINDOW);
                }

                bs.getOpenings().add(o);
                // only the opening geometry of the current lod (3 or 4) is mapped
                if (geometryMapper.getLod() == LOD.LOD_4) {
                    geometryMapper.mapOpeningGeometry(ao.getLod4MultiSurface(), o);
                } else if (geometryMapper.getLod() == LOD.LOD_3) {
                    geometryMapper.mapOpeningGeometry(ao.getLod3MultiSurface(), o);
                }
            }
        }
    }

    /**
     * Boundary surfaces are read only at LOD2 to LOD4; at LOD0 or LOD1 nothing is mapped, so the
     * surface gets no polygons and is not collected by createZones.
     */
    private static void mapGeometry(Surface bs, AbstractBoundarySurface gmlSurface, GeometryMapper geometryMapper) {
        if (geometryMapper.getLod() == LOD.LOD_4) {
            geometryMapper.mapSurfaceGeometry(gmlSurface.getLod4MultiSurface(), bs);
        } else if (geometryMapper.getLod() == LOD.LOD_3) {
            geometryMapper.mapSurfaceGeometry(gmlSurface.getLod3MultiSurface(), bs);
        } else if (geometryMapper.getLod() == LOD.LOD_2) {
            geometryMapper.mapSurfaceGeometry(gmlSurface.getLod2MultiSurface(), bs);
        }
    }

    /**
     * Maps the CityGML class of the surface to a SurfaceType; any class not listed becomes
     * UNDEFINED.
     */
    private static SurfaceType mapBoundarySurfaceType(AbstractBoundarySurface gmlSurface) {
        switch (gmlSurface.getCityGMLClass()) {
            case BUILDING_CEILING_SURFACE:
                return SurfaceType.CEILING;
            case BUILDING_FLOOR_SURFACE:
                return SurfaceType.FLOOR;
            case BUILDING_ROOF_SURFACE:
                return SurfaceType.ROOF;
            case BUILDING_GROUND_SURFACE:
                return SurfaceType.GROUND;
            case BUILDING_WALL_SURFACE:
                return SurfaceType.WALL;
            case BUILDING_CLOSURE_SURFACE:
                return SurfaceType.CLOSURE;
            case OUTER_BUILDING_FLOOR_SURFACE:
                return SurfaceType.OUTER_FLOOR;
            case OUTER_BUILDING_CEILING_SURFACE:
                return SurfaceType.OUTER_CEILING;
            default:
                return SurfaceType.UNDEFINED;
        }
    }

    /**
     * Maps an installation's own geometry and then each of its boundary surfaces into the
     * building's mapper, so installation polygons end up in the part's geometry and its surfaces,
     * when they get polygons, in the part's zone.
     */
    private static void mapBuildingInstallation(BuildingInstallation buildingInstallation, GeometryMapper
            geometryMapper) {
        if (buildingInstallation == null) {
            return;
        }
        mapBuildingInstallationGeometries(buildingInstallation, geometryMapper);
        if (buildingInstallation.isSetBoundedBySurface()) {
            for (BoundarySurfaceProperty bsp : buildingInstallation.getBoundedBySurface()) {
                if (bsp.isSetBoundarySurface()) {
                    Surface bs = new Surface(null);
                    mapBoundarySurface(bs, bsp.getBoundarySurface(), geometryMapper);
                }
            }
        }
    }

    /**
     * Only LOD2 to LOD4 are read; at LOD0 or LOD1 the installation adds no geometry of its own.
     */
    private static void mapBuildingInstallationGeometries(BuildingInstallation bi, GeometryMapper mapper) {
        if (mapper.getLod() == LOD.LOD_4) {
            mapper.mapBuildingInstallationGeometry(bi.getLod4Geometry());
        } else if (mapper.getLod() == LOD.LOD_3) {
            mapper.mapBuildingInstallationGeometry(bi.getLod3Geometry());
        } else if (mapper.getLod() == LOD.LOD_2) {
            mapper.mapBuildingInstallationGeometry(bi.getLod2Geometry());
        }
    }

    /**
     * Set only when present; copyAttributes does not pass storey counts on to sub parts.
     */
    private static void mapStoreysBelowGround(WeldaNorBuildingPart ab, AbstractBuilding cityGmlBuilding) {
        if (cityGmlBuilding.isSetStoreysBelowGround()) {
            ab.setAttribute(BuildingPartAttribute.STOREYS_BELOW_GROUND, cityGmlBuilding.getStoreysBelowGround());
        }
    }

    /**
     * createZones copies this value into the zone, so it has to be set before createZones runs.
     */
    private static void mapStoreysAboveGround(WeldaNorBuildingPart ab, AbstractBuilding cityGmlBuilding) {
        if (cityGmlBuilding.isSetStoreysAboveGround()) {
            ab.setAttribute(BuildingPartAttribute.STOREYS_ABOVE_GROUND, cityGmlBuilding.getStoreysAboveGround());
        }
    }

    /**
     * Stores the numeric value only; the unit of measure is dropped.
     */
    private static void mapMeasuredHeight(WeldaNorBuildingPart ab, AbstractBuilding cityGmlBuilding) {
        if (cityGmlBuilding.isSetMeasuredHeight()) {
            ab.setAttribute(BuildingPartAttribute.MEASURED_HEIGHT, cityGmlBuilding.getMeasuredHeight().getValue());
        }
    }

    /**
     * A missing code space is treated as the standard code list, and a code space ending with the
     * standard path suffix is mapped the same way. Any other code space is logged as a warning and
     * leaves ROOF_TYPE as it was, which for a sub part is the value copied from the main part.
     */
    private static void mapRoofType(WeldaNorBuildingPart ab, AbstractBuilding cityGmlBuilding) {
        if (cityGmlBuilding.isSetRoofType()) {
            Code roofTypeCode = cityGmlBuilding.getRoofType();
            if (roofTypeCode.getCodeSpace() != null) {
                if (roofTypeCode.getCodeSpace()
                        .endsWith("standard/building/2.0/_AbstractBuilding_roofType.xml")) {
                    ab.setAttribute(BuildingPartAttribute.ROOF_TYPE, mapStandardRoofType(cityGmlBuilding.getRoofType()));
                } else {
                    logger.warn("Unknown codelist found: {}", roofTypeCode.getCodeSpace());
                }
            } else {
                ab.setAttribute(BuildingPartAttribute.ROOF_TYPE, mapStandardRoofType(cityGmlBuilding.getRoofType()));
            }
        }
    }

    /**
     * Looks up the code value in a fixed table; a value not listed gives UNKNOWN. Example: value
     * "1030" returns GABLED.
     */
    private static RoofType mapStandardRoofType(Code roofType) {
        switch (roofType.getValue()) {
            case "1000":
                return RoofType.FLAT;
            case "1010":
                return RoofType.MONOPITCH;
            case "1020":
                return RoofType.DUAL_PENT;
            case "1030":
                return RoofType.GABLED;
            case "1040":
                return RoofType.HIPPED;
            case "1050":
                return RoofType.HALF_HIPPED;
            case "1060":
                return RoofType.MANSARD;
            case "1070":
                return RoofType.PAVILION;
            case "1080":
                return RoofType.CONE;
            case "1090":
                return RoofType.COPULA;
            case "1100":
                return RoofType.SAWTOOTH;
            case "1110":
                return RoofType.ARCH;
            case "1120":
                return RoofType.PYRAMIDAL_BROACH;
            case "1130":
                return RoofType.COMBINATION;
            default:
                return RoofType.UNKNOWN;
        }
    }

    /**
     * Only the year of the construction date is kept.
     */
    private static void mapYearOfConstruction(WeldaNorBuildingPart ab, AbstractBuilding cityGmlBuilding) {
        if (cityGmlBuilding.isSetYearOfConstruction()) {
            ab.setAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION,
                    cityGmlBuilding.getYearOfConstruction().getYear());
        }
    }

    /**
     * Only the first usage code's value is kept when several are given.
     */
    private static void mapUsage(WeldaNorBuildingPart ssba, AbstractBuilding cityGmlBuilding) {
        if (cityGmlBuilding.isSetUsage()) {
            ssba.setAttribute(BuildingPartAttribute.BUILDING_USAGE, cityGmlBuilding.getUsage().get(0).getValue());
        }
    }

    /**
     * Only the first function code's value is kept when several are given.
     */
    private static void mapFunction(WeldaNorBuildingPart ssba, AbstractBuilding cityGmlBuilding) {
        if (cityGmlBuilding.isSetFunction()) {
            ssba.setAttribute(BuildingPartAttribute.BUILDING_FUNCTION, cityGmlBuilding.getFunction().get(0).getValue());
        }
    }
}
