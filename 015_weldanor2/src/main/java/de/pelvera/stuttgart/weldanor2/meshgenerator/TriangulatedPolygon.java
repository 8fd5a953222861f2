/*
 * Splits a model polygon with holes into triangles in space. Its rings are projected onto the
 * coordinate plane the normal points most along, JTS triangulates the flat polygon, and each flat
 * corner is mapped back to its 3D vertex through a map filled during projection. The constructor
 * does all the work once, and getTriangles returns the stored list.
 */
package de.pelvera.stuttgart.weldanor2.meshgenerator;

import de.pelvera.stuttgart.weldanor2.datastructure.LinearRing;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.triangulate.polygon.PolygonTriangulator;

/**
 * A polygon split into triangles: the polygon is projected onto the coordinate plane its normal is closest to,
 * triangulated there (holes included), and the triangles take the polygon's own vertices and orientation.
 */
public class TriangulatedPolygon {

	private static final GeometryFactory FACTORY = new GeometryFactory();

	private final Polygon polygon;
	private final List<Triangle3d> triangles = new ArrayList<>();

	public TriangulatedPolygon(Polygon polygon, de.pelvera.stuttgart.weldanor2.datastructure.Geometry geom) {
		this.polygon = polygon;
		Vector3d normal = polygon.getNormal(geom);
		// Drops the axis of the largest normal component, with ties going to z, then y: normal
		// (0.1, 0.9, 0.2) gives 1, so x and z are kept and the projected area does not collapse.
		int drop = Math.abs(normal.getZ()) >= Math.max(Math.abs(normal.getX()), Math.abs(normal.getY())) ? 2
				: Math.abs(normal.getY()) >= Math.abs(normal.getX()) ? 1 : 0;
		// Keyed by projected 2D coordinate, so each triangle corner from JTS finds its 3D vertex
		// again by the same x and y values.
		Map<Coordinate, Vector3d> vertices = new HashMap<>();
		org.locationtech.jts.geom.LinearRing shell = ring(polygon.getExteriorLinearRing(), geom, drop, vertices);
		org.locationtech.jts.geom.LinearRing[] holes = polygon.getInteriorRings().stream()
				.map(r -> ring(r, geom, drop, vertices)).toArray(org.locationtech.jts.geom.LinearRing[]::new);
		org.locationtech.jts.geom.Geometry result = PolygonTriangulator.triangulate(FACTORY.createPolygon(shell, holes));
		for (int i = 0; i < result.getNumGeometries(); i++) {
			Coordinate[] c = result.getGeometryN(i).getCoordinates();
			Vector3d a = vertices.get(c[0]);
			Vector3d b = vertices.get(c[1]);
			Vector3d d = vertices.get(c[2]);
			// keep the polygon's orientation
			boolean sameTurn = b.minus(a).cross(d.minus(a)).dot(normal) >= 0;
			// If the triangle's edge cross product points against the normal, swapping b and d
			// reverses its turn.
			triangles.add(sameTurn ? new Triangle3d(a, b, d) : new Triangle3d(a, d, b));
		}
	}

	private static org.locationtech.jts.geom.LinearRing ring(LinearRing ring,
			de.pelvera.stuttgart.weldanor2.datastructure.Geometry geom, int drop, Map<Coordinate, Vector3d> vertices) {
		List<Integer> ids = ring.getVertexIds();
		Coordinate[] coordinates = new Coordinate[ids.size() + 1];
		for (int i = 0; i < ids.size(); i++) {
			Vector3d v = geom.getVertexTable().get(ids.get(i));
			// Keeps (y, z) when dropping 0, (x, z) when dropping 1, and (x, y) when dropping 2.
			coordinates[i] = new Coordinate(v.getCoordinate(drop == 0 ? 1 : 0), v.getCoordinate(drop == 2 ? 1 : 2));
			vertices.put(coordinates[i], v);
		}
		// Closes the ring as JTS requires; ids [A, B, C, A] give [A, B, C, A, A], and the check
		// below trims this to [A, B, C, A].
		coordinates[ids.size()] = coordinates[0];
		if (ids.size() > 1 && coordinates[0].equals2D(coordinates[ids.size() - 1])) {
			coordinates = java.util.Arrays.copyOf(coordinates, ids.size());
		}
		return FACTORY.createLinearRing(coordinates);
	}

	public Polygon getOriginal() {
		return polygon;
	}

	public List<Triangle3d> getTriangles() {
		return triangles;
	}
}
