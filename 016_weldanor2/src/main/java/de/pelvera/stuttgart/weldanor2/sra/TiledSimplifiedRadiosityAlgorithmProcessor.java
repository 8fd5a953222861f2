/*
 * Splits a city model into overlapping square tiles and runs SRA on each non-empty tile in
 * parallel, reusing the base processor's cache, parsing and surface association. createTiling
 * places every building into each tile that one of its non-excluded parts lies in or near. Each
 * tile's average file is merged into the shared result map on the calling thread, where a surface
 * found in several tiles keeps its monthly minimum. The surfaces are assigned their results, and
 * then one dome run builds the returned table.
 */
package de.pelvera.stuttgart.weldanor2.sra;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.CalculationModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tiled SRA processor
 */
public class TiledSimplifiedRadiosityAlgorithmProcessor
extends SimplifiedRadiosityAlgorithmProcessor {
	private static final Logger logger = LoggerFactory.getLogger(TiledSimplifiedRadiosityAlgorithmProcessor.class);

	public TiledSimplifiedRadiosityAlgorithmProcessor(Consumer<Float> progressListener, Path cachePath,
			boolean keepHourlyCacheFile) {
		super(progressListener, cachePath, keepHourlyCacheFile);
	}

	

	/**
	 * Tiles with cached averages only advance progress; the other tiles export, run and average,
	 * and all resulting files are merged in submission order.
	 */
	public IrradianceTable calculateIrradianceAndAssociateToModel(WeldaNorModel weldaNorModel, WeatherDataSet weatherData, int tileSideLength, int tileOverlap)
			throws IOException, InterruptedException, ExecutionException {
		
		// The tile step is tileSideLength - tileOverlap, so a zero or negative step would break
		// the tile count and the index maths.
		if (tileOverlap >= tileSideLength) {
			throw new IllegalArgumentException("tileSideLength must be strictly larger than tileOverlap");
		}

		SceneTile[][] tiling = createTiling(weldaNorModel, tileSideLength, tileOverlap);
		
		int w = tiling.length;
		// Columns run along x and rows along y; the width is read from the first column.
		int h = tiling[0].length;
		int n = w * h;

		Vector3d modelLowerCorner = weldaNorModel.getLocation().getLowerCorner();
		String modelName = weldaNorModel.getCityName();

		// One worker per available processor, so that many SRA processes can run at the same time.
		int threads = Runtime.getRuntime().availableProcessors();

		ExecutorService service = Executors.newFixedThreadPool(threads);

		List<Callable<Path>> tileSimulations = new ArrayList<>();
		int totalBuildingCount = 0;
		for (SceneTile[] column : tiling) {
			for (SceneTile sceneTile : column) {
				int buildingsCount = sceneTile.getBuildings().size();
				totalBuildingCount += buildingsCount;

				// A linear tile index used only in the log line; for example, tile (1,2) with h =
				// 3 gives 5.
				int s = sceneTile.i * h + sceneTile.j;
				if (buildingsCount > 0) {
					Callable<Path> callSRAonTile = new Callable<Path>() {
						@Override
						public Path call() throws IOException {
							// The basename includes the tile size, overlap and indices, so
							// changing any of them produces separate cache files.
							String basename = String.format("%s_tile_%dm_%dm_%d_%d", modelName, tileSideLength,
									tileOverlap, sceneTile.i, sceneTile.j);
							String irradianceDescription = weatherData.getIrradianceDataSourceShortDescription();

							Path sraOutput = getPath(basename, weatherData, irradianceDescription, "SRA_SW.out");
							Path sraAverageOutput = getPath(basename, weatherData, irradianceDescription,
									"SRA_SW_average.out");

							// A cached tile adds a full year of 365 days to the shared atomic
							// counter instead of running SRA.
							if (Files.isReadable(sraAverageOutput) && !TiledSimplifiedRadiosityAlgorithmProcessor.this.keepHourlyCacheFile()) {
								int simulatedDays = TiledSimplifiedRadiosityAlgorithmProcessor.this.getCounter().addAndGet(365);
								TiledSimplifiedRadiosityAlgorithmProcessor.this.getProgressListener()
										.accept(simulatedDays / (364.635F * n));
							} else {
								if (!Files.isReadable(sraOutput)) {
									Path sraXMLTilePath = getPath(basename, weatherData, irradianceDescription,
											"SRA.xml");
									// Export of the parts to SRA format
									ExportInSRAFormat.exportFromCityObjects(weatherData,
											sceneTile.getBuildings(), irradianceDescription, 
											modelLowerCorner, sraXMLTilePath);
									// n + 1 shares the progress range among the n tiles and the
									// final dome run.
									TiledSimplifiedRadiosityAlgorithmProcessor.this.runSRA(sraXMLTilePath, n + 1);
								}
								TiledSimplifiedRadiosityAlgorithmProcessor.this.parseSRAResults(sraOutput, sraAverageOutput);

							}
							logger.info("Tile ({},{}) SRA Done : {}/{}", sceneTile.i, sceneTile.j, s + 1, n);
							return sraAverageOutput;
						}
					};
					tileSimulations.add(callSRAonTile);
				} else {
					logger.info("Tile ({},{}) is empty", sceneTile.i, sceneTile.j);
				}
			}
		}

		// invokeAll blocks until every tile is done; get rethrows a tile failure as
		// ExecutionException, and the merge runs on this thread, so the map is never touched
		// concurrently.
		for(Future<Path> futureResult : service.invokeAll(tileSimulations)) {
			parseSRAAverageResults(futureResult.get());
		} 
		// The pool is shut down only after every tile result has been merged.
		service.shutdown();
		
		
		// Associate results to surfaces
		associateSRAResultsToSurfaces(weldaNorModel);

		// Dome with unobstructed irradiance
		String irradianceDescription = weatherData.getIrradianceDataSourceShortDescription();
		// Also clears sraAverageResults, which is safe because the surfaces were assigned their
		// results just above.
		IrradianceTable irradianceTable = calculateIrradianceOnADomeWithSRA(weatherData, irradianceDescription,
				n + 1, CalculationModel.TILED_SRA);
		irradianceTable.setDescription(irradianceDescription + "_Tiled_SRA_Side_" + tileSideLength + "m_Overlap_"+ tileOverlap + "m_" + n + "_tiles");

		logger.info("All SRAs Done");

		logger.info(
				"Total buildings analyzed : {} instead of {} because of overlap.",
				totalBuildingCount, weldaNorModel.getWeldaNorBuildings().size());
		
		return irradianceTable;
	}

	private SceneTile[][] createTiling(WeldaNorModel weldaNorModel, int tileSideLength, int tileOverlap) {
		// Get scene corners
		Vector3d lowerCorner = weldaNorModel.getLocation().getLowerCorner();
		Vector3d upperCorner = weldaNorModel.getLocation().getUpperCorner();
		double sceneMinX = lowerCorner.getX();
		double sceneMaxX = upperCorner.getX();
		double sceneMinY = lowerCorner.getY();
		double sceneMaxY = upperCorner.getY();

		// Compute tiling size
		int nW = (int) Math.ceil((sceneMaxX - sceneMinX) / (tileSideLength - tileOverlap));
		int nH = (int) Math.ceil((sceneMaxY - sceneMinY) / (tileSideLength - tileOverlap));
		int n = nW * nH;
		logger.info("CityGML split in {} SRA tiles.", n);

		if (n > 100) {
			logger.warn("Too many SRA tiles ({}). Either the model is too big or the tiles are too small", n);
		}

		// Fill tiling
		// Get each parts in the right tiles
		SceneTile[][] tiling = new SceneTile[nW][nH];
		for (int i = 0; i < nW; i++) {
			for (int j = 0; j < nH; j++) {
				SceneTile t = new SceneTile();
				t.i = i;
				t.j = j;
				tiling[i][j] = t;
			}
		}
		// To each tile assign all buildings whose part centers are closer than
		// tileOverlap / 2 to the tile.
		for (WeldaNorBuilding building : weldaNorModel.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {

				if (part.isExcluded()) {
					continue;
				}

				Vector3d center = (Vector3d) part.getAttribute(BuildingPartAttribute.CENTER);
				double xB = center.getX();
				double yB = center.getY();

				// left,center,right of the part to look for the corresponding tile candidates
				int[] leftCenterRight = { -tileOverlap / 2, 0, tileOverlap / 2 };
				int[] bottomCenterUp = { -tileOverlap / 2, 0, tileOverlap / 2 };

				ArrayList<TileCoordinate> tileCoordinates = new ArrayList<>();

				for (int dx : leftCenterRight) {
					for (int dy : bottomCenterUp) {
						// add i,j tile only if not outside the scene, force to
						// be inside the scene
						Double tileI = Math.min(Math.max(Math.floor((xB + dx - sceneMinX) / (tileSideLength - tileOverlap)), 0), nW - 1);
						Double tileJ = Math.min(Math.max(Math.floor((yB + dy - sceneMinY) / (tileSideLength - tileOverlap)), 0), nH - 1);
						TileCoordinate tc = new TileCoordinate(tileI.intValue(), tileJ.intValue());
						// Probes that fall into the same tile are only recorded once.
						if (!tileCoordinates.contains(tc)) {
							tileCoordinates.add(tc);
						}
					}
				}

				// Once we have the left, right, bottom, top tile
				// we can assign this same part to several tiles
				for (TileCoordinate tc : tileCoordinates) {
					// The whole building is added for each part, so a building with parts in
					// different tiles is simulated in all of them.
					tiling[tc.i][tc.j].addBuilding(building);
				}
			}
		}

		// Check for larger SRA simulations
		for (SceneTile[] column : tiling) {
			for (SceneTile sceneTile : column) {
				int buildingsCount = sceneTile.getBuildings().size();
				// The same 800 and 400 limits as the untiled processor, checked for each tile
				// before any simulation starts.
				if (buildingsCount > 800) {
					throw new IllegalArgumentException("tileSideLength is too large. Too many buildings (" + buildingsCount
							+ ") in one tile. SRA would crash");
				}

				if (buildingsCount > 400) {
					logger.warn("tileSideLength seems to be too large. Many buildings ({}) in one tile.", buildingsCount);
				}
			}
		}
		
		return tiling;

	}

}
