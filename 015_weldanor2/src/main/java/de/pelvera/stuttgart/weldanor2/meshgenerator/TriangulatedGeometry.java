package de.pelvera.stuttgart.weldanor2.meshgenerator;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;

import java.util.ArrayList;
import java.util.List;

/** The triangulated polygons of a {@link Geometry}. */
public class TriangulatedGeometry {

	private final Geometry geometry;
	private final List<TriangulatedPolygon> triangulatedPolygons = new ArrayList<>();

	public TriangulatedGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public Geometry getOriginal() {
		return geometry;
	}

	public void addTriangulatedPolygon(TriangulatedPolygon polygon) {
		triangulatedPolygons.add(polygon);
	}

	public List<TriangulatedPolygon> getTriangulatedPolygons() {
		return triangulatedPolygons;
	}

	/** @return the volume enclosed by the triangles (divergence theorem; the polygons must close the volume) */
	public double calculateVolume() {
		double sixTimesVolume = 0;
		for (TriangulatedPolygon polygon : triangulatedPolygons) {
			for (Triangle3d t : polygon.getTriangles()) {
				sixTimesVolume += t.getA().dot(t.getB().cross(t.getC()));
			}
		}
		return Math.abs(sixTimesVolume) / 6;
	}
}
