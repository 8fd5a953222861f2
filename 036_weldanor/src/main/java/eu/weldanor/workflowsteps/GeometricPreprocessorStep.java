/*
 * Runs the geometric preprocessor over every part of each streamed building and feeds the results
 * into charts, maps and CSV exports. stream applies processor.executeFor to each part and passes
 * the same building object on. display writes into the charts and maps that initGraphicsUI
 * creates, so that setup has to come first. display then adds each non-excluded zone to the maps
 * and charts. buildingResults and surfaceResults define the per-zone and per-surface CSV columns.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.geoprocessing.GeometricPreprocessor;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utils.CSVExport;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.charts.GraphicRadar;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class GeometricPreprocessorStep extends WorkflowStepWithWeldaNorGraphics<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel> {

    private final static String SURFACE_AREA_TO_VOLUME_RATIO = "Surface area to volume ratio";
    private final static String BUILDING_HEIGHT = "Building height";

    /**
     * The field is static, so one preprocessor instance serves every instance of this step.
     */
    private static final GeometricPreprocessor processor = new GeometricPreprocessor();
    private GraphicHistogram surfaceAreaHistogram;
    private GraphicHistogram heightHistogram;
    private GraphicCategories roofGraph;
    private GraphicRadar directionGraph;

    protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> inputs) throws Exception {
        // The map is lazy, so parts are processed only as buildings are pulled downstream. The
        // same building object is returned, so whatever executeFor records on its parts travels
        // with it.
        return inputs
                .map(b -> {
                    for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                        processor.executeFor(part);
                    }
                    return b;
                });
    }

    @Override
    protected void conditionallyIncrementCounter(WeldaNorBuilding building) {
        // Counts building parts rather than buildings. A building with three included parts adds
        // three to the counter, and one with none adds nothing.
        building.includedBuildingParts().forEach(bp -> incrementCounter());
    }

    @Override
    protected void initGraphicsUI(){
        super.initGraphicsUI();

        surfaceAreaHistogram = new GraphicHistogram(SURFACE_AREA_TO_VOLUME_RATIO , SURFACE_AREA_TO_VOLUME_RATIO, "m⁻¹", 2, this::getLocation);
        heightHistogram = new GraphicHistogram(BUILDING_HEIGHT, "Height", "m", 0, this::getLocation);
        roofGraph = new GraphicCategories("Roof type", "Roof types", this::getLocation);
        // Wall orientations go on a radar chart, fed in display with each wall's azimuth and
        // exposed area.
        directionGraph = new GraphicRadar("Wall orientation", "Azimuth [°]", 60,50., this::getLocation);

        roofGraph.disableAreaNumber();

        heightHistogram.disableAreaNumber();

        surfaceAreaHistogram.disableAreaNumber();








        roofGraph.disableCSVBuildingExport();
        surfaceAreaHistogram.disableAreaNumber();
        heightHistogram.disableAreaNumber();

        // Init map 1: density
        Maps<Zone> siteOccupancyMap = new MapsWeldaNorBuilding("Site occupancy");
        // Site occupancy uses the raster and density views with values from 0 to 1. It is fed each
        // zone's footprint area, and its building view is turned off.
        siteOccupancyMap.initValues(siteOccupancyMap.getRaster(), 0., 1., "Site occupancy index density", "");
        siteOccupancyMap.initDensity("Site occupancy index density", "", 0.001, 0.05, 0.1, 0.225, 0.4, 0.6);
        siteOccupancyMap.getBuildingView().disable();
        siteOccupancyMap.setValueFunction(Zone::getFootprintArea);
        siteOccupancyMap.setDescription("Ratio of the total site area covered by the buildings of a certain plot over the plot area");

        Maps<Zone> heightMap = new MapsWeldaNorBuilding("Building height");
        heightMap.setDescription("The height of the building, in meters");
        heightMap.getRaster().disable();
        heightMap.getDensity().disable();
        heightMap.initValues(heightMap.getBuildingView(), 0., 100., "Building height", "m");
        // Zones of LOD_1 parts use their calculated height and all others use their ridge height,
        // the same choice display makes for the height histogram.
        heightMap.setValueFunction(z -> z.getPartOf().getUsedLod() == LOD.LOD_1 ? z.getCalculatedHeight() : z.getRidgeHeight());
        heightMap.getBuildingView().setGradient(ColorGradient.SUNLITWAVE);

        Maps<Zone> surfaceAreaToVolumeMap = new MapsWeldaNorBuilding("Surface area to volume ratio");
        surfaceAreaToVolumeMap.setDescription("The ratio between the surface area of a building and its volume");
        surfaceAreaToVolumeMap.getRaster().disable();
        surfaceAreaToVolumeMap.getDensity().disable();
        surfaceAreaToVolumeMap.initValues(surfaceAreaToVolumeMap.getBuildingView(), 0., 4., "Area/Volume", "m⁻¹");
        surfaceAreaToVolumeMap.setValueFunction(Zone::getSurfaceAreaToVolumeRatio);

        graphics.getGraphicController().addGraphic(surfaceAreaHistogram, heightHistogram, roofGraph, directionGraph);
        graphics.getMapController().addGraphic(siteOccupancyMap, surfaceAreaToVolumeMap, heightMap);
    }

    @Override
    protected void display(WeldaNorBuilding unitProcessed) {
        for (WeldaNorBuildingPart part : unitProcessed.getWeldaNorBuildingParts()) {
            for (Zone zone : part.getZones()) {
                // Excluded zones are skipped entirely, so they appear in no map, chart or count
                // below.
                if (zone.isExcluded()) continue;
                graphics.getMapController().addBuilding(zone);

                // The part's id is added once per non-excluded zone, so a part with two such zones
                // adds its id twice.
                graphics.getGraphicController().add(part.getGmlId());

                // For example, a zone of an LOD_1 part with a calculated height of 9.5 m adds 9.5,
                // while a zone of any other LOD adds its ridge height instead.
                add(heightHistogram, part.getUsedLod() == LOD.LOD_1 ? zone.getCalculatedHeight() : zone.getRidgeHeight());
                // Zones without a ratio are left out of this histogram rather than adding a null.
                if (zone.getSurfaceAreaToVolumeRatio() != null) {
                    add(surfaceAreaHistogram, zone.getSurfaceAreaToVolumeRatio());
                }

                // Requires roof type
                RoofType roofType = (RoofType) part.getAttribute(BuildingPartAttribute.ROOF_TYPE);
                // Parts without a roof type attribute are left out of the roof chart. Because this
                // loop runs per zone, a part with two zones counts its roof type twice.
                if (roofType != null) {
                    String roofTypeName = roofType.toString();

                    add(roofGraph, roofTypeName);
                }
                // Only wall surfaces go into the radar, each as its azimuth paired with its sun
                // and wind exposed area.
                zone.getSurfaces().stream()
                        .filter(e -> e.getType() == SurfaceType.WALL)
                        .forEach(e -> {
                            add(directionGraph, e.getAzimuth(), e.getSunWindExposedArea().doubleValue());
                        });
            }

        }
    }

    @Override
    public List<CSVExport.CSVData<Zone>> buildingResults() {
        List<CSVExport.CSVData<Zone>> result = new ArrayList<>();
        // The coordinates come from the CENTER attribute of the zone's owning part, cast to
        // Vector3d, so every zone of one part shares the same X, Y and Z.
        result.add(new CSVExport.CSVData<Zone>("Geo-coordinate X", b -> ((Vector3d) b.getPartOf().getAttribute(BuildingPartAttribute.CENTER)).getX()));
        result.add(new CSVExport.CSVData<Zone>("Geo-coordinate Y", b -> ((Vector3d) b.getPartOf().getAttribute(BuildingPartAttribute.CENTER)).getY()));
        result.add(new CSVExport.CSVData<Zone>("Geo-coordinate Z", b -> ((Vector3d) b.getPartOf().getAttribute(BuildingPartAttribute.CENTER)).getZ()));
        result.add(new CSVExport.CSVData<>("Foot print area", Zone::getFootprintArea));
        result.add(new CSVExport.CSVData<>("Gross volume", Zone::getGrossVolume));
        // Both height columns are exported for every zone whatever its LOD; the headings only name
        // the LOD each one applies to.
        result.add(new CSVExport.CSVData<>("Ridge height (LoD2)", Zone::getRidgeHeight));
        result.add(new CSVExport.CSVData<>("Eaves height (LoD2)", Zone::getEavesHeight));
        result.add(new CSVExport.CSVData<>("Mean height (LoD1)", Zone::getCalculatedHeight));
        result.add(new CSVExport.CSVData<>("Average storey height", Zone::getAverageStoreyHeight));
        result.add(new CSVExport.CSVData<>("Storey number", Zone::getStoreysAboveGround));
        result.add(new CSVExport.CSVData<>("Surface area to volume ratio", Zone::getSurfaceAreaToVolumeRatio));
        return result;
    }

    @Override
    public List<CSVExport.CSVData<Surface>> surfaceResults() {
        List<CSVExport.CSVData<Surface>> result = new ArrayList<>();
        // Each column reads one getter from the surface. The exterior area is the same value the
        // radar chart pairs with each wall's azimuth.
        result.add(new CSVExport.CSVData<Surface>("Type", Surface::getType));
        result.add(new CSVExport.CSVData<Surface>("Exterior area", Surface::getSunWindExposedArea));
        result.add(new CSVExport.CSVData<Surface>("Shared area", Surface::getSharedArea));
        result.add(new CSVExport.CSVData<Surface>("Inclination", Surface::getTilt));
        result.add(new CSVExport.CSVData<Surface>("Azimuth", Surface::getAzimuth));
        return result;
    }
}
