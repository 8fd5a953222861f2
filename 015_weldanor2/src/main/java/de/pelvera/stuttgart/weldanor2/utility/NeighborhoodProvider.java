/*
 * Finds nearby building parts with a two-dimensional k-d tree built once per model. Each zone with
 * geometry adds its part under the XY of that zone's center, so a part with several zones has
 * several entries. Queries return up to 30 nearest entries, and the querying part is removed from
 * them.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import de.pelvera.stuttgart.weldanor2.datastructure.ExclusionReason;
import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import edu.wlu.cs.levy.CG.KDTree;
import edu.wlu.cs.levy.CG.KeyDuplicateException;
import edu.wlu.cs.levy.CG.KeySizeException;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NeighborhoodProvider {

  private static final Logger logger = LoggerFactory.getLogger(NeighborhoodProvider.class);

  /**
   * This counts entries, not distinct parts: a part stored under several zone centers can fill
   * several of the 30 slots.
   */
  private static final int NEIGHBOUR_BUILDINGS_COUNT = 30;

  private KDTree<WeldaNorBuildingPart> kdNodes;

  public static NeighborhoodProvider of(WeldaNorModel model) {
    return new NeighborhoodProvider(model);
  }

  private NeighborhoodProvider(WeldaNorModel model) {
    this.kdNodes = setupKdTreeForModel(model);
  }

  public List<WeldaNorBuildingPart> getNeighborhoodFor(WeldaNorBuildingPart part) {
    Geometry geom = part.getGeometry();
    // The query key is the center of the part's whole geometry, while the tree keys are zone
    // centers; Z is dropped.
    Vector3d center3d = geom.getCenter();
    double[] center2d = new double[]{center3d.getX(), center3d.getY()};

    List<WeldaNorBuildingPart> tempCandidates = getNeighborhoodFor(center2d);

    if (!tempCandidates.isEmpty()) {
      // removeAll with a singleton drops every occurrence, since the part can appear once per
      // zone.
      tempCandidates.removeAll(Collections.singleton(part));
    }

    return tempCandidates;
  }

  public List<WeldaNorBuildingPart> getNeighborhoodFor(double[] center2d) {

    try {
      // A key whose length is not 2 raises KeySizeException, which is logged and answered with an
      // empty list.
      return kdNodes.nearest(center2d, NEIGHBOUR_BUILDINGS_COUNT);
    } catch (KeySizeException ex) {
      logger.error(ex.getMessage(), ex);
      return Collections.emptyList();
    }
  }

  private KDTree<WeldaNorBuildingPart> setupKdTreeForModel(WeldaNorModel model) {

    KDTree<WeldaNorBuildingPart> buildingPartKdTree = new KDTree<>(2);

    for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
      for (WeldaNorBuildingPart buildingPart : building.getWeldaNorBuildingParts()) {
        handleBuildingPart(buildingPartKdTree, buildingPart);
      }
    }

    return buildingPartKdTree;

  }

  private void handleBuildingPart(KDTree<WeldaNorBuildingPart> buildingPartKdTree,
                                  WeldaNorBuildingPart buildingPart) {

    for (Zone zone : buildingPart.getZones()) {

      // Zones without geometry add no entry, so a part whose zones all lack geometry is never
      // returned.
      if (zone.getGeometry() == null) {
        continue;
      }

      Vector3d center3d = zone.getGeometry().getCenter();

      double[] center2d = new double[]{center3d.getX(), center3d.getY()};

      try {
        buildingPartKdTree.insert(center2d, buildingPart);
      } catch (KeySizeException e) {
        // ignored: the key always has the tree's two dimensions
      } catch (KeyDuplicateException e) {
        //we have exactly the same position as another house
        zone.exclude(new ExclusionReason("Two buildings share the same center"));
        // The colliding zone is marked excluded and gets no entry, while the part keeps any
        // entries from its other zones.
        logger.warn("Two buildings share the same center! {} will be ignored.", buildingPart);
      }
    }
  }
}
