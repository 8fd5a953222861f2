package de.brideza.weldanor.viewer.converter;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorObject;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.meshgenerator.Triangle3d;
import de.pelvera.stuttgart.weldanor2.meshgenerator.TriangulatedGeometry;
import de.pelvera.stuttgart.weldanor2.meshgenerator.TriangulatedPolygon;
import de.brideza.weldanor.viewer.ColorInterval;
import de.brideza.weldanor.viewer.IDType;
import de.brideza.weldanor.viewer.JavafxViewerData;
import de.brideza.weldanor.viewer.MonthDayTimeInterval;
import de.brideza.weldanor.viewer.PopupMenu;
import de.brideza.weldanor.viewer.TimeStep;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;

import org.w3c.dom.Document;

/**
 * This is the class which has to be extended in order to prepare the 3D model
 * data for the viewer. A converter maps the gml:id of each city object to a
 * value, which is then mapped to a color by the configured color intervals.
 */
public abstract class Converter<T> {
	protected static final Color DEFAULT_COLOR = Color.WHITE;
	private ArrayList<ColorInterval> colorIntervals;
	private ArrayList<MonthDayTimeInterval> availableTimes;
	private T data;
	@SuppressWarnings("ucd")
	private Color defaultcolor = DEFAULT_COLOR;
	private Document doc;
	private TimeStep step;

	/**
	 * An ID Type of what this Converter works with, like
	 * {@link IDType#POLYGON} or {@link IDType#BUILDING}.
	 * 
	 * @return returns an IDTYPE.
	 */
	public abstract IDType getIDType();

	/**
	 * The map of gml:ids and some measure.
	 * 
	 * @return the value for each gml:id at the given time.
	 */
	public abstract HashMap<String, Double> getValueMap(ZonedDateTime cal);

	/**
	 * The objects to draw. Each one's geometry is triangulated on every render, and objects with a
	 * null geometry are left out.
	 */
	public abstract List<WeldaNorObject> getCityObjects();

	/**
	 * Default Color for buildings, surfaces, ... in the 3D View.
	 * 
	 * @return the color used for objects without a matching color interval.
	 */
	@SuppressWarnings("ucd")
	public Color getDefaultColor() {
		return defaultcolor;
	}

	@SuppressWarnings("ucd")
	public void setDefaultColor(Color color) {
		this.defaultcolor = color;
	}

	/**
	 * Feature is a building, surface or something else which depends on the
	 * {@link IDType}.
	 * 
	 * @param mouseButton
	 *          Mouse button which was clicked.
	 * @param feature
	 *          Surface, Zone, ... which was clicked.
	 * @param currentSelectedTime
	 *          Current selected time.
	 * @param menu
	 *          If you want to open the menu create a menu and set a MenuItem and
	 *          use directly menu.show(...);
	 * @param sceneX
	 *          x Position for the popup menu.
	 * @param sceneY
	 *          y Position for the popup menu.
	 */
	@SuppressWarnings("ucd")
	public void userClickedOnFeature(MouseButton mouseButton, Object feature,
			ZonedDateTime currentSelectedTime, PopupMenu menu, double sceneX,
			double sceneY) {
		/* Do nothing. If a converter wants to react then override this method. */
	}

	/**
	 * Rebuilds the whole mesh on each call: it triangulates getCityObjects() and queries
	 * getValueMap(cal) again.
	 */
	public JavafxViewerData getViewerDataForTime(ZonedDateTime cal) {
		return createJavafxViewerData(cal);
	}

	/**
	 * The list is kept as given, not copied, so later changes to it show in the next render. Its
	 * order fixes the bucket indices.
	 */
	public void setColors(ArrayList<ColorInterval> array) {
		this.colorIntervals= array;
	}

	@SuppressWarnings("ucd")
	public ArrayList<ColorInterval> getColors() {
		return colorIntervals;
	}

	@SuppressWarnings("ucd")
	public void setAvailableTimes(ArrayList<MonthDayTimeInterval> availableTimes) {
		this.availableTimes= availableTimes;
	}

	@SuppressWarnings("ucd")
	public ArrayList<MonthDayTimeInterval> getAvailableTimes() {
		return availableTimes;
	}

	public void setTimeStep(TimeStep step) {
		this.step= step;
	}

	@SuppressWarnings("ucd")
	public TimeStep getTimeStep() {
		return step;
	}

	public void setData(T data) {
		this.data= data;
	}

	@SuppressWarnings("ucd")
	public T getData() {
		return data;
	}

	/**
	 * POLYGON throws and any other unlisted type yields null, so only BUILDING and
	 * BOUNDARY_SURFACE converters produce viewer data.
	 */
	private JavafxViewerData createJavafxViewerData(ZonedDateTime cal) {
		// Map the city objects to their colors depending on the ID type.
		switch (getIDType()) {
		case BUILDING:
			return mapBuildingToColor(cal);
		case BOUNDARY_SURFACE:
			return mapSurfaceToColor(cal);
		case POLYGON:
			throw new IllegalStateException("not yet implemented");
		default:
			return null;
		}
	}

	/**
	 * Calculates a JavafxViewerData object with colors onto its Surface objects.
	 * 
	 * @param cal
	 *          Time, specifying calculated JavafxViewerData object.
	 * @return Calculated JavafxViewerData object in cal Time.
	 */
	private JavafxViewerData mapSurfaceToColor(ZonedDateTime cal) {
		/* Transform the model which was preloaded. */
		List<TriangulatedGeometry> triangulatedGeometries = triangulateModel(
				getCityObjects());
		// Unlike the building path, there is no fallback for null here. setColors must have been
		// called, and getValueMap must not return null.
		ArrayList<ColorInterval> colorDefinitions = getColors();

		/* The number of different colors used in the model. */
		int nColor = colorDefinitions.size();

		/* The arrays for all the points (buildings) which have the same color. */
		double[][] pointArrays = new double[nColor + 1][];
		// Index nColor is an extra default bucket for values outside every interval. It is drawn
		// with defaultcolor.
		int[][] faceArrays = new int[nColor + 1][];
		/* The arrays for all the buildings which have the same color. */
		WeldaNorObject[][] buildings = new WeldaNorObject[nColor + 1][];
		/* Number of points which is needed for each type of color. */
		int[] numberOfPointsPerArray = new int[nColor + 1];

		/* The value for each surface ID. */
		HashMap<String, Double> idToValueMap = getValueMap(cal);

		// The first pass only counts doubles per bucket, so each array can be allocated at its
		// exact size. The second pass must skip the same polygons and pick the same bucket, or
		// writes overrun or underfill the arrays.
		for (TriangulatedGeometry triangulatedGeometry : triangulatedGeometries) {
			for (TriangulatedPolygon polygon : triangulatedGeometry
					.getTriangulatedPolygons()) {
				Surface surface = polygon.getOriginal().getPartOf();
				if(surface == null) {
					continue;
				}
                int points = 0;
                // Each triangle needs 9 doubles: 3 vertices with 3 coordinates each. For example,
                // 2 triangles need 18.
                points = polygon.getTriangles().size() * 9;
                String gmlID = surface.getGmlId();
                double value;
                Double valueDouble = idToValueMap.get(gmlID);
                if(valueDouble != null) {
                	value = valueDouble.doubleValue();
                } else {
                	// IDs missing from the value map get negative infinity. They land in the
                	// default bucket unless some interval contains that value.
                	value = Double.NEGATIVE_INFINITY;
                }

                boolean foundColorForID = false;
                // Prüfen, ob das Gebäude in einen Bereich der Grenzintervalle
                // liegt (Bereiche können sich nicht überschneiden bzw.
                // dürfen keine doppelten grenzen existieren)
                for (int i = 0; i < nColor; i++) {
                    if (colorDefinitions.get(i).contains(value)) {
                        foundColorForID = true;

                        // Anzahl der Punkte erhoehen
                        numberOfPointsPerArray[i] += points;

                        // The first matching interval wins. The fill pass breaks at the same
                        // point, so both passes agree.
                        break;
                    }
                }

                // Wenn das Gebaeude nicht beruecksichtigt wurde,
                // in den Array mit den Gebaeuden, welche sich nicht in einem Bereich befinden
                // die Anzahl erhoehen
                if (!foundColorForID) {
                    numberOfPointsPerArray[nColor] += points;
                }
			}
		}

		// Punktearrays und Farbarrays erstellen
		for (int i = 0; i < numberOfPointsPerArray.length; i++) {
			pointArrays[i] = new double[numberOfPointsPerArray[i]];
			// Two ints per vertex. For example, 18 doubles give 6 vertices and so 12 ints.
			faceArrays[i] = new int[(numberOfPointsPerArray[i] / 3) * 2];
			// One entry per triangle. The runtime type is Zone[], so every object stored must be a
			// Zone, or the store throws ArrayStoreException.
			buildings[i] = new Zone[numberOfPointsPerArray[i] / 9];
		}
		
		// Point Arrays befuellen
		int[] positions = new int[nColor + 1];

		for (TriangulatedGeometry triangulatedGeometry : triangulatedGeometries) {
			for (TriangulatedPolygon polygon : triangulatedGeometry
					.getTriangulatedPolygons()) {
				Surface surface = polygon.getOriginal().getPartOf();
				if (surface == null) {
					continue;
				}
				String gmlID = surface.getGmlId();
				double value;
                Double valueDouble = idToValueMap.get(gmlID);
                if(valueDouble != null) {
                	value = valueDouble.doubleValue();
                } else {
                	value = Double.NEGATIVE_INFINITY;
                }
	
				/*
				 * Feststellen, wo die Werte abgespeichert werden muessen
				 */
				boolean foundColorForID = false;
	
				double[] points = null;
				int currentColorArrayIndex = -1;
				int i;
				for (i = 0; i < nColor; i++) {
					if (colorDefinitions.get(i).contains(value)) {
						foundColorForID = true;
	
						points = pointArrays[i];
						currentColorArrayIndex = i;
						break;
					}
				}
	
				// Wenn der Punkt keinem Bereich zugeordnet wurde, wird die Allgemeine
				// Liste
				// verwendet
				if (!foundColorForID) {
					points = pointArrays[nColor];
					currentColorArrayIndex = nColor;
				}
	
				/*
				 * Die Werte abspeichern
				 */
				for (Triangle3d triangle : polygon.getTriangles()) {
					// positions advances by 9 per triangle, so positions/9 is this triangle's
					// index within its bucket.
					buildings[currentColorArrayIndex][positions[currentColorArrayIndex] / 9] = triangulatedGeometry
							.getOriginal().getParent();
	
					// Punkt 1 der Face abspeichern
					Vector3d a = triangle.getA();
					insertPoints(positions, points, currentColorArrayIndex, a);
	
					// Punkt 2 der Face abspeichern
					Vector3d b = triangle.getB();
					insertPoints(positions, points, currentColorArrayIndex, b);
	
					// Punkt 3 der Face abspeichern
					Vector3d c = triangle.getC();
					insertPoints(positions, points, currentColorArrayIndex, c);
				}
			}
		}
		
		/*
		 * Stadtmodell an den Koordinatenursprung verschieben
		 */
		rebaseCityAtOrigin(pointArrays);
		
		// Face Arrays befuellen
		for (int i = 0; i < faceArrays.length; i++) {
			// Faces are pairs of a vertex index and a texture index that cycles 0, 1, 2. For one
			// triangle this gives [0,0,1,1,2,2].
			for (int j = 0; j < faceArrays[i].length; j += 2) {
				faceArrays[i][j] = j / 2;
				faceArrays[i][j + 1] = (j / 2) % 3;
			}
		}

		/*
		 * Farbliste erstellen
		 */
    Color[] colors = new Color[nColor + 1];

        for (int i = 0; i < nColor; i++) {
            colors[i] = colorDefinitions.get(i).getColor();
        }
        // The last color goes with the default bucket at index nColor.
        colors[nColor] = defaultcolor;

		return new JavafxViewerData(pointArrays, faceArrays, colors, buildings);
	}

	/**
	 * Inserts a vector into a pointArray.
	 * 
	 * @param positions
	 *          The position array for the insertions.
	 * @param pointArray
	 *          The double array to which the positions array applies.
	 * @param arrayIndex
	 *          The index of the type to which the insertion will be done.
	 *          Corresponds with the position to which the vector will be added.
	 * @param vector
	 *          The vector to add.
	 */
	private void insertPoints(int[] positions, double[] pointArray,
			int arrayIndex, Vector3d vector) {
		// Coordinates are stored as X, Z, Y. rebaseCityAtOrigin reads them in the same order.
		pointArray[positions[arrayIndex]] = vector.getX();
		pointArray[positions[arrayIndex] + 1] = vector.getZ();
		pointArray[positions[arrayIndex] + 2] = vector.getY();

		// Die aktuelle Position im Array erhoehen
		positions[arrayIndex] += 3;
	}

	private JavafxViewerData mapBuildingToColor(ZonedDateTime cal) {
		/* Transform the model which was preloaded. */
		List<TriangulatedGeometry> triangulatedGeometries = triangulateModel(
				getCityObjects());

		ArrayList<ColorInterval> colorDefinitions = getColors();
		// Without intervals, every building falls into the default bucket.
		if(colorDefinitions == null) {
			colorDefinitions = new ArrayList<ColorInterval>();
		}

		/* The value for each building ID. */
		HashMap<String, Double> idToValueMap = getValueMap(cal);
		if(idToValueMap == null) {
			throw new IllegalStateException("The converter implementation didnt give a ValueMap");
		}

		/* The number of different colors used in the model. */
		int nColor = colorDefinitions.size();

		/* The arrays for all the points (buildings) which have the same color. */
		double[][] pointArrays = new double[nColor + 1][];
		int[][] faceArrays = new int[nColor + 1][];
		/* The arrays for all the buildings which have the same color. */
		WeldaNorObject[][] buildings = new WeldaNorObject[nColor + 1][];
		/* Number of points which is needed for each type of color. */
		int[] numberOfPointsPerArray = new int[nColor + 1];
		
		// Counting is per geometry: all of its triangles share the value of its parent's gml:id.
		for (TriangulatedGeometry triangulatedGeometry : triangulatedGeometries) {
			int points = 0;
			for (TriangulatedPolygon polygon : triangulatedGeometry
					.getTriangulatedPolygons()) {
				points += polygon.getTriangles().size() * 9;
			}
			String gmlID = triangulatedGeometry.getOriginal().getParent().getGmlId();
            double value;
            Double valueDouble = idToValueMap.get(gmlID);
            if(valueDouble != null) {
            	value = valueDouble.doubleValue();
            } else {
            	value = Double.NEGATIVE_INFINITY;
            }

        boolean foundColorForID = false;

			// There is no break here. The count goes to every matching interval, while the fill
			// loop keeps the last match. The two passes agree only if intervals do not overlap.
			for (int i = 0; i < nColor; i++) {
				// Prüfen, ob das Gebäude in einen Bereich der Grenzintervalle liegt
				// (Bereiche können sich nicht überschneiden bzw. dürfen keine
				// doppelten grenzen existieren)
				if (colorDefinitions.get(i).contains(value)) {
					foundColorForID = true;

					// Anzahl der Punkte erhöhen
					numberOfPointsPerArray[i] += points;
				}
			}

			// Wenn das Gebäude nicht berücksichtigt wurde,
			// in den Array mit den Gebäuden, welche sich nicht in einem Bereich befinden
			// die Anzahl erhöhen
			if (!foundColorForID) {
				numberOfPointsPerArray[nColor] += points;
			}
		}
		
		// Punktearrays und Farbarrays erstellen
		for (int i = 0; i < numberOfPointsPerArray.length; i++) {
			pointArrays[i] = new double[numberOfPointsPerArray[i]];
			faceArrays[i] = new int[(numberOfPointsPerArray[i] / 3) * 2];
			buildings[i] = new Zone[numberOfPointsPerArray[i] / 9];
		}
		
		// Point Arrays befuellen
		int[] positions = new int[nColor + 1];

		for (TriangulatedGeometry triangulatedGeometry : triangulatedGeometries) {
			String gmlID = triangulatedGeometry.getOriginal().getParent().getGmlId();
            double value;
            Double valueDouble = idToValueMap.get(gmlID);
            if(valueDouble != null) {
            	value = valueDouble.doubleValue();
            } else {
            	value = Double.NEGATIVE_INFINITY;
            }

            /*
             * Feststellen, wo die Werte abgespeichert werden müssen
             */
            boolean foundColorForID = false;

			double[] points = null;
			int currentArrayIndex = -1;
			// Without a break, the last matching interval is used. This matches the counting pass
			// only when intervals do not overlap.
			for (int i = 0; i < nColor; i++) {
				if (colorDefinitions.get(i).contains(value)) {
					foundColorForID = true;

					points = pointArrays[i];
					currentArrayIndex = i;
				}
			}

            // Wenn das Gebäude keinem Bereich zugeordnet wurde, wird die allgemeine
            // Liste als Ausgabearray verwendet
            if (!foundColorForID) {
                points = pointArrays[nColor];
                currentArrayIndex = nColor;
            }

            /*
             * Die Werte abspeichern
             */
            for (TriangulatedPolygon polygon : triangulatedGeometry
					.getTriangulatedPolygons()) {
				for (Triangle3d triangle : polygon.getTriangles()) {
					// positions/9 is the triangle index within the bucket, as in the surface path.
					buildings[currentArrayIndex][positions[currentArrayIndex] / 9] = triangulatedGeometry
							.getOriginal().getParent();
					// Punkt 1 der Face abspeichern
					Vector3d a = triangle.getA();
					// Same X, Z, Y order as insertPoints.
					points[positions[currentArrayIndex]] = a.getX();
					points[positions[currentArrayIndex] + 1] = a
							.getZ();
					points[positions[currentArrayIndex] + 2] = a
							.getY();

					// Die Position in der Liste erhöhen
					positions[currentArrayIndex] += 3;

					
					// Punkt 2 der Face abspeichern
					Vector3d b = triangle.getB();
					points[positions[currentArrayIndex]] = b.getX();
					points[positions[currentArrayIndex] + 1] = b
							.getZ();
					points[positions[currentArrayIndex] + 2] = b
							.getY();

					// Die Position in der Liste erhöhen
					positions[currentArrayIndex] += 3;

					
					// Punkt 3 der Face abspeichern
					Vector3d c = triangle.getC();
					points[positions[currentArrayIndex]] = c.getX();
					points[positions[currentArrayIndex] + 1] = c.getZ();
					points[positions[currentArrayIndex] + 2] = c.getY();

				// Die Position in der Liste erhöhen
				positions[currentArrayIndex] += 3;
				}
			}
		}
		
		// This must run after all points are written, because the minimums are taken over the
		// finished arrays.
		rebaseCityAtOrigin(pointArrays);
		
		// Face Arrays befuellen
		for (int i = 0; i < faceArrays.length; i++) {
			for (int j = 0; j < faceArrays[i].length; j += 2) {
				faceArrays[i][j] = j / 2;
				faceArrays[i][j + 1] = (j / 2) % 3;
			}
		}

		/*
		 * Farbliste erstellen
		 */
        Color[] colors = new Color[nColor + 1];
        for (int i = 0; i < nColor; i++) {
            colors[i] = colorDefinitions.get(i).getColor();
        }
        colors[nColor] = defaultcolor;

        return new JavafxViewerData(pointArrays, faceArrays, colors,
				buildings);
	}

	private List<TriangulatedGeometry> triangulateModel(List<WeldaNorObject> list) {
		List<TriangulatedGeometry> result = new ArrayList<>();
		for (WeldaNorObject object : list) {
            // Objects without geometry produce no triangles and get no color entry.
            Geometry geometry = object.getGeometry();
            if(geometry != null) {
				result.add(geometry.triangulate());
            }
		}
		return result;
	}

	/**
	 * Shifts every bucket by the same per-axis minimum, so relative positions are kept and the
	 * smallest X, Y and Z become 0. If all arrays are empty, the minimums stay at positive
	 * infinity, but no point is touched.
	 */
	private void rebaseCityAtOrigin(double[][] points) {
		/*
		 * Verschiebungshilfswerte
		 */
		double moveX = Double.POSITIVE_INFINITY;
		double moveY = Double.POSITIVE_INFINITY;
		double moveZ = Double.POSITIVE_INFINITY;
		
		// Verschiebungshilfswerte ermitteln
		for (int i = 0; i < points.length; i++) {
			// Assumes each array's length is a multiple of 3, which holds because 9 doubles are
			// written per triangle.
			for (int j = 0; j < points[i].length; j += 3) {
				if (points[i][j] < moveX) {
					moveX = points[i][j];
				}
				// Slot j+1 holds Z and slot j+2 holds Y, following the X, Z, Y storage order.
				if (points[i][j + 1] < moveZ) {
					moveZ = points[i][j + 1];
				}
				if (points[i][j + 2] < moveY) {
					moveY = points[i][j + 2];
				}
			}
		}

		// Stadtmodell verschieben
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points[i].length; j += 3) {
				points[i][j] -= moveX;
				points[i][j + 1] -= moveZ;
				points[i][j + 2] -= moveY;
			}
		}
	}

    public Document getDocument() {
        return doc;
    }

    public void setDocument(Document doc) {
        this.doc = doc;
    }

}
