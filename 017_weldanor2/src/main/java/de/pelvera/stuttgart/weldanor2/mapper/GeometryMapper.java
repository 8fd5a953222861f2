/*
 * Builds a Geometry from CityGML geometry by walking it with citygml4j's GeometryWalker, whose
 * traversal calls visit for each gml Polygon. Each public map method first sets the context:
 * whether polygons go straight into the geometry, and which Surface or Opening receives them. It
 * then calls map to start the walk. Every polygon read is kept by gml id, and vertices within
 * epsilon are merged through a KD tree shared by all calls on one mapper. Href references are
 * queued, and finishGeometry resolves them, so it must run after every map call.
 */
package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.GeometryType;
import de.pelvera.stuttgart.weldanor2.datastructure.IndependentPolygon;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.LinearRing;
import de.pelvera.stuttgart.weldanor2.datastructure.LinearRingType;
import de.pelvera.stuttgart.weldanor2.datastructure.Opening;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.utility.VertexKDTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.citygml4j.model.gml.geometry.AbstractGeometry;
import org.citygml4j.model.gml.geometry.GeometryProperty;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.complexes.CompositeSolid;
import org.citygml4j.model.gml.geometry.complexes.CompositeSurface;
import org.citygml4j.model.gml.geometry.primitives.AbstractRing;
import org.citygml4j.model.gml.geometry.primitives.AbstractRingProperty;
import org.citygml4j.model.gml.geometry.primitives.AbstractSolid;
import org.citygml4j.model.gml.geometry.primitives.AbstractSurface;
import org.citygml4j.model.gml.geometry.primitives.Coord;
import org.citygml4j.model.gml.geometry.primitives.DirectPosition;
import org.citygml4j.model.gml.geometry.primitives.DirectPositionList;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.gml.geometry.primitives.PosOrPointPropertyOrPointRep;
import org.citygml4j.model.gml.geometry.primitives.Solid;
import org.citygml4j.model.gml.geometry.primitives.SolidProperty;
import org.citygml4j.model.gml.geometry.primitives.SurfaceProperty;
import org.citygml4j.util.walker.GeometryWalker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeometryMapper extends GeometryWalker {

    private static final Logger logger = LoggerFactory.getLogger(GeometryMapper.class);
    private static final String FOUND_EMPTY_GEOMETRY_IN = "Found empty geometry in {}";

    private static final String POLYGON_WITH_ID = "Polygon with id: ";

    // distance within which vertices are merged
    private double epsilon = 0.0005;

    private Geometry geom;

    /**
     * Holds every vertex created by this mapper so that later rings reuse a stored one. It lives
     * across all map calls, so polygons of different surfaces share vertices.
     */
    private VertexKDTree tree;

    /**
     * When true, visit also inserts each polygon into geom. Every public map method sets it before
     * walking.
     */
    private boolean insertIntoGeometry = false;

    /**
     * Non-null only during mapSurfaceGeometry; while it is set, visit attaches each polygon to it.
     */
    private Surface surface;

    /**
     * Non-null only during mapOpeningGeometry; while it is set, visit records each polygon's
     * internal id on it.
     */
    private Opening opening;

    /**
     * Href references queued during mapping and resolved in list order by finishGeometry.
     */
    private List<HrefResolvable> referencedPolygons;

    /**
     * Every successfully read polygon keyed by gml id; it is the lookup table for the queued
     * references.
     */
    private Map<String, IndependentPolygon> referencablePolygons;

    public GeometryMapper(LOD lod, GeometryType type, double epsilon) {

        if (epsilon < 0)
            throw new IllegalArgumentException("epsilon may not be negative");

        geom = new Geometry();
        geom.setLod(lod);
        geom.setType(type);

        this.epsilon = epsilon;

        tree = new VertexKDTree();
        referencablePolygons = new HashMap<>();
        referencedPolygons = new ArrayList<>();
    }

    /**
     * <ul>
     *     <li>Adds a {@link Polygon} with ID to the referencable Polygons. All polygons in a city object have to have unique ids.</li>
     *     <li>Adds a {@link de.pelvera.stuttgart.weldanor2.datastructure.Polygon} either to {@link Surface} or {@link Opening} reference or to
     *     the Building Geometry</li>
     * </ul>
     */
    public void visit(Polygon polygon) {
        var cdPoly = new de.pelvera.stuttgart.weldanor2.datastructure.Polygon();
        // A polygon without an id gets one built from its internal id, so it can still be keyed
        // below, though no href in the source can name it.
        if (polygon.isSetId()) {
            cdPoly.setGmlId(polygon.getId());
        } else {
            cdPoly.setGmlId("citydoctor_auto_id_" + cdPoly.getInternalId());
        }

        try {
            IndependentPolygon indPoly = readPolygonGeometry(polygon, cdPoly);

            // put replaces the earlier entry before the check. IllegalStateException is not among
            // the caught types, so a duplicate id aborts the whole map call.
            var previous = referencablePolygons.put(cdPoly.getGmlId(), indPoly);
            if (previous != null) {
                throw new IllegalStateException("Gml Ids of polygons have to be unique per building, duplicate polygon id: " + previous.getPolygon().getGmlId());
            }

            // One polygon can go to a surface, an opening and geom at once, depending on which
            // context fields are set.
            if (surface != null) {
                cdPoly.setPartOf(surface);
                surface.getPolygons().add(cdPoly);
            }

            if (opening != null) {
                opening.getPolygons().add(cdPoly.getInternalId());
            }

            // Only building, vegetation, land use and transportation mapping set this flag. Other
            // polygons reach geom only through resolved references or the fallback in
            // finishGeometry.
            if (insertIntoGeometry) {
                geom.insertIndependentPolygon(indPoly);
            }
        } catch (NoExteriorRingException e) {
            // Each of these cases drops only this polygon. It is never registered, so a later href
            // to it logs a missing reference.
            logger.warn(POLYGON_WITH_ID + "{} has no exterior ring, ignoring", polygon.getId());
        } catch (UnsupportedOperationException e) {
            logger.warn(POLYGON_WITH_ID + "{} has a ring which is not a linear ring. Not yet implemented, ignoring", polygon.getId());
        } catch (EmptyRingException e) {
            logger.warn(POLYGON_WITH_ID + "{} has a ring which is empty, ignoring", polygon.getId());
        }
    }

    /**
     * Only a missing exterior property throws. An exterior property without a ring leaves the
     * polygon with no exterior ring, and its interior rings are still read. Interior rings are
     * marked INTERIOR, while the exterior ring keeps the default type of LinearRing.
     */
    private IndependentPolygon readPolygonGeometry(Polygon polygon, de.pelvera.stuttgart.weldanor2.datastructure.Polygon cdPoly) throws NoExteriorRingException, EmptyRingException {
        IndependentPolygon indPoly = new IndependentPolygon(cdPoly);
        if (polygon.isSetExterior()) {
            AbstractRingProperty ringProperty = polygon.getExterior();
            if (ringProperty.isSetRing()) {
                LinearRing lr = new LinearRing();
                lr.getVertexIds().addAll(readRingGeometry(ringProperty.getRing(), indPoly));
                cdPoly.setExteriorRing(lr);
            }
            if (polygon.isSetInterior()) {
                for (AbstractRingProperty arp : polygon.getInterior()) {
                    if (arp.isSetRing()) {
                        LinearRing lr = new LinearRing();
                        lr.setType(LinearRingType.INTERIOR);
                        lr.getVertexIds().addAll(readRingGeometry(arp.getRing(), indPoly));
                        cdPoly.getInteriorRings().add(lr);
                    }
                }
            }
        } else {
            throw new NoExteriorRingException();
        }
        return indPoly;
    }

    /**
     * Only gml LinearRing is handled; any other ring throws UnsupportedOperationException, which
     * visit catches. The encodings are tried in the order posList, then pos or point entries, then
     * coord, and only the first one found is read.
     */
    private List<Integer> readRingGeometry(AbstractRing ring, IndependentPolygon indPoly) throws EmptyRingException {

        if (!(ring instanceof org.citygml4j.model.gml.geometry.primitives.LinearRing)) {
            throw new UnsupportedOperationException("Ring is not a linear ring");
        }

        org.citygml4j.model.gml.geometry.primitives.LinearRing linearRing = (org.citygml4j.model.gml.geometry.primitives.LinearRing) ring;

        if (linearRing.isSetPosList()) {
            return readPosList(linearRing, indPoly);
        } else if (linearRing.isSetPosOrPointPropertyOrPointRep()) {
            return readPosProperty(linearRing, indPoly);
        } else if (linearRing.isSetCoord()) {
            return readCoords(linearRing, indPoly);
        } else {
            throw new EmptyRingException("Ring " + ring.getId() + " is empty");
        }
    }

    private List<Integer> readCoords(org.citygml4j.model.gml.geometry.primitives.LinearRing linearRing, IndependentPolygon indPoly) {
        List<Coord> coords = linearRing.getCoord();
        List<Integer> pointList = new ArrayList<>();
        for (Coord coord : coords) {
            Integer vertexId = createVertex(coord.getX(), coord.getY(), coord.getZ(), indPoly);
            pointList.add(vertexId);
        }
        return pointList;
    }

    private List<Integer> readPosList(org.citygml4j.model.gml.geometry.primitives.LinearRing linearRing, IndependentPolygon indPoly) {
        DirectPositionList directPosList = linearRing.getPosList();
        List<Double> coords = directPosList.getValue();
        List<Integer> pointList = new ArrayList<>();
        // Values are read as x, y, z triples, so the list must be 3D with a count divisible by
        // three; 12 values give 4 vertex ids.
        for (int i = 0; i < coords.size(); i += 3) {

            Integer vertexId = createVertex(coords.get(i + 0), coords.get(i + 1), coords.get(i + 2), indPoly);
            pointList.add(vertexId);
        }
        return pointList;
    }

    private List<Integer> readPosProperty(org.citygml4j.model.gml.geometry.primitives.LinearRing linearRing, IndependentPolygon indPoly) {
        List<PosOrPointPropertyOrPointRep> posList = linearRing.getPosOrPointPropertyOrPointRep();
        List<Integer> pointList = new ArrayList<>();
        for (PosOrPointPropertyOrPointRep pos : posList) {
            DirectPosition directPos = pos.getPos();
            List<Double> coordinates = directPos.getValue();
            // Each entry must carry a pos with at least three values.
            Integer vertexId = createVertex(coordinates.get(0), coordinates.get(1), coordinates.get(2), indPoly);
            pointList.add(vertexId);
        }
        return pointList;
    }

    /**
     * If the tree has a stored vertex within epsilon, that vertex's id is returned; otherwise the
     * new vertex is stored and its id returned. Either way the vertex is added to indPoly. With
     * epsilon 0.0005, (1, 2, 3) followed by (1.0002, 2, 3) gives the same id twice.
     */
    private Integer createVertex(double x, double y, double z, IndependentPolygon indPoly) {
        Vertex newVertex = new Vertex(x, y, z);
        Vertex oldVertex = tree.getFirstNodeInRange(newVertex, epsilon);
        if (oldVertex == null) {
            tree.add(newVertex);
        } else {
            newVertex = oldVertex;
        }

        indPoly.addVertex(newVertex);
        return newVertex.getVertexId();
    }

    /**
     * Collects hrefs from a solid's exterior composite surface, recursing through composite
     * solids. Each href becomes a ResolvePolygon that later inserts the target polygon into geom.
     * Other solid or surface types yield no references.
     */
    private void searchForReferences(SolidProperty solidP) {

        if (solidP.isSetGeometry()) {
            AbstractSolid abstractSolid = solidP.getGeometry();
            if (abstractSolid instanceof Solid) {
                Solid solid = (Solid) abstractSolid;
                searchSolidForReferences(solid);
            } else if (abstractSolid instanceof CompositeSolid) {
                CompositeSolid cSolid = (CompositeSolid) abstractSolid;
                if (cSolid.isSetSolidMember()) {
                    List<SolidProperty> solidMember = cSolid.getSolidMember();
                    for (SolidProperty prop : solidMember) {
                        searchForReferences(prop);
                    }
                }
            }
        }
    }

    private void searchSolidForReferences(Solid solid) {
        if (solid.isSetExterior() && solid.getExterior().isSetGeometry()) {
            AbstractSurface abstractSurface = solid.getExterior().getGeometry();
            if (abstractSurface instanceof CompositeSurface) {
                CompositeSurface cSurface = (CompositeSurface) abstractSurface;
                if (cSurface.isSetSurfaceMember()) {
                    List<SurfaceProperty> surfaceMember = cSurface.getSurfaceMember();
                    searchSurfaceMemberForReferences(surfaceMember);
                }
            }
        }
    }

    private void searchSurfaceMemberForReferences(List<SurfaceProperty> surfaceMember) {
        for (SurfaceProperty prop : surfaceMember) {
            if (prop.isSetHref()) {
                String href = prop.getHref();
                // A leading '#' marks a local reference and is stripped so the id matches the gml
                // ids used as keys.
                if (href.charAt(0) == '#') {
                    href = href.substring(1);
                }
                referencedPolygons.add(new ResolvePolygon(href, geom));
            }
        }
    }

    /**
     * A null property is ignored, and a property without geometry is only logged. accept starts
     * the walker, which calls visit for each polygon below it.
     */
    private void map(GeometryProperty<? extends AbstractGeometry> gmlGeom) {
        if (gmlGeom == null)
            return;

        if (gmlGeom.isSetGeometry()) {
            gmlGeom.getGeometry().accept(this);
        } else {
            logger.warn(FOUND_EMPTY_GEOMETRY_IN, gmlGeom.getParent());
        }
    }

    public Geometry getGeometry() {
        return this.geom;
    }

    public LOD getLod() {
        return geom.getLod();
    }

    public GeometryType getType() {
        return geom.getType();
    }

    /**
     * Has to be called if mapping is finished. Resolves all available references.
     */
    public void finishGeometry() {

        // Resolving only after all mapping lets a reference name a polygon that was read later or
        // in another map call.
        for (HrefResolvable res : referencedPolygons) {
            res.resolve(referencablePolygons);
        }

        // If neither direct inserts nor resolved references filled the table, every read polygon
        // is inserted, in HashMap order. This happens, e.g., when only surfaces, installations or
        // openings were mapped.
        if(geom.getPolygonTable().isEmpty()) {
            for(var iPoly: referencablePolygons.values()) {
                geom.insertIndependentPolygon(iPoly);
            }
        }
    }

    /**
     * Hrefs in a surface's multi surface become resolvers that later attach the target polygon to
     * bs, not to geom.
     */
    private void searchForHrefReferences(Surface bs, MultiSurface multiSurface) {
        for (SurfaceProperty surfaceProperty : multiSurface.getSurfaceMember()) {
            if (surfaceProperty.isSetHref()) {
                String href = surfaceProperty.getHref();
                if (href.charAt(0) == '#') {
                    href = href.substring(1);
                }
                ResolveSurfacePolygonReference resolver = new ResolveSurfacePolygonReference(bs, href);
                referencedPolygons.add(resolver);
            }
        }
    }

    public void mapBuildingGeometry(MultiSurfaceProperty msp) {
        if (msp == null)
            return;
        insertIntoGeometry = true;
        // The geometry is cast to MultiSurface, so this overload expects a multi surface. Its
        // hrefs are queued to be inserted into geom later.
        if (msp.isSetGeometry() && ((MultiSurface) msp.getGeometry()).isSetSurfaceMember()) {
            List<SurfaceProperty> surfaceMember = ((MultiSurface) msp.getGeometry()).getSurfaceMember();
            searchSurfaceMemberForReferences(surfaceMember);
        }
        map(msp);
    }

    public void mapBuildingGeometry(SolidProperty solidP) {
        insertIntoGeometry = true;
        // Href members inside the solid are queued before the walk, to be inserted into geom by
        // finishGeometry.
        searchForReferences(solidP);
        map(solidP);
    }

    public void mapSurfaceGeometry(MultiSurfaceProperty msp, Surface bs) {
        if (msp == null)
            return;
        // surface must be set before map so that visit attaches each polygon to it. It is cleared
        // afterwards so later calls do not attach theirs.
        surface = bs;
        insertIntoGeometry = false;
        MultiSurface multiSurface = msp.getMultiSurface();
        if (multiSurface != null && multiSurface.isSetSurfaceMember()) {
            searchForHrefReferences(bs, multiSurface);
        }
        map(msp);
        surface = null;
    }

    public void mapBuildingInstallationGeometry(GeometryProperty<? extends AbstractGeometry> geomP) {
        // Installation polygons stay out of geom unless the fallback in finishGeometry adds them.
        insertIntoGeometry = false;
        map(geomP);
    }

    public void mapVegetationGeometry(GeometryProperty<? extends AbstractGeometry> geomP) {
        // Land use and transportation mapping also use this path, so their polygons go straight
        // into geom.
        insertIntoGeometry = true;
        map(geomP);
    }

    public void mapLandUseGeometry(MultiSurfaceProperty ms) {
        mapVegetationGeometry(ms);

    }

    public void mapTransportationGeometry(MultiSurfaceProperty ms) {
        mapVegetationGeometry(ms);
    }

    public void mapOpeningGeometry(MultiSurfaceProperty msp, Opening o) {
        insertIntoGeometry = false;
        // Set only for the length of the walk; the opening receives polygon internal ids, not
        // polygon objects.
        opening = o;
        map(msp);
        opening = null;
    }
}
