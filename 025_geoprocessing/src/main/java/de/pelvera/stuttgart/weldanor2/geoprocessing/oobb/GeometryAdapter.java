/*
 * Flattens a Geometry's vertex table into the x, y, z triplet array that bounding box strategies
 * read through the adapter interface.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;

public class GeometryAdapter implements IBoundingBoxModelAdapter {

  private Geometry geom;

  public GeometryAdapter(Geometry geom) {
    this.geom = geom;
  }

  @Override
  public double[] getVertices() {
    int vertexCount = geom.getVertexTable().size();
    // The array holds three entries per vertex, in the iteration order of the vertex table's
    // values.
    double[] vertexArray = new double[vertexCount * 3];
    int vertexIndex = 0;
    for (Vertex v : geom.getVertexTable().values()) {
      vertexArray[vertexIndex] = v.getX();
      vertexIndex++;
      vertexArray[vertexIndex] = v.getY();
      vertexIndex++;
      vertexArray[vertexIndex] = v.getZ();
      vertexIndex++;
    }
    return vertexArray;
  }

}
