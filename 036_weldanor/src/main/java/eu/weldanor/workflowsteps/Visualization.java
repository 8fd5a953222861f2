/*
 * Renders each model's irradiance results with gnuplot and passes the model on unchanged. For
 * every model the step creates a fresh temporary folder and writes a gnuplot script that draws the
 * buildings in 3D, with roof and wall polygons coloured by their yearly average irradiance. It
 * runs that script to produce a PNG in the step location. If the irradiance graph is enabled, it
 * also writes the irradiance table as a regular grid, has gnuplot trace contour lines from it,
 * splits those into label commands and curve segments, and plots a tilt-versus-azimuth image. All
 * helpers read the shared tmpFolder field, which is valid only between its creation and the
 * finally block that deletes it.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.RadiationUtils;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.gnuplot.GnuplotRunner;
import de.brideza.hierarchicworkflow.WorkflowStep;
import de.brideza.hierarchicworkflow.WorkflowUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A workflow step to visualize irradiances of {@link WeldaNorModel}s with
 * gnuplot, as 2D map and as table.
 * <p>
 * To visualize irradiances on the surfaces, the irradiance table of the model
 * must have been computed before.
 */
public class Visualization extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {
	private static final Logger logger = LoggerFactory.getLogger(Visualization.class);

	/**
	 * Camera presets; each one maps to a fixed pair of gnuplot view angles in
	 * displayIrradiancesWithGnuplot.
	 */
	public static enum View {
		Isometric_View, Top_View, Front_View, Right_View
	}

	/**
	 * Pixel size of the 3D map PNG only; the table image uses its own fixed size of 2160 by 1080.
	 */
	private int imageWidth = 6000;
	private int imageHeight = 4000;
	/**
	 * When true, LOD1 parts are coloured like LOD2 parts; when false, LOD1 parts are drawn only as
	 * grey outlines and parts of any other LOD are skipped.
	 */
	private boolean showIrradianceOnLOD1 = true;
	private boolean withIrradianceGraph = false;
	/**
	 * Degrees subtracted from the z rotation of every preset, e.g. Isometric_View with 15 gives
	 * phi = 30 - 15 = 15.
	 */
	private int northDeviation = 0;
	/**
	 * Set anew for each processed model and deleted after it; every write helper resolves its
	 * files against it, so they must only run inside the try block of
	 * displayIrradiancesWithGnuplot.
	 */
	private Path tmpFolder;
	private View view = View.Isometric_View;

	@Override
	protected Stream<WeldaNorModel> stream(final Stream<WeldaNorModel> inputs) throws Exception {
		// Lazy: each model is rendered only when the resulting stream is consumed, and the same
		// instance is passed on.
		return inputs.map(this::displayIrradiancesWithGnuplot);
	}

	private WeldaNorModel displayIrradiancesWithGnuplot(final WeldaNorModel model) {
		WeatherDataSet weatherData = (WeatherDataSet) model.getAttribute(WeatherDataSet.WEATHER_DATA);
		// The irradiance table is required because its description is read unconditionally; the
		// weather data is used only when the table graph is written.
		IrradianceTable irradianceTable = (IrradianceTable) model.getAttribute(IrradianceTable.IRRADIANCE_TABLE);
		String radiationModelDescription = irradianceTable.getDescription();

		// theta becomes gnuplot's first view angle (rotation about the x axis) and phi the second
		// (rotation about the z axis); the zeros hold only until the switch assigns them.
		int phi = 0;
		int theta = 0;

		switch (view) {
		case Isometric_View:
			phi = 30 - northDeviation;
			theta = 60;
			break;
		case Top_View:
			phi = 360 - northDeviation;
			theta = 360;
			break;
		case Front_View:
			phi = 360 - northDeviation;
			theta = 90;
			break;
		case Right_View:
			phi = 90 - northDeviation;
			theta = 90;
			break;
		default:
			break; // use default values
		}

		try {
			// A new folder per model keeps scripts and data files of different models apart; the
			// PNGs are written to getLocation() instead, so they survive the cleanup.
			tmpFolder = Files.createTempDirectory("irradianceVisualizationWithGnuplot");

			Path solarPotentialGnuplotFile = writeSolarPotentialGnuplotFile(model, radiationModelDescription, phi, theta);
			// The map script is launched before any table work starts; its file is removed only
			// together with the folder.
			GnuplotRunner.launch(solarPotentialGnuplotFile);
			// write irradiance graph table if needed
			if (isWithIrradianceGraph()) {
				Path radiationContoursGnuplotFile = writeRadiationTableGnuplotFile(irradianceTable, weatherData,
						radiationModelDescription);
				GnuplotRunner.launch(radiationContoursGnuplotFile);
				Files.delete(radiationContoursGnuplotFile);
			}
		} catch (IOException ex) {
			// IO failures are only printed; the model is still returned and progress is still set
			// to 1. An IllegalArgumentException from the map writer is not caught here and leaves
			// the stream, but the finally block still removes the folder.
			ex.printStackTrace();
		} finally {
			try {
				// Errors during cleanup are swallowed so they cannot replace the result or an
				// earlier exception.
				WorkflowUtils.deleteDirectory(tmpFolder);
			} catch (IOException ex) {
			}
		}
		setProgress(1f);
		return model;
	}

	// Create a table Visualization of a irradiance table
	private Path writeRadiationTableGnuplotFile(final IrradianceTable irradianceTable, final WeatherDataSet weatherData,
			final String radiationModelDescription) throws IOException {

		int startAzimuth;
		int endAzimuth;

		// Sites with latitude above zero cover azimuths 90 to 270, centred on south at 180; all
		// others, including latitude exactly 0, cover -90 to 90, centred on north at 0.
		if (weatherData.getLatitude() > 0) {
			startAzimuth = 90;
			endAzimuth = 270;
		} else {
			startAzimuth = -90;
			endAzimuth = 90;
		}

		Path radiationDatFile = irradianceTable.writeRegularGridRadiationTable(startAzimuth, endAzimuth, tmpFolder);

		// Shared prefix for the PNG, the label and curve files and the table script, so all
		// outputs for one location and radiation model line up by name.
		String basename = "irradiance_" + radiationModelDescription + "_" + weatherData.getFilenameFriendlyLocationName();

		Path pngTable = getLocation().resolve(basename + ".png").toAbsolutePath().normalize();
		Path contourLabels = tmpFolder.resolve(basename + "_labels.dat");
		Path contourCurves = tmpFolder.resolve(basename + "_curves.dat");

		// Contour lines are computed by gnuplot, their level labels are added separately
		findContoursInRadiationTable(radiationDatFile, basename, contourLabels, contourCurves);

		Path tmpGnuplotFile = tmpFolder.resolve(basename + "_table.gnuplot");
		try (BufferedWriter writer = Files.newBufferedWriter(tmpGnuplotFile)) {

			// The x range runs from endAzimuth down to startAzimuth, so azimuth decreases from
			// left to right. The third column gets the same 8.76 factor as in the contour script,
			// so image colours and contour levels agree. The label commands are loaded with l
			// before the plot.
			writer.write("set output '" + pngTable + "'\r\n"
					+ "set macro\r\n"
					+ "set style data lines\r\n"
					+ "thick_line = \"2\"\r\n"
					+ "set style line 1 linecolor rgbcolor \"#000000\" linewidth @thick_line\r\n"
					+ "unset key\r\n"
					+ "set format cb \"%.0f kWh/m².a\"\r\n"
					+ "\r\n"
					+ "set terminal pngcairo enhanced font 'Calibri, 20' size 2160,1080\r\n"
					+ "set size ratio -1\r\n"
					+ "set label \"East\" at 90 ,-6 center front font \"Calibri, 18\"\r\n"
					+ "set label \"North\" at 0, -6 center front font \"Calibri, 20\"\r\n"
					+ "set label \"East\" at 90, -6 center front font \"Calibri, 18\"\r\n"
					+ "set label \"South\" at 180, -6 center  front font \"Calibri, 20\"\r\n"
					+ "set label \"West\" at -90, -6 center  front font \"Calibri, 18\"\r\n"
					+ "set xrange [" + endAzimuth + ":" + startAzimuth + " ]\r\n"
					+ "set yrange [0:90]\r\n"
					+ "\r\n"
					+ "set xtics nomirror\r\n"
					+ "set ytics nomirror\r\n"
					+ "\r\n"
					+ "set xtics 10\r\n"
					+ "set ytics 10\r\n"
					+ "\r\n"
					+ "set mxtics 2\r\n"
					+ "set mytics 2\r\n"
					+ "\r\n"
					+ "set grid xtics ytics mxtics mytics front\r\n"
					+ "\r\n"
					+ "set xlabel \"Azimuth [°]\" font \"Calibri, 22\" offset 0,-1\r\n"
					+ "set ylabel \"Tilt [°]\" font \"Calibri, 22\" offset -1,0\r\n"
					+ "\r\n"
					+ "set title \"Irradiance on a tilted surface in " + weatherData.getLocation() + "\\n" + radiationModelDescription + "\" noenhanced\r\n"
					+ "set rmargin at screen 0.85 #WHY?\r\n"
					+ "\r\n"
					+ "set format x \"%g°\"\r\n"
					+ "set format y \"%g°\"\r\n"
					+ "\r\n"
					+ "set palette file \"-\"\r\n"
					+ "0.00000 0.23137 0.22353 0.64314\r\n"
					+ "0.17990 0.47843 0.34510 0.71765\r\n"
					+ "0.32010 0.34902 0.17647 0.55686\r\n"
					+ "0.43990 0.40784 0.10980 0.36471\r\n"
					+ "0.59010 0.46275 0.09020 0.16863\r\n"
					+ "0.78000 0.86667 0.41569 0.24314\r\n"
					+ "0.92990 0.92549 0.66667 0.33725\r\n"
					+ "1.00000 0.97647 0.91765 0.82745\r\n"
					+ "e\r\n"
					+ "\r\n"
					+ "l '" + contourLabels + "'\r\n"
					+ "plot '" + radiationDatFile + "' using 1:2:($3*8.76) with image, '" + contourCurves + "' with lines smooth bezier ls 1");
		} catch (IOException ex) {
			// A failed write is only printed and the path is still returned, so the following
			// launch runs whatever was written.
			ex.printStackTrace();
		}
		return tmpGnuplotFile;
	}

	// Calculate the contours in the table data (needed for graph)
	private void findContoursInRadiationTable(final Path radiationDatFile, final String basename, final Path contourLabels,
			final Path contourCurves) throws IOException {
		// Text output of gnuplot's contour tracing, read back by addLabelsToContours.
		Path contoursFile = tmpFolder.resolve(basename + "_contours.dat");
		Path tmpGnuplotFile = tmpFolder.resolve(basename + ".gnuplot");
		try (BufferedWriter writer = Files.newBufferedWriter(tmpGnuplotFile)) {
			// Contours at 50, 100 and so on up to 3000 on the scaled values. With the surface
			// unset and set table active, gnuplot writes only the contour points as text to
			// contoursFile instead of drawing them.
			writer.write("set contour base\r\n" + "set cntrparam levels incremental 50, 50, 3000\r\n"
					+ "unset surface\r\n" + "set table '" + contoursFile + "'\r\n" + "splot '" + radiationDatFile
					+ "' using 1:2:($3*8.76)\r\n");
		}
		// This launch must finish before addLabelsToContours reads contoursFile.
		GnuplotRunner.launch(tmpGnuplotFile);
		addLabelsToContours(contoursFile, contourLabels, contourCurves);
	}

	// After getting a table with contours... that are in gnuplot format:
	// (x,y),(z)
	// We can assign a label to the big figures and alternatively plotting one
	// contoure and then the other.
	private void addLabelsToContours(
			final Path tmpContours,
			final Path contourLabels,
			final Path contourCurves)
			throws IOException {
		// nr is reset on '#' and blank lines, and the increment at the end of the loop also runs
		// for those lines, so the k-th data point of a contour block is handled with nr equal to
		// k.
		int nr = 0; // counts point in plot
		// With w = 10 the label is written at the 6th point (w/2 + 1), and curve output starts at
		// the 11th point (nr - 5 > 5). The first ten points of every block are therefore left out
		// of the curve file, leaving a gap where the label sits.
		int w = 10; // Width off a single plot

		// Current contour point
		float x = 0;
		float y = 0;
		float z = 0;
		// Previous Contours
		float px = 0;
		float py = 0;
		float pz = 0;
		// Contours 2 points before
		float ppx = 0;
		float ppy = 0;

		try (BufferedReader reader = Files.newBufferedReader(tmpContours)) {
			try (BufferedWriter labelsWriter = Files.newBufferedWriter(contourLabels)) {
				try (BufferedWriter curvesWriter = Files.newBufferedWriter(contourCurves)) {
					String sCurrentLine;

					while ((sCurrentLine = reader.readLine()) != null) {

						// reset counter if new contour plot starts
						if (sCurrentLine.contains("#")) {
							nr = 0;
						} else if (sCurrentLine.isEmpty()) {
							// A blank line ends a contour segment; copying it to the curve file
							// keeps the plotted segments separate.
							nr = 0;
							curvesWriter.write("\r\n");
						} else {
							// The three-point history shifts before parsing, so afterwards
							// ppx/ppy, px/py and x/y hold points k-2, k-1 and k.
							ppx = px;
							ppy = py;

							px = x;
							py = y;
							pz = z;

							// Columns are whitespace-separated x, y and z; a line with fewer than
							// three fields throws.
							String[] values = sCurrentLine.trim().split("\\s+");
							x = Float.valueOf(values[0]);
							y = Float.valueOf(values[1]);
							z = Float.valueOf(values[2]);

							// label once per contour, after the first points
							if (nr == (w / 2) + 1) {
								// label is rotated according to angle of its associated contour
								double r = 180 * Math.atan2(y - ppy, ppx - x) / Math.PI; // angle
								// check if reading right
								if (Math.abs(r) > 90) {
									// r is the direction from point k-2 to point k in degrees,
									// with the x difference taken in the opposite sense to match
									// the reversed azimuth axis. The label sits at the middle
									// point k-1 and shows its level rounded. Adding 180 turns
									// labels that would read upside down, e.g. -150 becomes 30 and
									// 120 becomes 300.
									r = r + 180;
								}
								// for each level write a label at the beginning of the coordinate
								// where the real contour line must be drawed next: px, py
								labelsWriter.write("set label \"" + Math.round(pz) + "\" at " + px + ", " + py
										+ " centre front rotate by " + r + "\r\n");
							}
						}
						// when buffer achieve a specific width, code is getting the contours line
						// toghether in one plot...
						if (nr - (w / 2) > (w / 2)) {
							// The raw line is copied unchanged, so z stays as the third column.
							curvesWriter.write(sCurrentLine + "\r\n");
						}
						nr = nr + 1;
					}
				}
			}
		}
	}

	private Path writeSolarPotentialGnuplotFile(final WeldaNorModel model, final String radiationModelDescription, final int phi, final int theta)
			throws IOException {

		String cityGmlFileWithoutExtension = model.getCityName();
		// The view name is part of the basename, so each preset writes its own PNG for the same
		// city and radiation model.
		String basename = cityGmlFileWithoutExtension + "_" + radiationModelDescription + "_irradiance_" + view;

		Path pngMap = getLocation().resolve(basename + ".png").toAbsolutePath().normalize();

		Path tmpGnuplotFile = tmpFolder.resolve(basename + "_solar_potential.gnuplot");

		try (BufferedWriter writer = Files.newBufferedWriter(tmpGnuplotFile)) {

			// Outline vertices are collected here and written as inline data after splot, one
			// blank-line-separated block per polygon.
			StringBuilder polygons = new StringBuilder();
			// Object index for set object; it is incremented before each filled polygon, so
			// numbers start at 1 and are unique across the whole model.
			int i = 0;
			// Uses the same palette as the table script, so both images share one colour scale
			// shape.
			writer.write("set style line 1 linecolor rgbcolor \"#777777\" linewidth 1\r\n"
					+ "set style increment user\r\n"
					+ "set palette file \"-\"\r\n"
					+ "0.00000 0.23137 0.22353 0.64314\r\n"
					+ "0.17990 0.47843 0.34510 0.71765\r\n"
					+ "0.32010 0.34902 0.17647 0.55686\r\n"
					+ "0.43990 0.40784 0.10980 0.36471\r\n"
					+ "0.59010 0.46275 0.09020 0.16863\r\n"
					+ "0.78000 0.86667 0.41569 0.24314\r\n"
					+ "0.92990 0.92549 0.66667 0.33725\r\n"
					+ "1.00000 0.97647 0.91765 0.82745\r\n"
					+ "e\n"
					+ "unset xtics\r\n"
					+ "m=0.05\r\n"
					+ "set lmargin at screen 0\r\n"
					+ "set rmargin at screen (1-m)\r\n"
					+ "set tmargin at screen (1-m)\r\n"
					+ "set bmargin at screen m\r\n"
					+ "unset ytics\r\n"
					+ "unset ztics\r\n"
					+ "unset border\r\n"
					+ "set colorbox\r\n"
					+ "\r\n"
					+ "set terminal pngcairo font 'Calibri, 40' size " + imageWidth + "," + imageHeight + "\r\n"
					+ "set output '" + pngMap + "'\r\n"
					+ "#set size ratio -1\r\n"
					+ "\r\n"
					+ "# FROM https://groups.google.com/forum/#!topic/comp.graphics.apps.gnuplot/I3gqLNuRP4Q\r\n"
					+ "## the relevant gnuplot commands\r\n"
					+ "kzoom=1.0\r\n"
					+ "phi=" + phi + "\r\n"
					+ "theta=" + theta + "\r\n"
					+ "set xyplane 0       # removes the offset of the xy plane\r\n"
					+ "set view equal xyz  # force equal units to all three axes\r\n"
					+ "set view theta,phi,kzoom\r\n");

			// The colour range starts at 50 to 150 W/m²; the upper bound grows to the largest
			// polygon average seen, while the lower bound stays fixed.
			double minIrradiance = 50;
			double maxIrradiance = 150;

			for (WeldaNorBuilding weldanorBuilding : model.getWeldaNorBuildings()) {
				for (WeldaNorBuildingPart part : weldanorBuilding.getWeldaNorBuildingParts()) {
					if (part.isExcluded()) {
						continue;
					}
					// Only parts with exactly one zone are supported; any other count aborts the
					// whole run with an unchecked exception.
					if (part.getZones().size() != 1) {
						throw new IllegalArgumentException("This step requires buildings of with one zone");
					}
					Zone zone = part.getZones().get(0);
					LOD lod = part.getUsedLod();

					// LOD2 parts are always coloured; LOD1 parts are coloured only when the flag
					// is set.
					if (isShowIrradianceOnLOD1() || (lod == LOD.LOD_2)) {

						/**
						 * Roof and wall polygons are filled with a palette colour depending on
						 * their average irradiance
						 **/

						Geometry geom = zone.getGeometry();
						final Map<Integer, Vertex> vertices = geom.getVertexTable();
						final String buildingId = weldanorBuilding.getGmlId();

						for (Surface bs : zone.getSurfaces()) {

							/** WALL AND ROOF POLYGONES: **/
							if (bs.getType() == SurfaceType.ROOF || bs.getType() == SurfaceType.WALL) {

								for (Polygon polygon : bs.getPolygons()) {
									// Roof objects get the front flag so gnuplot draws them in
									// front of other elements.
									String frontOrNot = bs.getType() == SurfaceType.ROOF ? " front" : "";
									writer.write("\r\n");
									i++;

									// Only the exterior ring is drawn; interior rings are not
									// used.
									List<Integer> ring = polygon.getExteriorLinearRing().getVertexIds();
									List<String> coordinates = new ArrayList<>();

									// Header of IrradianceValue part
									writer.write("#BuildingID : " + buildingId + "\r\n" + "#SurfaceID : " + bs.getGmlId() + "\r\n" + "#Azimuth : " + bs.getAzimuth()
													+ "\r\n" + "#Tilt : " + bs.getTilt() + "\r\n"
													+ "set object " + i + " polygon from \\\r\n");

									for (Integer pointId : ring) {
										Vertex v = vertices.get(pointId);
										coordinates.add(v.getX() + "," + v.getY() + "," + v.getZ());
									}
									List<Integer> irradiances = bs.getShortWaveIrradiance();
									// Vertices are chained with "to" and line continuations, e.g.
									// three vertices give a to b to c across three lines.
									writer.write(String.join(" to \\\r\n", coordinates) + "\r\n");

									// Color setting depending on the irradiance
									double avgIrradiance = RadiationUtils.getYearlyAverageFromMonthlyValues(irradiances);

									// The colour bar is widened to fit the brightest polygon, so
									// no polygon's colour is clipped at the top.
									if (avgIrradiance > maxIrradiance) {
										maxIrradiance = avgIrradiance;
									}

									// The fill colour is looked up in the palette at the polygon's
									// average, relative to the cbrange written later.
									writer.write("set object " + i + " fill solid 0.9 fc palette cb " + avgIrradiance + frontOrNot + "\r\n" + "\r\n");
								}
							} else {
								/**
								 * Other surfaces (e.g. ground surfaces) are only drawn as outlines
								 */
								for (Polygon polygon : bs.getPolygons()) {
									List<Integer> ring = polygon.getExteriorLinearRing().getVertexIds();
									for (Integer pointId : ring) {
										Vertex v = vertices.get(pointId);
										polygons.append(v.getX() + " " + v.getY() + " " + v.getZ() + "\r\n");
									}
									polygons.append("\r\n");
								}
							}
						}
					} else if (lod == LOD.LOD_1) {
						Geometry geom = zone.getGeometry();
						Map<Integer, Vertex> vertices = geom.getVertexTable();

						// LOD1 parts without irradiance colouring take every polygon of the
						// geometry's polygon table, regardless of surface type.
						Iterator<Integer> polygontablekeys = geom.getPolygonTable().keySet().iterator();
						while (polygontablekeys.hasNext()) {
							int polygontablekey = polygontablekeys.next();
							Polygon polygon = geom.getPolygonTable().get(polygontablekey);

							List<Integer> ring = polygon.getExteriorLinearRing().getVertexIds();
							for (Integer pointId : ring) {
								Vertex v = vertices.get(pointId);
								polygons.append(v.getX() + " " + v.getY() + " " + v.getZ() + "\r\n");
							}
							polygons.append("\r\n");
						}
					}
				}
			}

			// cbrange is written only after all polygons, because maxIrradiance is final only at
			// this point.
			writer.write("set style line 1 linecolor rgbcolor \"#777777\" linewidth 1\r\n"
					+ "set cbrange [" + minIrradiance + ":" + maxIrradiance + "]\r\n"
					+ "set cbtics 25\r\n"
					+ "set format cb \"%.0f W/m²\"\r\n");

			// splot "-" reads the outline blocks that follow inline as grey line segments.
			writer.write("splot \"-\" with lines notitle ls 1,\\\r\n"
					+ "NaN notitle palette\r\n");
			writer.write(polygons.toString());
			writer.write("end\r\n" + "#pause mouse");
			// Marks the halfway point; displayIrradiancesWithGnuplot sets progress to 1 after all
			// launches.
			setProgress(.5f);
		} catch (IOException ex) {
			// The failure is logged and the path is still returned, so the caller launches the
			// partial script.
			logger.error("Writing Gnuplot file to {} failed!", tmpGnuplotFile, ex);
		}
		return tmpGnuplotFile;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Takes effect for the next model processed and only for the map PNG.
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public boolean isShowIrradianceOnLOD1() {
		return showIrradianceOnLOD1;
	}

	public void setShowIrradianceOnLOD1(boolean showIrradianceOnLOD1) {
		this.showIrradianceOnLOD1 = showIrradianceOnLOD1;
	}

	public boolean isWithIrradianceGraph() {
		return withIrradianceGraph;
	}

	public void setWithIrradianceGraph(boolean withIrradianceGraph) {
		this.withIrradianceGraph = withIrradianceGraph;
	}

	public int getNorthDeviation() {
		return northDeviation;
	}

	/**
	 * Takes effect for the next model processed; any int is accepted and goes straight into the
	 * phi expression.
	 */
	public void setNorthDeviation(final int northDeviation) {
		this.northDeviation = northDeviation;
	}

	@Override
	protected void resetResults() {
		// nothing to do
	}

	@Override
	protected void displayResults(final WeldaNorModel processedUnit) {
		// nothing to do
	}

}
