package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fields stay null until setAdaptor is called. getBoundingBoxVertices needs that call first
 * and at least one vertex.
 */
public abstract class AbstractCalculationStrategy {

  IBoundingBoxModelAdapter adapter;
  VerticeList verticelist;

  /**
   * Stores all {@link Coordinate}s found in the adapter.
   */
  private void loadAdaptorGeometry() {
    this.verticelist = new VerticeList(this.adapter.getVertices());
  }

  /**
   * 
   * @return The alignment angle for the calculation, in relation to x-axis.
   */
  protected abstract double getAngle();

  /**
   * 
   * @param adaptor The model data, as model adapter.
   */
  public void setAdaptor(IBoundingBoxModelAdapter adaptor) {
    this.adapter = adaptor;
    loadAdaptorGeometry();
  }

  /**
   * 
   * @return Bounding box with corners recalculated in respect to the previously
   *         calculated angle. In the rotated frame the vertices are in the following order:
   *         <ul>
   *         <li>Bottom Face
   *         <ol>
   *         <li>Bottom Front Right BFR minX, minY, minZ</li>
   *         <li>Bottom Back Right BBR maxX, minY, minZ</li>
   *         <li>Bottom Back Left BBL maxX, maxY, minZ</li>
   *         <li>Bottom Front Left BFL minX, maxY, minZ</li>
   *         </ol>
   *         </li>
   * 
   *         <li>Top Face
   *         <ol>
   *         <li>Top Front Right TFR minX, minY, maxZ</li>
   *         <li>Top Back Right TBR maxX, minY, maxZ</li>
   *         <li>Top Back Left TBL maxX, maxY, maxZ</li>
   *         <li>Top Front Left TFL minX, maxY, maxZ</li>
   *         </ol>
   *         </li>
   *         </ul>
   * 
   */
  public List<Coordinate> getBoundingBoxVertices() {
    // Works in a frame with its origin at the first vertex and its x-axis along the box angle. It
    // takes axis-aligned minima and maxima there, then maps the eight corners back.
    double ang = getAngle();

    TransformationMatrix t = new TransformationMatrix(); // start with identity matrix
    t.translate(verticelist.getCoordinates().get(0).toMatrix().scalarMultiply(-1)); // translate everything to origin
    // Each TransformationMatrix call premultiplies, so points are translated first and then
    // rotated by -ang.
    t.rotateZ(-ang); // invert the rotation
    // transform the coordinates
    ArrayList<Coordinate> transformed = new ArrayList<>();
    // getCoordinates builds new objects on every call, so transforming them leaves the stored
    // values untouched. The later get(0) therefore still sees the original first vertex.
    for (Coordinate c : verticelist.getCoordinates()) {
      c.transform(t);
      transformed.add(c);
    }
    CoordinateList clist = new CoordinateList(transformed);// make coordinate list again

    double minX = Statistics.min(clist.getXs());
    double minY = Statistics.min(clist.getYs());
    double minZ = Statistics.min(clist.getZs());
    double maxX = Statistics.max(clist.getXs());
    double maxY = Statistics.max(clist.getYs());
    double maxZ = Statistics.max(clist.getZs());

    // The corner order must match the Corner3d indices.
    Coordinate3d c2 = new Coordinate3d(minX, minY, minZ); // new bounding box
    Coordinate3d c3 = new Coordinate3d(maxX, minY, minZ);
    Coordinate3d c4 = new Coordinate3d(maxX, maxY, minZ);
    Coordinate3d c5 = new Coordinate3d(minX, maxY, minZ);
    Coordinate3d c6 = new Coordinate3d(minX, minY, maxZ);
    Coordinate3d c7 = new Coordinate3d(maxX, minY, maxZ);
    Coordinate3d c8 = new Coordinate3d(maxX, maxY, maxZ);
    Coordinate3d c9 = new Coordinate3d(minX, maxY, maxZ);
    List<Coordinate3d> bb = Arrays.asList(c2, c3, c4, c5, c6, c7, c8, c9);

    // reverse the transformation
    TransformationMatrix tReverse = new TransformationMatrix();
    // Rotating and then translating undoes the forward steps in reverse order.
    tReverse.rotateZ(ang);
    tReverse.translate(verticelist.getCoordinates().get(0).toMatrix());
    ArrayList<Coordinate> bbReversed = new ArrayList<>();
    for (Coordinate3d c : bb) {
      c.transform(tReverse);
      bbReversed.add(c);
    }

    return bbReversed;

  }

}
