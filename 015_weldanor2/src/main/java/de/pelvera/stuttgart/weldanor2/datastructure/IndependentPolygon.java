package de.pelvera.stuttgart.weldanor2.datastructure;

import java.util.HashMap;
import java.util.Map;

/** A polygon with its own vertices, before it is inserted into a {@link Geometry}. */
public class IndependentPolygon {

    private final Polygon polygon;
    private final Map<Integer, Vertex> vertices = new HashMap<>();

    public IndependentPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public Map<Integer, Vertex> getVertices() {
        return vertices;
    }

    public void addVertex(Vertex vertex) {
        vertices.put(vertex.getVertexId(), vertex);
    }
}
