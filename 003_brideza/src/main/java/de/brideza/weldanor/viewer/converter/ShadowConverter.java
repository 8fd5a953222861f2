/*
 * Turns the shadow city stored on a model into colored triangle meshes for one point in time, and
 * answers right-clicks on boundary surfaces with a popup listing the spans when the surface is not
 * shadowed. getViewerDataForTime passes the model to mapCity, which stores the shadow city in the
 * shared city field and finds the sun ray index for the given time at the city center. mapCity
 * then counts triangles per color bucket and fills point, face and feature arrays in a second
 * pass, which must classify triangles exactly as the count did. The popup's background interval
 * search reads that same city field, so a map for some time has to be built before a click can be
 * answered.
 */
package de.brideza.weldanor.viewer.converter;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorObject;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.brideza.weldanor.viewer.IDType;
import de.brideza.weldanor.viewer.JavafxViewerData;
import de.brideza.weldanor.viewer.MonthDayTimeInterval;
import de.brideza.weldanor.viewer.PopupMenu;
import de.brideza.weldanor.viewer.SubMenu;
import de.brideza.weldanor.viewer.TimeStep;

import eu.weldanor.shadow.model.SPBoundarySurface;
import eu.weldanor.shadow.model.SPCity;
import eu.weldanor.shadow.model.SPCityObject;
import eu.weldanor.shadow.model.SPPolygon;
import eu.weldanor.shadow.model.ShadowTriangle;
import eu.weldanor.shadow.model.TimeInterval;
import eu.weldanor.shadow.model.Triangle;
import eu.weldanor.shadow.opencl.SunPosition;
import eu.weldanor.shadow.opencl.SunPositionCalculator;
import eu.weldanor.shadow.processor.ShadowProcessor;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;

public class ShadowConverter extends Converter<WeldaNorModel> {
	/**
	 * A single interval from 1 January to 31 December, built once in the constructor and returned
	 * by getAvailableTimes, so every day of the year can be selected.
	 */
	private ArrayList<MonthDayTimeInterval> availableTimes;
	
	/**
	 * Indices into the nine color buckets used by mapCity for points, faces, features and colors;
	 * each value from 0 to 8 must stay unique, since nColor + 1 arrays are allocated and a
	 * triangle's bucket is chosen by these numbers.
	 */
	private static final int DARKGRAY = 0;
	private static final int GREEN = 1;
	private static final int GRAY = 2;
	private static final int WHITE = 3;
	private static final int RED = 4;
	private static final int DARKRED = 5;
	private static final int LIGHTRED = 6;
	private static final int DARKGREEN = 7;
	private static final int LIGHTGREEN = 8;

	public ShadowConverter() {
		/* create all available days */
		availableTimes = new ArrayList<>();
		
		MonthDay from = MonthDay.of(1, 1);
		MonthDay to = MonthDay.of(12, 31);
		MonthDayTimeInterval ti = new MonthDayTimeInterval(from, to);
		availableTimes.add(ti);
	}

	@Override
	public void userClickedOnFeature(MouseButton mouseButton, Object feature, ZonedDateTime currentSelectedTime, PopupMenu menu, double x, double y) {
		// Only a secondary-button click on a boundary surface opens the menu; any other button, a
		// null feature or another feature type leaves the menu untouched.
		if (mouseButton != MouseButton.SECONDARY) {
			return;
		}
		if (feature == null) {
			return;
		}
		if (!(feature instanceof SPBoundarySurface)) {
			return;
		}
		final SPBoundarySurface surface = (SPBoundarySurface) feature;
		menu.clear();
		menu.addTitle("BoundarySurface");
		menu.addSeparatorLine();
		menu.addKeyValuePair("GML ID", surface.getId());
		menu.addKeyValuePair("SurfaceType", surface.getType().toString());
		SubMenu subMenu = menu.addSubMenu("Parent");
		subMenu.addTitle("Building");
		subMenu.addSeparatorLine();
		subMenu.addKeyValuePair("GML ID", surface.getBuilding().getId());
		final SubMenu verschattungsMenu = menu.addSubMenu("Verschattung");
		verschattungsMenu.addTitle("Verschattung");
		verschattungsMenu.addSeparatorLine();
		
		// The menu is shown before the shadow search runs, so it appears at once; the Verschattung
		// submenu is filled later by the thread below.
		menu.show(x, y);
		
		// shadow intervals are computed in the background and appended to the shown menu
		Thread t = new Thread() {
			@Override
			public void run() {
				// Lines are written for the selected day and then for the fixed dates 1 January, 1
				// March, 1 June and 1 September, each heading printed as day.month, so 1 March
				// gives 01.03.
				MonthDay month = MonthDay.from(currentSelectedTime);
				verschattungsMenu.addLine(String.format("Verschattung am: %02d.%02d", month.getDayOfMonth(), month.getMonthValue()));
				addShadowedLines(surface.getId(), month, verschattungsMenu);
				
				month = MonthDay.of(1, 1);
				verschattungsMenu.addLine(String.format("Verschattung am: %02d.%02d", month.getDayOfMonth(), month.getMonthValue()));
				addShadowedLines(surface.getId(), month, verschattungsMenu);
				
				month = MonthDay.of(3, 1);
				verschattungsMenu.addLine(String.format("Verschattung am: %02d.%02d", month.getDayOfMonth(), month.getMonthValue()));
				addShadowedLines(surface.getId(), month, verschattungsMenu);
				
				month = MonthDay.of(6, 1);
				verschattungsMenu.addLine(String.format("Verschattung am: %02d.%02d", month.getDayOfMonth(), month.getMonthValue()));
				addShadowedLines(surface.getId(), month, verschattungsMenu);
				
				month = MonthDay.of(9, 1);
				verschattungsMenu.addLine(String.format("Verschattung am: %02d.%02d", month.getDayOfMonth(), month.getMonthValue()));
				addShadowedLines(surface.getId(), month, verschattungsMenu);
			}
		};
		t.start();
	}

	/**
	 * Uses a 0.2 threshold, so a sample counts as unshadowed when less than that share of the
	 * surface is in shadow; an empty result yields the single line saying the surface is always
	 * shaded.
	 */
	private void addShadowedLines(String gmlID, MonthDay date, SubMenu menu) {
		List<TimeInterval> intervals = getSurfaceIsNotShadowedIntervals(gmlID, 0.2, date);
		if (intervals.isEmpty()) {
			menu.addLine("Flaeche ist immer beschattet");
		}
		for (TimeInterval t : intervals) {
			menu.addLine("von " + t + " nicht beschattet");
		}
	}
	@Override
	public IDType getIDType() {
		//FIXME return correct IDType here
		return null;
	}

	@Override
	public HashMap<String, Double> getValueMap(ZonedDateTime cal) {
		//FIXME return correct valueMap here
		return null;
	}

	@Override
	public List<WeldaNorObject> getCityObjects() {
		//FIXME return correct List with WeldaNorObjects here
		return null;
	}

	@Override
	public JavafxViewerData getViewerDataForTime(ZonedDateTime cal) {
		return mapCity(getData(), cal);
	}

	@Override
	public TimeStep getTimeStep() {
		return TimeStep.HOUR;
	}
	
	@Override
	public ArrayList<MonthDayTimeInterval> getAvailableTimes() {
		return availableTimes;
	}

	/**
	 * Samples the chosen day every ten minutes, 144 times from 00:00 to 23:50 UTC, and collects
	 * runs where the surface's shadow share for the sun's current ray is below
	 * notShadowedPercentage. A run opens at the first sample under the threshold and closes at the
	 * first sample at or above it, or at a sample with no ray, using that sample's time as its
	 * end. A run still open after 23:50 is not added, and the result is empty when the surface has
	 * no shadow percentages.
	 */
	private List<TimeInterval> getSurfaceIsNotShadowedIntervals(String surfaceGmlID, double notShadowedPercentage, MonthDay date) {
		String epsg = getData().getLocation().getCoordinateReferenceSystemName();
		List<TimeInterval> intervals = new ArrayList<>();
		
		// simulate using the first vertex
		SPBoundarySurface surface = city.getBoundarySurfaceForGmlID(surfaceGmlID);
		Vector3d vertex = surface.getPolygons().get(0).getTriangles().get(0).getVertices()[0];
		
		if (surface.getPercentShadow() == null) {
			return intervals;
		}
		// The horizontal position is x and z; subtracting the city's offset and taking absolute
		// values gives the coordinates handed to the EPSG conversion, so an x of 100 with an
		// offset of 40 gives 60.
		double[] point = new double[] { vertex.getX(), vertex.getZ() };
		
		Vector3d cityMovedBy = city.getCityMovedBy();
		point[0] = Math.abs(point[0] - cityMovedBy.getX());
		point[1] = Math.abs(point[1] - cityMovedBy.getZ());
		double[] lonLat = SunPositionCalculator.getLonLatForEPSG(epsg, point);
		
		//TODO: calculate an interval from sunrise to sunset maybe.
		ZonedDateTime noShadowBegin = null;
		for (int hour = 0; hour < 24; hour++) {
			for (int minute = 0; minute < 60; minute += 10) {
				// The year is fixed to 2015, so only the month and day from the argument vary.
				LocalDate localDate = LocalDate.of(2015, date.getMonthValue(), date.getDayOfMonth());
				LocalTime localTime = LocalTime.of(hour, minute);
				LocalDateTime time = LocalDateTime.of(localDate, localTime);
				ZonedDateTime zonedTime = time.atZone(ZoneId.of("UTC"));
				SunPosition pos = SunPositionCalculator.getSunPositionForLonLatAtTime(zonedTime, lonLat);
				int ray = pos.getRay(city);
				// A ray of -1 means the sun position maps to no ray of the city; if a run is open,
				// this closes it and leaves the remaining minutes of that hour.
				if (ray != -1) {
					// getPercentShadow is indexed by ray, so its length has to cover every ray
					// index that getRay can return.
					if (surface.getPercentShadow()[ray] < notShadowedPercentage) {
						if (noShadowBegin == null) {
							noShadowBegin = zonedTime;
						}
					} else {
						if (noShadowBegin != null) {
							TimeInterval interval = new TimeInterval(noShadowBegin, zonedTime);
							intervals.add(interval);
							noShadowBegin = null;
						}
					}
				} else {
					if (noShadowBegin != null) {
						TimeInterval interval = new TimeInterval(noShadowBegin, zonedTime);
						intervals.add(interval);
						noShadowBegin = null;
						break;
					}
				}
			}
		}

		return intervals;
	}

	/**
	 * Shadow city of the last model mapped; mapCity writes it and getSurfaceIsNotShadowedIntervals
	 * reads it, and it stays null until a map is built.
	 */
	private SPCity city = null;

	/**
	 * Takes the city center's x and z, removes the city offset and converts the result to lon/lat,
	 * so one sun ray for time cal decides the color of every building and vegetation triangle.
	 */
	private JavafxViewerData mapCity(WeldaNorModel model, ZonedDateTime cal) {
		SPCity shadowModel = (SPCity) model.getAttribute(ShadowProcessor.SHADOW_CITY);

		city = shadowModel;
		int nColor = 8;
		double[][] pointArrays = new double[nColor + 1][];
		int[][] faceArrays = new int[nColor + 1][];
		Object[][] features = new Object[nColor + 1][];
		String epsg = model.getLocation().getCoordinateReferenceSystemName();
		double[] referencePoint = new double[2];
		
		referencePoint[0] = city.getCenter().getX();
		referencePoint[1] = city.getCenter().getZ();
		
		Vector3d cityMovedBy = city.getCityMovedBy();
		referencePoint[0] = Math.abs(referencePoint[0] - cityMovedBy.getX());
		referencePoint[1] = Math.abs(referencePoint[1] - cityMovedBy.getZ());
		
		double[] lonLat = SunPositionCalculator.getLonLatForEPSG(epsg, referencePoint);
		SunPosition pos = SunPositionCalculator.getSunPositionForLonLatAtTime(cal, lonLat);
		int ray = pos.getRay(city);

		// This first pass counts nine coordinates per triangle in each bucket, so the array sizes
		// are exact; the fill loop below must pick the same bucket for each triangle, or writes
		// run past an array or leave zeros.
		int[] numberOfPointsPerArray = calculateNumberOfPointsPerColor(city, nColor, ray);

		// creates an array with the final size of all arrays needed
		for (int i = 0; i < numberOfPointsPerArray.length; i++) {
			pointArrays[i] = new double[numberOfPointsPerArray[i]];
			// Each vertex takes a pair of face entries, so a bucket with 18 coordinates (two
			// triangles, six vertices) gets 12 face ints and 2 feature slots.
			faceArrays[i] = new int[(numberOfPointsPerArray[i] / 3) * 2];
			features[i] = new Object[numberOfPointsPerArray[i] / 9];
		}

		// Next free coordinate index per bucket; dividing it by 9 gives the current triangle's
		// feature slot.
		int[] positions = new int[nColor + 1]; // current positions of
												// pointAarays

		for (SPCityObject b : city.getBuildings()) {
			for (SPBoundarySurface bs : b.getBoundarySurfaces()) {
				int shadow;
				int vegShadow;
				int noShadow;

				// if current boundarySurface is a roof use different shades of
				// red
				if (bs.getType() == SPBoundarySurface.SurfaceType.ROOF) {
					shadow = DARKRED;
					vegShadow = RED;
					noShadow = LIGHTRED;
				} else {
					shadow = DARKGRAY;
					vegShadow = GRAY;
					noShadow = WHITE;
				}
				for (SPPolygon p : bs.getPolygons()) {
					for (ShadowTriangle st : p.getShadowTriangles()) {
						int color;
						// A negative ray paints every triangle as shadowed; otherwise a hit in the
						// shadow set wins over a vegetation shadow hit, and neither hit gives the
						// lit color.
						if (ray < 0 || st.getShadowSet().get(ray)) {
							color = shadow;
						} else {
							if (st.getVegetationShadowSet().get(ray)) {
								color = vegShadow;
							} else {
								color = noShadow;
							}
						}
						Object[] featureArray = features[color];
						// Each triangle's slot holds its boundary surface, the object type
						// userClickedOnFeature checks for.
						featureArray[positions[color] / 9] = bs;
						double[] points = pointArrays[color];
						for (Vector3d v : st.getVertices()) {
							points[positions[color]] = v.getX();
							points[positions[color] + 1] = v.getY();
							points[positions[color] + 2] = v.getZ();
							positions[color] += 3;
						}
					}
				}
			}
		}
		// Vegetation is appended after the buildings into the same arrays, continuing from the
		// current positions.
		storeVegetationData(city, pointArrays, features, positions, ray);

		// create faces
		for (int i = 0; i < faceArrays.length; i++) {
			// Entries alternate a point index and a texture index cycling 0, 1, 2; for the second
			// triangle j runs from 6 to 10, giving 3,0,4,1,5,2.
			for (int j = 0; j < faceArrays[i].length; j += 2) {
				faceArrays[i][j] = j / 2;
				faceArrays[i][j + 1] = (j / 2) % 3;
			}
		}

		// Roofs use three reds, other building surfaces three grays and vegetation three greens,
		// from darkest for shadowed to lightest for lit; plain GREEN covers both vegetation in
		// vegetation shadow and vegetation without shadow triangles.
		Color[] colors = new Color[nColor + 1];
		colors[DARKGRAY] = Color.grayRgb(70);
		colors[GRAY] = Color.grayRgb(110);
		colors[WHITE] = Color.WHITE;

		colors[GREEN] = Color.GREEN;
		colors[DARKRED] = Color.rgb(120, 0, 0);
		colors[RED] = Color.rgb(190, 0, 0);
		colors[LIGHTRED] = Color.RED;
		
		colors[LIGHTGREEN] = Color.LIGHTGREEN;
		colors[DARKGREEN] = Color.DARKGREEN;

		JavafxViewerData data = new JavafxViewerData(pointArrays, faceArrays, colors, features);

		// Passes the city's offset along with the vertex coordinates, which are written as stored
		// in the city.
		Vector3d movedBy = city.getCityMovedBy();
		data.setMoveX(movedBy.getX());
		data.setMoveY(movedBy.getY());
		data.setMoveZ(movedBy.getZ());
		return data;
	}

	/**
	 * Polygons without shadow triangles are drawn plain green from their ordinary triangles; the
	 * rest are colored by shadow state like buildings, matching the split in
	 * countVegetationPoints.
	 */
	private void storeVegetationData(SPCity city, double[][] pointArrays, Object[][] features, int[] positions, int ray) {
		for (SPCityObject b : city.getVegetation()) {
			for (SPBoundarySurface bs : b.getBoundarySurfaces()) {
				for (SPPolygon p : bs.getPolygons()) {
					if (p.getShadowTriangles().isEmpty()) {
						storeAsGreenTriangles(pointArrays, features, positions, bs, p);
					} else {
						storeAsShadowGreenTriangles(pointArrays, features, positions, ray, bs, p);
					}
				}
			}
		}

	}

	private void storeAsShadowGreenTriangles(double[][] pointArrays, Object[][] features, int[] positions, int ray, SPBoundarySurface bs, SPPolygon p) {
		for (ShadowTriangle st : p.getShadowTriangles()) {
			int shadow = DARKGREEN;
			int vegShadow = GREEN;
			int noShadow = LIGHTGREEN;
			

			int color;
			if (ray < 0 || st.getShadowSet().get(ray)) {
				color = shadow;
			} else {
				if (st.getVegetationShadowSet().get(ray)) {
					color = vegShadow;
				} else {
					color = noShadow;
				}
			}
			Object[] featureArray = features[color];
			featureArray[positions[color] / 9] = bs;
			double[] points = pointArrays[color];
			for (Vector3d v : st.getVertices()) {
				points[positions[color]] = v.getX();
				points[positions[color] + 1] = v.getY();
				points[positions[color] + 2] = v.getZ();
				positions[color] += 3;
			}
		}
	}

	private void storeAsGreenTriangles(double[][] pointArrays, Object[][] features, int[] positions, SPBoundarySurface bs, SPPolygon p) {
		for (Triangle t : p.getTriangles()) {
			int color = GREEN;
			Object[] featureArray = features[color];
			featureArray[positions[color] / 9] = bs;
			double[] points = pointArrays[color];
			for (Vector3d v : t.getVertices()) {
				points[positions[color]] = v.getX();
				points[positions[color] + 1] = v.getY();
				points[positions[color] + 2] = v.getZ();
				positions[color] += 3;
			}
		}
	}

	/**
	 * Counting pass of mapCity: buildings first, then vegetation, with the same color choice as
	 * the fill, returning coordinate counts per bucket.
	 */
	private int[] calculateNumberOfPointsPerColor(SPCity city, int nColor, int ray) {
		int[] numberOfPointsPerArray = new int[nColor + 1];
		for (SPCityObject b : city.getBuildings()) {
			for (SPBoundarySurface bs : b.getBoundarySurfaces()) {
				countBuildingShadowTriangles(ray, numberOfPointsPerArray, bs);
			}
		}
		countVegetationPoints(city, ray, numberOfPointsPerArray);
		return numberOfPointsPerArray;
	}

	private void countBuildingShadowTriangles(int ray, int[] numberOfPointsPerArray, SPBoundarySurface bs) {
		int shadow;
		int vegShadow;
		int noShadow;

		// if current boundarySurface is a roof use different shades of red
		if (bs.getType() == SPBoundarySurface.SurfaceType.ROOF) {
			shadow = DARKRED;
			vegShadow = RED;
			noShadow = LIGHTRED;
		} else {
			shadow = DARKGRAY;
			vegShadow = GRAY;
			noShadow = WHITE;
		}

		for (SPPolygon p : bs.getPolygons()) {
			for (ShadowTriangle st : p.getShadowTriangles()) {
				if (ray < 0 || st.getShadowSet().get(ray)) {
					numberOfPointsPerArray[shadow] += 9;
				} else {
					if (st.getVegetationShadowSet().get(ray)) {
						numberOfPointsPerArray[vegShadow] += 9;
					} else {
						numberOfPointsPerArray[noShadow] += 9;
					}
				}
			}
		}
	}

	private void countVegetationPoints(SPCity city, int ray, int[] numberOfPointsPerArray) {
		for (SPCityObject b : city.getVegetation()) {
			for (SPBoundarySurface bs : b.getBoundarySurfaces()) {
				for (SPPolygon p : bs.getPolygons()) {
					if (p.getShadowTriangles().isEmpty()) {
						// Polygons without shadow triangles count their plain triangles instead,
						// so 4 triangles add 36 to GREEN.
						numberOfPointsPerArray[GREEN] += p.getTriangles().size() * 9;
					} else {
						countVegetationShadowTriangles(ray, numberOfPointsPerArray, p);
					}
				}
			}
		}
	}

	private void countVegetationShadowTriangles(int ray, int[] numberOfPointsPerArray, SPPolygon p) {
		int shadow = DARKGREEN;
		int vegShadow = GREEN;
		int noShadow = LIGHTGREEN;

		for (ShadowTriangle st : p.getShadowTriangles()) {
			if (ray < 0 || st.getShadowSet().get(ray)) {
				numberOfPointsPerArray[shadow] += 9;
			} else {
				if (st.getVegetationShadowSet().get(ray)) {
					numberOfPointsPerArray[vegShadow] += 9;
				} else {
					numberOfPointsPerArray[noShadow] += 9;
				}
			}
		}
	}
}
