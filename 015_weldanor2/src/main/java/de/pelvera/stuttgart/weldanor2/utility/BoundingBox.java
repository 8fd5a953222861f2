/*
 * Computes an axis-aligned box from vertex coordinates and reports its size, center and corners.
 * The factories fold each vertex they visit into a pair of running min/max arrays through
 * updateBounds. They then wrap the two arrays as the lower and upper corner, and afterwards the
 * box is only read. X is reported as depth, Y as width and Z as height.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.List;

public class BoundingBox {
	/**
	 * Index 0 holds the lower corner and index 1 the upper corner; every getter reads them in that
	 * order.
	 */
	private Vector3d[] bbox;

	public static BoundingBox of(Vector3d lowerCorner, Vector3d upperCorner) {
		return new BoundingBox(lowerCorner, upperCorner);
	}

	/**
	 * Visits the vertices of every part of every building. Emptiness is decided by the flag, not
	 * by the array values, so a model whose parts hold no vertices throws instead of returning
	 * infinite corners.
	 */
	public static BoundingBox of(WeldaNorModel model) {
		// Starting at positive and negative infinity lets the first vertex set both corners on
		// every axis.
		double[] lowerCorner = new double[] { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
		double[] upperCorner = new double[] { Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY };
		boolean foundVertex = false;
		for (WeldaNorBuilding ssb : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart ssbp : ssb.getWeldaNorBuildingParts()) {
				for (Vertex v : ssbp.getGeometry().getVertexTable().values()) {
					updateBounds(lowerCorner, upperCorner, v);
					foundVertex = true;
				}
			}
		}
		if(!foundVertex) {
			throw new IllegalArgumentException("There is no geometry in the model, no bounding box can be constructed");
		}

		return new BoundingBox(new Vector3d(lowerCorner), new Vector3d(upperCorner));
	}

	public static BoundingBox of(Geometry geom) {
		if (geom.getVertexTable().isEmpty()) {
			throw new IllegalArgumentException("Geometry " + geom + " contains no vertices");
		}

		double[] lowerCorner = new double[] { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
		double[] upperCorner = new double[] { Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY };
		for (Vertex v : geom.getVertexTable().values()) {
			updateBounds(lowerCorner, upperCorner, v);
		}

		return new BoundingBox(new Vector3d(lowerCorner), new Vector3d(upperCorner));
	}

	/**
	 * Only the vertices of each polygon's exterior ring count, and they are looked up by id in the
	 * geometry's vertex table.
	 */
	public static BoundingBox of(Geometry geometry, List<Polygon> polygons) {
		double[] lowerCorner = new double[] { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
		double[] upperCorner = new double[] { Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY };
		for (Polygon p : polygons) {
			for (Integer vertexId : p.getExteriorLinearRing().getVertexIds()) {
				Vertex v = geometry.getVertexTable().get(vertexId);
				updateBounds(lowerCorner, upperCorner, v);
			}
		}
		return new BoundingBox(new Vector3d(lowerCorner), new Vector3d(upperCorner));
	}

	/**
	 * Each axis is checked against both corners separately, so one vertex can move the lower bound
	 * on one axis and the upper bound on another.
	 */
	private static void updateBounds(double[] lowerCorner, double[] upperCorner, Vertex v) {
		if (v.getX() < lowerCorner[0]) {
			lowerCorner[0] = v.getX();
		}
		if (v.getX() > upperCorner[0]) {
			upperCorner[0] = v.getX();
		}
		if (v.getY() < lowerCorner[1]) {
			lowerCorner[1] = v.getY();
		}
		if (v.getY() > upperCorner[1]) {
			upperCorner[1] = v.getY();
		}
		if (v.getZ() < lowerCorner[2]) {
			lowerCorner[2] = v.getZ();
		}
		if (v.getZ() > upperCorner[2]) {
			upperCorner[2] = v.getZ();
		}
	}

	private BoundingBox(Vector3d lowerCorner, Vector3d upperCorner) {
		bbox = new Vector3d[] { lowerCorner, upperCorner };
	}

	/**
	 * For lower (0,0,0) and upper (4,2,3) this gives depth 4, width 2 and height 3, so the volume
	 * is 24.
	 */
	public double getVolume() {
		double length = getDepth();
		double width = getWidth();
		double height = getHeight();
		return height * width * length;
	}

	public Vector3d getCenter() {
		// The lower corner plus half the diagonal; with the corners above this gives (2,1,1.5).
		return bbox[0].plus(bbox[1].minus(bbox[0]).mult(0.5));
	}

	public double getWidth() {
		return bbox[1].getY() - bbox[0].getY();
	}

	public double getHeight() {
		return bbox[1].getZ() - bbox[0].getZ();
	}

	public double getDepth() {
		return bbox[1].getX() - bbox[0].getX();
	}

	public double getMinX() {
		return bbox[0].getX();
	}

	public double getMaxX() {
		return bbox[1].getX();
	}

	public double getMinZ() {
		return bbox[0].getZ();
	}

	public double getMaxZ() {
		return bbox[1].getZ();
	}

	public Vector3d getUpperCorner() {
		return bbox[1];
	}

	public Vector3d getLowerCorner() {
		return bbox[0];
	}

}
