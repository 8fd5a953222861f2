/*
 * Runs the geometric preprocessor on each building part, then feeds the results into charts, maps
 * and CSV columns. initGraphicsUI creates the histograms, the roof-type chart, the
 * wall-orientation radar and three maps. display relies on those charts, so that setup must run
 * first. display takes one processed building at a time and adds each non-excluded zone to the
 * maps and charts. buildingResults and surfaceResults define the per-zone and per-surface export
 * columns.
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
import de.pelvera.stuttgart.weldanor2.utils.CSVData;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.Graphic;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.charts.GraphicRadar;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class GeometricPreprocessorStep extends WorkflowStepWithWeldaNorGraphics<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel> {
    private static final String SURFACE_AREA_TO_VOLUME_RATIO = "Surface area to volume ratio";
    private static final String BUILDING_HEIGHT = "Building height";
    /**
     * Static, so one preprocessor is shared by every instance of this step and by every stream it
     * runs.
     */
    private static final GeometricPreprocessor processor = new GeometricPreprocessor();
    private GraphicHistogram surfaceAreaHistogram;
    private GraphicHistogram heightHistogram;
    private GraphicCategories roofGraph;
    private GraphicRadar directionGraph;

    @Override
    protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> inputs) throws Exception {
        // Nothing is collected here. The same building is passed on, so whatever executeFor sets
        // on its parts is what later steps see.
        return inputs.map(building -> {

            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                processor.executeFor(part);
            }
            return building;
        });
    }

    /**
     * Advances the counter once per included part: a building with three included parts counts 3.
     */
    @Override
    protected void conditionallyIncrementCounter(WeldaNorBuilding building) {
        building.includedBuildingParts().forEach(part -> incrementCounter());
    }

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        // graphics
        surfaceAreaHistogram = new GraphicHistogram(SURFACE_AREA_TO_VOLUME_RATIO,
                SURFACE_AREA_TO_VOLUME_RATIO, "m\u207B\u00B9", 2, this::getLocation);
        // Each chart receives this::getLocation as a method reference, so the location is read
        // when the chart uses it rather than fixed at setup.
        heightHistogram = new GraphicHistogram(BUILDING_HEIGHT, "Height", "m", 0, this::getLocation);
        roofGraph = new GraphicCategories("Roof type", "Roof types", this::getLocation);
        directionGraph = new GraphicRadar("Wall orientation", "Azimuth [°]", 60, 50, this::getLocation);

        // Turns off the area number on the two histograms and the roof chart, and the per-building
        // CSV export on the roof chart only.
        roofGraph.disableAreaNumber();
        heightHistogram.disableAreaNumber();
        surfaceAreaHistogram.disableAreaNumber();
        roofGraph.disableCSVBuildingExport();
        surfaceAreaHistogram.disableAreaNumber();
        heightHistogram.disableAreaNumber();

        // maps
        Maps<Zone> siteOccupancyMap = new MapsWeldaNorBuilding("Site occupancy");
        // This map uses the raster and density views, with footprint area as each zone's value,
        // and its building view is switched off. The other two maps do the reverse and show only
        // the building view.
        siteOccupancyMap.initValues(siteOccupancyMap.getRaster(), 0, 1, "Site occupancy index density", "");
        siteOccupancyMap.initDensity("Site occupancy index density", "", 1E-3, 0.05, 0.1, 0.225, 0.4, 0.6);
        siteOccupancyMap.getBuildingView().disable();
        siteOccupancyMap.setValueFunction(Zone::getFootprintArea);
        siteOccupancyMap.setDescription("Ratio of the total site area covered by the buildings of a certain plot over the plot area");

        Maps<Zone> heightMap = new MapsWeldaNorBuilding("Building height");
        heightMap.setDescription("The height of the building, in meters");
        heightMap.getRaster().disable();
        heightMap.getDensity().disable();
        heightMap.initValues(heightMap.getBuildingView(), 0, 100, "Building height", "m");
        // Chooses the height by the part's level of detail: LOD_1 parts use the calculated height
        // and all others the ridge height. display applies the same rule to the height histogram,
        // so map and chart agree.
        heightMap.setValueFunction(z -> z.getPartOf().getUsedLod() == LOD.LOD_1 ?
                z.getCalculatedHeight() : z.getRidgeHeight());
        heightMap.getBuildingView().setGradient(ColorGradient.SUNLITWAVE);

        Maps<Zone> surfaceAreaToVolumeMap = new MapsWeldaNorBuilding(SURFACE_AREA_TO_VOLUME_RATIO);
        surfaceAreaToVolumeMap.setDescription("The ratio between the surface area of a building and its volume");
        surfaceAreaToVolumeMap.getRaster().disable();
        surfaceAreaToVolumeMap.getDensity().disable();
        surfaceAreaToVolumeMap.initValues(surfaceAreaToVolumeMap.getBuildingView(), 0, 4, "Area/Volume", "m\u207B\u00B9");
        surfaceAreaToVolumeMap.setValueFunction(Zone::getSurfaceAreaToVolumeRatio);


        graphics.getGraphicController().addGraphic(new Graphic[]{surfaceAreaHistogram, heightHistogram, roofGraph, directionGraph});
        graphics.getMapController().addGraphic(new Maps[]{siteOccupancyMap, surfaceAreaToVolumeMap, heightMap});
    }

    @Override
    protected void display(WeldaNorBuilding unitProcessed) {
        // Skips excluded zones entirely. Every other zone is added to the maps, and its part's GML
        // id goes to the charts once per zone, so a part with two kept zones adds its id twice.
        for (WeldaNorBuildingPart part : unitProcessed.getWeldaNorBuildingParts()) {
            for (Zone zone : part.getZones()) {
                if (zone.isExcluded()) {
                    continue;
                }
                graphics.getMapController().addBuilding(zone);
                graphics.getGraphicController().add(part.getGmlId());
                // add building to charts
                add(heightHistogram, part.getUsedLod() == LOD.LOD_1 ?
                        zone.getCalculatedHeight() : zone.getRidgeHeight());
                // A zone without a ratio is left out of this histogram rather than counted as
                // zero. Likewise, a part with no ROOF_TYPE attribute adds nothing to the roof
                // chart.
                if (zone.getSurfaceAreaToVolumeRatio() != null) {
                    add(surfaceAreaHistogram, zone.getSurfaceAreaToVolumeRatio());
                }
                RoofType roofType = (RoofType) part.getAttribute(BuildingPartAttribute.ROOF_TYPE);
                if (roofType != null) {
                    add(roofGraph, roofType.toString());
                }
                // Only wall surfaces feed the radar, each adding its azimuth together with its
                // sun-wind exposed area.
                zone.getSurfaces().stream()
                        .filter(e -> e.getType() == SurfaceType.WALL)
                        .forEach(e -> add(directionGraph, e.getAzimuth(), e.getSunWindExposedArea().doubleValue()));
            }
        }
    }

    /**
     * One column per zone attribute. The three coordinate columns cast the part's CENTER attribute
     * to Vector3d, so every zone of a part shares that part's center.
     */
    @Override
    public List<CSVData<Zone>> buildingResults() {
        List<CSVData<Zone>> result = new ArrayList<>();
        result.add(new CSVData<>("Geo-coordinate X", z -> ((Vector3d) z.getPartOf().getAttribute(BuildingPartAttribute.CENTER)).getX()));
        result.add(new CSVData<>("Geo-coordinate Y", z -> ((Vector3d) z.getPartOf().getAttribute(BuildingPartAttribute.CENTER)).getY()));
        result.add(new CSVData<>("Geo-coordinate Z", z -> ((Vector3d) z.getPartOf().getAttribute(BuildingPartAttribute.CENTER)).getZ()));
        result.add(new CSVData<>("Foot print area", Zone::getFootprintArea));
        result.add(new CSVData<>("Gross volume", Zone::getGrossVolume));
        result.add(new CSVData<>("Ridge height (LoD2)", Zone::getRidgeHeight));
        result.add(new CSVData<>("Eaves height (LoD2)", Zone::getEavesHeight));
        result.add(new CSVData<>("Mean height (LoD1)", Zone::getCalculatedHeight));
        result.add(new CSVData<>("Average storey height", Zone::getAverageStoreyHeight));
        result.add(new CSVData<>("Storey number", Zone::getStoreysAboveGround));
        result.add(new CSVData<>(SURFACE_AREA_TO_VOLUME_RATIO, Zone::getSurfaceAreaToVolumeRatio));
        // Builds the address from the part's STREET and NUMBER. No street gives "", a street
        // without a number gives the street alone, and street "Main St" with number "5" gives
        // "Main St 5". A number without a street is dropped.
        result.add(new CSVData<>("Address", z -> {
            String street = (String) z.getPartOf().getAttribute(BuildingPartAttribute.STREET);
            String number = (String) z.getPartOf().getAttribute(BuildingPartAttribute.NUMBER);
            if (street == null) {
                return "";
            } else if (number == null) {
                return street;
            } else {
                return street + " " + number;
            }
        }));
        return result;
    }

    /**
     * Surface columns are type, exposed area, shared area, tilt (labelled "Inclination") and
     * azimuth, each read straight from its surface getter.
     */
    @Override
    public List<CSVData<Surface>> surfaceResults() {
        List<CSVData<Surface>> result = new ArrayList<>();
        result.add(new CSVData<>("Type", Surface::getType));
        result.add(new CSVData<>("Exterior area", Surface::getSunWindExposedArea));
        result.add(new CSVData<>("Shared area", Surface::getSharedArea));
        result.add(new CSVData<>("Inclination", Surface::getTilt));
        result.add(new CSVData<>("Azimuth", Surface::getAzimuth));
        return result;
    }
}
