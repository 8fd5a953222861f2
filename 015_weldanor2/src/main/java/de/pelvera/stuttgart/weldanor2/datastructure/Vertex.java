package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utility.InternalIdGenerator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Each instance draws a new id from InternalIdGenerator when created, so vertices with equal
 * coordinates still have distinct ids.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Vertex")
public class Vertex extends Vector3d {

  /**
   * Eindeutige Vertex-ID
   */
  @XmlAttribute(name = "vertexId", required = true)
  private Integer vertexId = InternalIdGenerator.generateVertexId();

  /**
   * Neuen Vertex mit 3 Koordinaten erzeugen
   * 
   * @param v Koordinaten
   */
  public Vertex(Vector3d v) {
    // Copies only the coordinates; the new vertex gets its own id, not one taken from the source.
    this(v.getX(), v.getY(), v.getZ());
  }

  /**
   * Neuen Vertex mit 3 Koordinaten erzeugen
   * 
   * @param x x-Koordinate
   * @param y y-Koordinate
   * @param z z-Koordinate
   */
  public Vertex(double x, double y, double z) {
    super(x, y, z);
  }

  /**
   * Konstruktor für die XML-Bindung
   */
  private Vertex() {
    // Starts at the origin with a generated id. With field access, unmarshalling then overwrites
    // the coordinates and the vertexId attribute.
    this(0, 0, 0);
  }

  public Integer getVertexId() {
    return vertexId;
  }
}
