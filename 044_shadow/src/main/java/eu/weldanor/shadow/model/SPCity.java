package eu.weldanor.shadow.model;

import de.pelvera.stuttgart.weldanor2.datastructure.Location;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import eu.weldanor.shadow.opencl.SunPosition;
import eu.weldanor.shadow.opencl.SunPositionCalculator;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the buildings, vegetation and ground objects of one city. The expected order is
 * triangulate, then calculateNormalVectors, then the shadow triangle recalculation, because each
 * step reads what the previous one produced.
 */
public class SPCity  {
	private static final Logger		logger							= LoggerFactory.getLogger(SPCity.class);
	private Vector3d				center;
	
	private List<SPBuilding>		buildings;
	private List<SPGroundObject>	groundObjects;
	
	private List<SPVegetationObject>				vegetation;
	private ShadowCalculationMetaInformation		shadowMetaInfo					= new ShadowCalculationMetaInformation();

	private Vector3d								cityMovedBy;

	private Location								cityLocation;
	
	
	public SPCity() {
		buildings = new ArrayList<>();
		vegetation = new ArrayList<>();
		groundObjects = new ArrayList<>();
	}

	public void setCityLocation(Location cityLocation) {
		this.cityLocation = cityLocation;
	}

	public Location getCityLocation() {
		return cityLocation;
	}

	/**
	 * Returns the {@link ShadowCalculationMetaInformation Meta Information} about the parameters with which the shadow was calculated
	 * 
	 * @return the {@link ShadowCalculationMetaInformation Meta Information}
	 */
	public ShadowCalculationMetaInformation getShadowCalculationMetaInformation() {
		return shadowMetaInfo;
	}

	/**
	 * The building triangles are rebuilt only when the precision differs from the stored one by at
	 * least 1e-5. Asking twice for the same value does nothing.
	 */
	public void recalculateShadowTrianglesForBuildings(float buildingPrecision) {
		if (!floatEquals(getPrecisionOfTrianglesCalculated(), buildingPrecision)) {
			recalculateShadowTriangles(buildings, buildingPrecision);
			shadowMetaInfo.setPrecisionOfBuildingTrianglesCalculated(buildingPrecision);
		}
	}

	/**
	 * This always rebuilds, because no vegetation precision is stored to compare against.
	 */
	public void recalculateShadowTrianglesForVegetation(float vegetationPrecision) {
		recalculateShadowTriangles(vegetation, vegetationPrecision);
	}

	public void recalculateShadowTrianglesForGroundObjects(float groundPrecision) {
		if (!floatEquals(shadowMetaInfo.getPrecisionOfGroundTrianglesCalculated(), groundPrecision)) {
			recalculateShadowTriangles(groundObjects, groundPrecision);
			shadowMetaInfo.setPrecisionOfGroundTrianglesCalculated(groundPrecision);
		}
}

	public void setSkyModel(int minuteResolution) {
		shadowMetaInfo.setMinuteResolution(minuteResolution);
	}

	/**
	 * The precision field determines if and how triangles will be subdivided in case they are larger than the parameter 'precision' and therefore the precision whith which the shadow will be calculated
	 */
	private void recalculateShadowTriangles(List<? extends SPCityObject> objects,float precision) {
		// Zero or a negative value would make addTriangles split forever, since no area can fall
		// to or below it.
		if (precision <= 0) {
			throw new IllegalArgumentException("precision has to be greater than 0");
		}

		for (SPCityObject b : objects) {
			for (SPBoundarySurface surface : b.getBoundarySurfaces()) {
				for (SPPolygon p : surface.getPolygons()) {
					// The old shadow triangles are dropped first, so a rerun replaces them rather
					// than adding to them.
					p.getShadowTriangles().clear();
					for (Triangle t : p.getTriangles()) {
						addTriangles(t, precision, p);
					}
				}
			}
		}
	}
	
	/**
	 * Only ground objects are checked for null; buildings and vegetation are added as given.
	 */
	public void addGroundObject(SPGroundObject go) {
		if (go == null) {
			throw new IllegalArgumentException("groundObject may not be null");
		}
		groundObjects.add(go);
	}
	
	/**
	 * This returns the live list, so changes made through it change the city.
	 */
	public List<SPGroundObject> getGroundObjects(){
		return groundObjects;
	}

	/*
	 * Recursive function to split up the given triangle with the given precision. If necessary, it will call more recursion, otherwise if the size of the triangle is small enough, it will create shadow
	 * triangles from it
	 */
	private static void addTriangles(Triangle t, float precision, SPPolygon owner) {
		// Every triangle needs its normal before it is split, because the children copy it. Run
		// calculateNormalVectors first.
		if (t.getNormalVector() == null) {
			throw new IllegalStateException("no normal vectors were calculated beforehand, use SPCity#calculateNormalVectors()");
		}
		double area = t.getArea();

		// Splitting at an edge midpoint halves the area each time. With area 8 and precision 1,
		// the triangle goes 8, 4, 2, 1, giving 8 shadow triangles of area 1. A triangle whose area
		// equals the precision is not split.
		if (area > precision) {
			// Split at the midpoint of the longest edge, passing the vertices on in their original cyclic order
			// so that the winding order of the new triangles stays the same.
			double dis1 = t.getVertices()[0].getDistanceSquared(t.getVertices()[1]);
			double dis2 = t.getVertices()[1].getDistanceSquared(t.getVertices()[2]);
			double dis3 = t.getVertices()[0].getDistanceSquared(t.getVertices()[2]);

			if (dis1 >= dis2 && dis1 >= dis3) {
				splitTriangles(t.getVertices()[0], t.getVertices()[1], t.getVertices()[2], precision, t.getNormalVector(), owner);
			} else if (dis2 >= dis1 && dis2 >= dis3) {
				splitTriangles(t.getVertices()[1], t.getVertices()[2], t.getVertices()[0], precision, t.getNormalVector(), owner);
			} else {
				splitTriangles(t.getVertices()[2], t.getVertices()[0], t.getVertices()[1], precision, t.getNormalVector(), owner);
			}
		} else {
			// triangle is small enough
			SPPolygon p = t.getPolygon();

			ShadowTriangle st = new ShadowTriangle(t.getVertices(), p);
			st.setNormalVector(t.getNormalVector());
			p.addShadowTriangle(st);
		}
	}

	/*
	 * Small helper function to avoid redundance. It will take a TRiangle and the precision and split it into 2 new Triangles.
	 */
	private static void splitTriangles(Vector3d v0, Vector3d v1, Vector3d v2, float precision, Vector3d norm, SPPolygon owner) {
		// The newly created triangles each have a side which was a line from one of the old triangle. Therefore their new normal vectors will be the same.
		// Instead of redoing this math again, we just copy the old normal vector

		double x = 0.5 * (v0.getX() + v1.getX());
		double y = 0.5 * (v0.getY() + v1.getY());
		double z = 0.5 * (v0.getZ() + v1.getZ());

		// Both children keep this same midpoint instance as a vertex.
		Vector3d vNeu = new Vector3d(x, y, z);
		Triangle tNeu1 = new Triangle(v0, vNeu, v2, owner);
		Triangle tNeu2 = new Triangle(v2, vNeu, v1, owner);
		tNeu1.setNormalVector(norm);
		tNeu2.setNormalVector(norm);

		addTriangles(tNeu1, precision, owner);
		addTriangles(tNeu2, precision, owner);
	}

	private static boolean floatEquals(float f1, float f2) {
		// The absolute tolerance is 1e-5, so 0.5f and 0.500001f count as equal.
		return Math.abs(f1 - f2) < 1e-05;
	}

	/**
	 * This method will triangulate all {@link SPPolygon} in the city.
	 */
	public void triangulate() {
		// One tesselator serves every object and is released once all three lists are done.
		ShadowTesselator tesslator = new ShadowTesselator();


		for (SPCityObject b: buildings) {
			b.triangulate(tesslator);
		}
		for (SPCityObject b: vegetation) {
			b.triangulate(tesslator);
		}
		for (SPCityObject b: groundObjects) {
			b.triangulate(tesslator);
		}
		tesslator.delete();
	}

	/**
	 * Calculates a Normal Vector for all polygons.
	 */
	public void calculateNormalVectors() {
		for (SPCityObject b: buildings) {
			b.calculateNormalVectors();
		}

		for (SPCityObject b: groundObjects) {
			b.calculateNormalVectors();		}

		for (SPCityObject b: vegetation) {
			b.calculateNormalVectors();
		}
	}

	/**
	 * This method moves the city into the origin. This position will be used from this moment.
	 */
	public void rebaseCityInOrigin() {
		// The minimum starts at MAX_VALUE, so an empty city keeps it and the check below skips the
		// move.
		double x = Double.MAX_VALUE, y = Double.MAX_VALUE, z = Double.MAX_VALUE;

		// Only buildings and vegetation decide the minimum; ground objects are then moved by the
		// same offset.
		for (SPCityObject b : buildings) {
			Vector3d v = b.getMinimumValues();
			x = Math.min(x, v.getX());
			y = Math.min(y, v.getY());
			z = Math.min(z, v.getZ());
		}
		for (SPCityObject b: vegetation) {
			Vector3d v = b.getMinimumValues();
			x = Math.min(x, v.getX());
			y = Math.min(y, v.getY());
			z = Math.min(z, v.getZ());
		}

		if (x != Double.MAX_VALUE && y != Double.MAX_VALUE && z != Double.MAX_VALUE) {
			// The offset is the negated minimum. A minimum of (-120, 5, 30) moves everything by
			// (120, -5, -30), putting the lowest corner at the origin.
			x = -x;
			y = -y;
			z = -z;

			logger.info("City moved by: {}, {}, {}", -x, -y, -z);

			for (SPCityObject b : buildings) {
				b.translate(x, y, z);
			}
			for (SPCityObject b : vegetation) {
				b.translate(x, y, z);
			}

			for (SPCityObject b : groundObjects) {
				b.translate(x, y, z);
			}

			// cityMovedBy stays null until a rebase has actually happened.
			cityMovedBy = new Vector3d(x, y, z);
		} else {
			logger.info("No coordinates found, not rebasing the city");
		}
	}

	/**
	 * This method calculates the centers for all buildings, vegetation and ground objects in the city as well as the center of the city.
	 * In order to compute the center of a building the method need to find its minimum and maximum
	 * x & z among all the triangles that represent the edges of the building.
	 */
	public void calculateCentersOfEverythingInCity() {

		// Only x and z are gathered here, so every center set below has y = 0.
		double xBuildingMin, zBuildingMin, xBuildingMax, zBuildingMax, xCityMin, xCityMax, zCityMin, zCityMax;

		xCityMin = Double.MAX_VALUE;
		xCityMax = Double.NEGATIVE_INFINITY;
		zCityMin = Double.MAX_VALUE;
		zCityMax = Double.NEGATIVE_INFINITY;

		// This reads triangles, so triangulate must have run; an object without triangles keeps
		// its start extents.
		for (SPCityObject b : buildings) {
			xBuildingMin = Double.MAX_VALUE;
			xBuildingMax = Double.NEGATIVE_INFINITY;
			zBuildingMin = Double.MAX_VALUE;
			zBuildingMax = Double.NEGATIVE_INFINITY;

			for (SPBoundarySurface surface : b.getBoundarySurfaces()) {
				for (SPPolygon p : surface.getPolygons()) {
					for (Triangle t : p.getTriangles()) {
						for (Vector3d v : t.getVertices()) {

							/* compute building min & max coordinates */
							if (v.getX() < xBuildingMin) {
								xBuildingMin = v.getX();

								/* check if it is the minimum for the whole city */
								if (xBuildingMin < xCityMin) {
									xCityMin = xBuildingMin;
								}
							}

							/* check if it is the maximum for the whole city */
							if (v.getX() > xBuildingMax) {
								xBuildingMax = v.getX();

								if (xBuildingMax > xCityMax) {
									xCityMax = xBuildingMax;
								}
							}

							if (v.getZ() < zBuildingMin) {
								zBuildingMin = v.getZ();

								if (zBuildingMin < zCityMin) {
									zCityMin = zBuildingMin;
								}
							}

							if (v.getZ() > zBuildingMax) {
								zBuildingMax = v.getZ();

								if (zBuildingMax > zCityMax) {
									zCityMax = zBuildingMax;
								}
							}
						}
					}
				}
			}
			// calculateBoundingSpheres sets the center again, to the full 3D box center, so this
			// x/z center does not last past the next line.
			b.setCenter(new Vector3d((xBuildingMax - xBuildingMin) / 2 + xBuildingMin, 0, (zBuildingMax - zBuildingMin) / 2 + zBuildingMin));

			/* calculate a bounding sphere which encloses this building */
			b.calculateBoundingSpheres();
		}

		
		for (SPCityObject b : vegetation) {
			xBuildingMin = Double.MAX_VALUE;
			xBuildingMax = Double.NEGATIVE_INFINITY;
			zBuildingMin = Double.MAX_VALUE;
			zBuildingMax = Double.NEGATIVE_INFINITY;

			for (SPBoundarySurface surface : b.getBoundarySurfaces()) {
				for (SPPolygon p : surface.getPolygons()) {
					for (Triangle t : p.getTriangles()) {
						for (Vector3d v : t.getVertices()) {
							if (v.getX() < xBuildingMin) {
								xBuildingMin = v.getX();

								if (xBuildingMin < xCityMin) {
									xCityMin = xBuildingMin;
								}
							}

							if (v.getX() > xBuildingMax) {
								xBuildingMax = v.getX();

								if (xBuildingMax > xCityMax) {
									xCityMax = xBuildingMax;
								}
							}

							if (v.getZ() < zBuildingMin) {
								zBuildingMin = v.getZ();

								if (zBuildingMin < zCityMin) {
									zCityMin = zBuildingMin;
								}
							}

							if (v.getZ() > zBuildingMax) {
								zBuildingMax = v.getZ();

								if (zBuildingMax > zCityMax) {
									zCityMax = zBuildingMax;
								}
							}
						}
					}
				}
			}
			b.setCenter(new Vector3d((xBuildingMax - xBuildingMin) / 2 + xBuildingMin, 0, (zBuildingMax - zBuildingMin) / 2 + zBuildingMin));
			b.calculateBoundingSpheres();
		}

		// Ground objects take no part in the city extents used here, because they are handled
		// after this line.
		center = new Vector3d((xCityMax - xCityMin) / 2, 0, (zCityMax - zCityMin) / 2);
		
		calculateCenterOfCityObjects(groundObjects);
	}
	
	/**
	 * calculate the centers and bounding spheres for each city object (e.g. water objects, ...)
	 */
	private void calculateCenterOfCityObjects(List<? extends SPCityObject> list) {
		
		for (SPCityObject b : list) {
			
			/* Minimum X coordinate for each city object */
			double xBuildingMin = Double.MAX_VALUE;
			
			/* Maximum X coordinate for each city object */
			double xBuildingMax = Double.NEGATIVE_INFINITY;
			
			/* Minimum Z coordinate for each city object */
			double zBuildingMin = Double.MAX_VALUE;
			
			/* Maximum Z coordinate for each city object */
			double zBuildingMax = Double.NEGATIVE_INFINITY;

			for (SPBoundarySurface surface : b.getBoundarySurfaces()) {
				for (SPPolygon p : surface.getPolygons()) {
					for (Triangle t : p.getTriangles()) {
						for (Vector3d v : t.getVertices()) {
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
						}
					}
				}
			}
			b.setCenter(new Vector3d((xBuildingMax - xBuildingMin) / 2 + xBuildingMin, 0, (zBuildingMax - zBuildingMin) / 2 + zBuildingMin));
			b.calculateBoundingSpheres();
		}
	}

	/**
	 * The search goes through buildings, then vegetation, then ground objects. The first surface
	 * with an equal ID wins, and a null ID finds nothing.
	 */
	public SPBoundarySurface getBoundarySurfaceForGmlID(String gmlID) {
		if (gmlID == null) {
			return null;
		}
		SPBoundarySurface surface = getBoundarySurfaceForGmlID(gmlID, buildings);
		if (surface != null) {
			// We found a BoundarySurface in the buildings
			return surface;
		}

		surface = getBoundarySurfaceForGmlID(gmlID, vegetation);
		if (surface != null) {
			// We found a BoundarySurface in the vegetation
			return surface;
		}
		
		
		return getBoundarySurfaceForGmlID(gmlID, groundObjects);
	}

	private SPBoundarySurface getBoundarySurfaceForGmlID(String gmlID, List<? extends SPCityObject> list) {
		for (SPCityObject building : list) {
			for (SPBoundarySurface surface : building.getBoundarySurfaces()) {
				if (gmlID.equals(surface.getId())) {
					return surface;
				}
			}
		}
		return null;
	}

	private float getPrecisionOfTrianglesCalculated() {
		return shadowMetaInfo.getPrecisionOfBuildingCalculated();
	}

	public void addBuilding(SPBuilding b) {
		buildings.add(b);	
	}

	
	public boolean removeBuilding(SPBuilding b) {
		// This removes the first element equal to b and reports whether one was found.
		return buildings.remove(b);
	}

	public void addVegetationObject(SPVegetationObject p) {
		vegetation.add(p);
	}
	
	public boolean removeVegetationObject(SPVegetationObject vo) {
		return vegetation.remove(vo);
	}

	public List<SPBuilding> getBuildings() {
		return buildings;
	}
	
	public List<SPVegetationObject> getVegetation() {
		return vegetation;
	}

	public Vector3d getCenter() {
		return center;
	}

	public void setCenter(Vector3d center) {
		this.center = center;
	}

	/**
	 * Only buildings are counted; vegetation and ground objects are left out.
	 */
	public long getTotalShadowTrianglesCount() {
		long totalShadowTrianglesCount = 0;
		for (SPCityObject b : buildings) {
			for (SPBoundarySurface surface : b.getBoundarySurfaces()) {
				for (SPPolygon p : surface.getPolygons()) {
					totalShadowTrianglesCount += p.getShadowTriangles().size();
				}
			}
		}
		return totalShadowTrianglesCount;
	}

	/**
	 * Method for debugging and development purposes. Prints a multitude of information and shadow statistics in a single method
	 * 
	 * @param time is the time for which we want the statistics.
	 */
	public void printStatistic(ZonedDateTime time) {
		// Needs calculateCentersOfEverythingInCity and rebaseCityInOrigin to have run, since
		// center and cityMovedBy are read below.
		if (time == null) {
			throw new IllegalArgumentException("time may not be null");
		}

		System.out.println("City statistics");
		System.out.println("Number of Buildings: " + buildings.size());
		System.out.println("Number of VegetationObjects: " + vegetation.size());

		if (shadowMetaInfo.getSunDirections() == null) {
			System.out.println("no shadow calculated for city");
			return;
		}

		// TODO needs to be set according to the used EPSG code!
		String epsg = "EPSG:31467";

		double[] position = new double[2];
		// cityMovedBy is the negated minimum, so subtracting it restores the original coordinate.
		// A center x of 200 with cityMovedBy x of -3500000 gives 3500200.
		position[0] = Math.abs(center.getX() - cityMovedBy.getX());
		position[1] = Math.abs(center.getZ() - cityMovedBy.getZ());

		double[] lonLat = SunPositionCalculator.getLonLatForEPSG(epsg, position);

		SunPosition pos = SunPositionCalculator.getSunPositionForLonLatAtTime(time, lonLat[0], lonLat[1]);
		int ray = pos.getRay(this);
		System.out.println("ArrayIndex (ray): " + ray);
		// -1 from getRay marks the sun as below the horizon; nothing below could index the shadow
		// sets with it.
		if (ray == -1) {
			System.out.println("Sun is under horizon, no meaningful statistic made.");
			return;
		}

		int shadowTriangleCount = 0, triangleCount = 0, numberOfShadedTriangles = 0;
		int numberOfShadowedTrianglesByVegetation = 0;
		int numberOfShadowedTrianglesOnlyByVegetation = 0;

		for (SPCityObject b : buildings) {
			for (SPBoundarySurface bs : b.getBoundarySurfaces()) {
				for (SPPolygon p : bs.getPolygons()) {
					// With a building precision of 0 or less, no shadow triangles are counted, and
					// the total below uses the plain triangles instead.
					if (shadowMetaInfo.getPrecisionOfBuilding() > 0) {
						shadowTriangleCount += p.getShadowTriangles().size();

						for (ShadowTriangle st : p.getShadowTriangles()) {

							if (st.getShadowSet().get(ray) || st.getVegetationShadowSet().get(ray)) {
								numberOfShadedTriangles++;
							}

							if (st.getVegetationShadowSet().get(ray)) {
								numberOfShadowedTrianglesByVegetation++;
								if (!st.getShadowSet().get(ray)) {
									numberOfShadowedTrianglesOnlyByVegetation++;
								}
							}
						}
					}
					triangleCount += p.getTriangles().size();
				}
			}
		}

		System.out.println("ShadowTriangle count: " + shadowTriangleCount);
		System.out.println("Triangle count: " + triangleCount);

		int vegetationTriangleCount = 0;

		for (SPCityObject b : vegetation) {
			for (SPBoundarySurface bs : b.getBoundarySurfaces()) {
				for (SPPolygon p : bs.getPolygons()) {
					vegetationTriangleCount += p.getTriangles().size();
				}
			}
		}

		System.out.println("VegetationTriangle count: " + vegetationTriangleCount);

		if (shadowMetaInfo.getPrecisionOfBuilding() > 0) {
			System.out.println("Total displayed Triangle count: " + (vegetationTriangleCount + shadowTriangleCount));
		} else {
			System.out.println("Total displayed Triangle count: " + (vegetationTriangleCount + triangleCount));
		}

		System.out.println("Shadow statistics");
		System.out.println("Time: " + time);
		System.out.println("Number of triangles shadowed: " + numberOfShadedTriangles);
		// Float division: if no shadow triangles were counted, this prints NaN rather than
		// throwing.
		System.out.println("Percentage of city shadowed: " + (((float) numberOfShadedTriangles / shadowTriangleCount) * 100) + "%");
		System.out.println("Number of triangles shadowed by Vegetation: " + numberOfShadowedTrianglesByVegetation);
		System.out.println("Number of triangles shadowed only by Vegetation: " + numberOfShadowedTrianglesOnlyByVegetation);

	}

	public Vector3d getCityMovedBy() {
		return cityMovedBy;
	}

}
