package eu.weldanor.shadow.model;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A city object with its boundary surfaces. Additionally it saves the GML ID of the object.
 */
public class SPCityObject {
	private String id;
	private List<SPBoundarySurface> boundarySurfaces = new ArrayList<>();
	
	/** Represents the center of the city object be it a Building, Vegetation, or Ground */
	private Vector3d center;
	
	/** Bounding sphere enclosing this city object */
	private SPSphere boundingSphere;

	public SPCityObject() {
	}
	
	/**
	 * Calculate the {@link SPSphere bounding sphere} for this city object and sets its center as the center of this city object.
	 * <p>
	 * The radius is the distance from that center to the minimum corner of the object's bounding box.
	 */
	protected void calculateBoundingSpheres() {
		double xBuildingMin = Double.MAX_VALUE;
		double xBuildingMax = Double.NEGATIVE_INFINITY;
		double zBuildingMin = Double.MAX_VALUE;
		double zBuildingMax = Double.NEGATIVE_INFINITY;
		double yBuildingMin = Double.MAX_VALUE;
		double yBuildingMax = Double.NEGATIVE_INFINITY;
		
		for (SPBoundarySurface surface : getBoundarySurfaces()) {
			for (SPPolygon p : surface.getPolygons()) {
				for (Triangle t : p.getTriangles()) {
					for (Vector3d v : t.getVertices()) {

						/* compute building min & max coordinates */
						if (v.getX() < xBuildingMin) {
							xBuildingMin = v.getX();
						}

						if (v.getX() > xBuildingMax) {
							xBuildingMax = v.getX();
						}

						if (v.getZ() < zBuildingMin) {
							zBuildingMin = v.getZ();
						}

						if (v.getZ() > zBuildingMax) {
							zBuildingMax = v.getZ();
						}

						if (v.getY() < yBuildingMin) {
							yBuildingMin = v.getY();
						}

						if (v.getY() > yBuildingMax) {
							yBuildingMax = v.getY();
						}
					}
				}
			}
		}
		
		// This overwrites the center field, including any center set earlier by SPCity.
		center = new Vector3d((xBuildingMax - xBuildingMin) / 2 + xBuildingMin, (yBuildingMax - yBuildingMin) / 2 + yBuildingMin, (zBuildingMax - zBuildingMin) / 2 + zBuildingMin);
		
		Vector3d min = new Vector3d(xBuildingMin, yBuildingMin, zBuildingMin);
		
		double radius = center.minus(min).getLength();
		
		boundingSphere = new SPSphere(center, radius);
	}

	public SPSphere getBoundingSphere() {
		return boundingSphere;
	}
	
	protected void triangulate(ShadowTesselator shadowTess) {
		for (SPBoundarySurface surface : boundarySurfaces) {
			surface.triangulate(shadowTess);
		}
	}
	
	/**
	 * An object without surfaces returns Float.MAX_VALUE on every axis.
	 */
	public Vector3d getMinimumValues() {
		double x = Float.MAX_VALUE;
		double y = Float.MAX_VALUE;
		double z = Float.MAX_VALUE;

		for (SPBoundarySurface surface : boundarySurfaces) {
			Vector3d v = surface.getMinimumValues();
			x = Math.min(x, v.getX());
			y = Math.min(y, v.getY());
			z = Math.min(z, v.getZ());
		}
		return new Vector3d(x, y, z);
	}

	/**
	 * Creates a new CityObject and saves the GML ID for the building.
	 * 
	 * @param coID The GML ID for the building
	 */
	public SPCityObject(String coID) {
		id = coID;
	}

	public void calculateNormalVectors() {
		for (SPBoundarySurface s : boundarySurfaces) {
			s.calculateNormalVectors();
		}
	}

	public void addBoundarySurface(SPBoundarySurface bs) {
		boundarySurfaces.add(bs);
	}

	public List<SPBoundarySurface> getBoundarySurfaces() {
		return boundarySurfaces;
	}

	public String getId() {
		return id;
	}

	/**
	 * Translate takes a 3d vector and moves the cityobject by this amount
	 * 
	 * @param x amount in x
	 * @param y amount in y
	 * @param z amount in z
	 */
	public void translate(double x, double y, double z) {
		// resolve common vertices between shadowTriangle and Triangle.
		Vector3d moveVector = new Vector3d(x, y, z);
		// Identity, not equals, is used, so only vector instances created during this call count
		// as already moved.
		Map<Vector3d, Vector3d> duplicateVertices = new IdentityHashMap<>();

		if (center != null) {
			center = moveVertex(center, duplicateVertices, moveVector);
		}

		if (boundingSphere != null) {
			boundingSphere = new SPSphere(moveVertex(boundingSphere.getCenter(), duplicateVertices, moveVector), boundingSphere.getRadius());
		}

		for (SPBoundarySurface bs : boundarySurfaces) {
			for (SPPolygon p : bs.getPolygons()) {
				// Shadow triangles are moved before the triangles and the polygon vertices.
				moveShadowTriangles(moveVector, duplicateVertices, p);
				moveTriangles(moveVector, duplicateVertices, p);
				moveVertices(moveVector, duplicateVertices, p);
			}
		}
	}

	private void moveVertices(Vector3d moveVector, Map<Vector3d, Vector3d> duplicateVertices, SPPolygon p) {
		List<Vector3d> vertices = p.getVertices();
		for (int i = 0; i < vertices.size(); i++) {
			vertices.set(i, moveVertex(vertices.get(i), duplicateVertices, moveVector));
		}
	}

	private void moveTriangles(Vector3d moveVector, Map<Vector3d, Vector3d> duplicateVertices, SPPolygon p) {
		for (Triangle t : p.getTriangles()) {
			Vector3d[] vertices = t.getVertices();
			for (int i = 0; i < vertices.length; i++) {
				vertices[i] = moveVertex(vertices[i], duplicateVertices, moveVector);
			}
		}
	}

	private void moveShadowTriangles(Vector3d moveVector, Map<Vector3d, Vector3d> duplicateVertices, SPPolygon p) {
		for (ShadowTriangle st : p.getShadowTriangles()) {
			Vector3d[] vertices = st.getVertices();
			for (int i = 0; i < vertices.length; i++) {
				vertices[i] = moveVertex(vertices[i], duplicateVertices, moveVector);
			}
			st.setCenter(moveVertex(st.getCenter(), duplicateVertices, moveVector));
		}
	}

	private Vector3d moveVertex(Vector3d v, Map<Vector3d, Vector3d> duplicateVertices, Vector3d moveVector) {
		// A vector already produced in this call is returned unchanged, so a slot reached twice
		// moves only once. The keys are the moved vectors, so one original held in two slots is
		// moved once per slot, into separate instances.
		if (duplicateVertices.containsKey(v)) {
			return v;
		}
		Vector3d movedVector = v.plus(moveVector);
		duplicateVertices.put(movedVector, movedVector);
		return movedVector;
	}

	public Vector3d getCenter() {
		return center;
	}

	protected void setCenter(Vector3d center) {
		this.center = center;
	}
}
