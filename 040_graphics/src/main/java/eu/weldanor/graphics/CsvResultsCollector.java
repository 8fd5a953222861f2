/*
 * Collects one CSV row per building zone and one per zone surface, then writes them to files.
 * add() walks down from a model, building or building part to zones, skipping excluded parts and
 * zones. For each zone it runs the supplied extraction functions. The two row lists and the city
 * name stay in memory until reset(), and the export methods then pair those rows with a header
 * made from the action labels. add() and reset() are synchronized; the export and has*Data methods
 * are not.
 */
package eu.weldanor.graphics;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;
import de.pelvera.stuttgart.weldanor2.utils.CSVExport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvResultsCollector {

    private static final Logger logger = LoggerFactory.getLogger(CsvResultsCollector.class);

    private static final String BUILDING_ID = "Building ID";
    private static final String BUILDING_PARENT_ID = "Building Parent ID";
    /**
     * Written into a cell instead of a value when an extraction function throws, so one bad value
     * doesn't drop the whole row.
     */
    private static final String ERROR = "Error";

    private final List<CSVData<Zone>> buildingActions;
    private final List<CSVData<Surface>> surfaceActions;
    /**
     * Each row is [owner ID, one value per building action in list order, parent ID]; rows are
     * only produced when buildingActions is non-empty.
     */
    private final List<List<Object>> receivedBuildingData = new ArrayList<>();
    /**
     * Each row is [surface ID, owner ID, one value per surface action, parent ID], matching the
     * header built in exportSurfaces.
     */
    private final List<List<Object>> receivedSurfaceData = new ArrayList<>();

    /**
     * Set by the first add() after construction or reset(), and by no later call.
     */
    private String cityName;

    public CsvResultsCollector(final List<CSVData<Zone>> buildingActions, final List<CSVData<Surface>> surfaceActions) {
        this.buildingActions = buildingActions;
        this.surfaceActions = surfaceActions;
    }

    /**
     * Recurses level by level: a model adds each building, a building adds each non-excluded part,
     * a part adds each non-excluded zone, and only a zone produces rows. A zone passed in directly
     * is processed even if it is excluded. Other object types are ignored, apart from the
     * city-name capture. Recursive calls re-enter the same monitor, which Java allows.
     */
    public synchronized void add(final Object o) {
        captureCityNameIfAbsent(o);
        if (o instanceof WeldaNorModel) {
            final WeldaNorModel model = (WeldaNorModel) o;
            for (final WeldaNorBuilding building : model.getWeldaNorBuildings()) {
                add(building);
            }
        } else if (o instanceof WeldaNorBuilding) {
            final WeldaNorBuilding building = (WeldaNorBuilding) o;
            for (final WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                if (!part.isExcluded()) {
                    add(part);
                }
            }
        } else if (o instanceof WeldaNorBuildingPart) {
            final WeldaNorBuildingPart part = (WeldaNorBuildingPart) o;
            for (final Zone z : part.getZones()) {
                if (!z.isExcluded()) {
                    add(z);
                }
            }
        } else if (o instanceof Zone) {
            final Zone zone = (Zone) o;
            if (!buildingActions.isEmpty()) {
                final List<Object> zoneExportValues = new ArrayList<>();
                zoneExportValues.add(zone.getPartOf().getGmlId());
                // The row is registered before it is filled; this works because the same list
                // object is filled in below.
                receivedBuildingData.add(zoneExportValues);

                for (final CSVData<Zone> data : buildingActions) {
                    Object r;
                    try {
                        r = data.function.apply(zone);
                    } catch (final Exception e) {
                        logger.warn("Could not extract '{}' for building zone '{}'", data.label, zone.getPartOf().getGmlId(), e);
                        r = ERROR;
                    }
                    zoneExportValues.add(r);
                }

                // Parent ID
                zoneExportValues.add(zone.getPartOf().getPartOf().getGmlId());
            }

            if (!surfaceActions.isEmpty()) {
                // Add each surface of the zone
                for (final Surface surface : zone.getSurfaces()) {
                    final List<Object> surfaceExportValues = new ArrayList<>();
                    surfaceExportValues.add(Utils.getBoundarySurfaceUnitId(surface));
                    // ID of the building part the surface belongs to
                    surfaceExportValues.add(zone.getPartOf().getGmlId());

                    // A zone with no surfaces adds no surface rows even when surface actions
                    // exist.
                    receivedSurfaceData.add(surfaceExportValues);

                    for (final CSVData<Surface> data : surfaceActions) {
                        Object rs;
                        try {
                            rs = data.function.apply(surface);
                        } catch (final Exception e) {
                            logger.warn("Could not extract '{}' for surface '{}'", data.label, Utils.getBoundarySurfaceUnitId(surface), e);
                            rs = ERROR;
                        }
                        surfaceExportValues.add(rs);
                    }

                    // Parent ID
                    surfaceExportValues.add(zone.getPartOf().getPartOf().getGmlId());
                }
            }
        }
    }

    /**
     * Each level reaches the object holding getCityName() through a different number of
     * getPartOf() hops: none for a model, one for a building, two for a part and three for a zone.
     * After the first capture, the recursive calls from add() return at once.
     */
    private void captureCityNameIfAbsent(final Object o) {
        if (cityName != null) {
            return;
        }
        if (o instanceof WeldaNorModel) {
            cityName = ((WeldaNorModel) o).getCityName();
        } else if (o instanceof WeldaNorBuilding) {
            cityName = ((WeldaNorBuilding) o).getPartOf().getCityName();
        } else if (o instanceof WeldaNorBuildingPart) {
            cityName = ((WeldaNorBuildingPart) o).getPartOf().getPartOf().getCityName();
        } else if (o instanceof Zone) {
            cityName = ((Zone) o).getPartOf().getPartOf().getPartOf().getCityName();
        }
    }

    public String getCityName() {
        // Falls back to "unknown" so the export file names built from it never contain "null".
        return cityName != null ? cityName : "unknown";
    }

    public boolean hasBuildingData() {
        return !receivedBuildingData.isEmpty();
    }

    public boolean hasSurfaceData() {
        return !receivedSurfaceData.isEmpty();
    }

    public void exportBuildings(final File file) {
        // With building action labels [A, B] the header becomes [Building ID, A, B, Building
        // Parent ID], matching the row layout from add().
        final List<String> categories = Utils.listString(buildingActions, a -> a.label);
        categories.add(0, BUILDING_ID);
        categories.add(BUILDING_PARENT_ID);
        CSVExport.export(categories, receivedBuildingData, file);
    }

    public void exportSurfaces(final File file) {
        final List<String> categories = Utils.listString(surfaceActions, a -> a.label);
        categories.add(0, BUILDING_ID);
        // Both inserts go to index 0, so Surface ID ends up before Building ID: [Surface ID,
        // Building ID, labels..., Building Parent ID].
        categories.add(0, "Surface ID");
        categories.add(BUILDING_PARENT_ID);
        CSVExport.export(categories, receivedSurfaceData, file);
    }

    public synchronized void reset() {
        receivedBuildingData.clear();
        receivedSurfaceData.clear();
        cityName = null;
    }
}
