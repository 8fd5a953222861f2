package de.pelvera.stuttgart.weldanor2.utility;

import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3D KD-Tree storing vertices.
 *
 */
public class VertexKDTree {
    /**
     * Splitting axis is depth % K, so nodes cycle through coordinate indices 0, 1, 2 as the tree
     * gets deeper.
     */
    private static final int K = 3;

    /**
     * Null only in a tree built with the public constructor before the first add.
     */
    private Vertex location;

    private int axis;

    private VertexKDTree left;
    private VertexKDTree right;

    /**
     * Constructs an empty tree
     */
    public VertexKDTree() {
        axis = 0;
    }

    /**
     * Constructs a tree with an initial location
     *
     * @param median Vertex to store in root
     * @param depth  Depth of this root
     */
    private VertexKDTree(Vertex median, int depth) {
        this.location = median;
        this.axis = depth % K;
    }

    /**
     * Add a node to the tree.
     *
     * @param node
     */
    public void add(Vertex node) {
        if (location == null) {
            this.location = node;
            return;
        }

        // Ties go right: a node equal to this one on the split axis lands in the right subtree,
        // which is why the right-hand search below uses >=.
        if (node.getCoordinate(axis) < location.getCoordinate(axis)) {
            if (left == null) {
                // Passing axis + 1 as depth gives the child (axis + 1) % K, e.g. axis 2 gives a
                // child on axis 0.
                left = new VertexKDTree(node, this.axis + 1);
            } else {
                left.add(node);
            }
        } else {
            if (right == null) {
                right = new VertexKDTree(node, this.axis + 1);
            } else {
                right.add(node);
            }
        }
    }

    /**
     * Get a location in range of the node including the distance to the node.
     *
     * @param node
     * @param range
     * @return
     */
    public Vertex getFirstNodeInRange(Vertex node, double range) {
        // Corners of an axis-aligned box around node. The box search is coarse, so the exact
        // distance check below decides which vertex is returned.
        Vector3d leftBotFront = node.plus(-range);
        Vector3d rightTopBehind = node.plus(range);

        List<Vertex> nodes = getNodesInRange(leftBotFront, rightTopBehind, new ArrayList<>());
        for (Vertex p : nodes)
            if (p.getDistance(node) <= range)
                return p;
        return null;
    }

    /**
     * Collects the nodes in given range
     * @param bbLeft
     * @param bbRight
     * @param result
     * @return
     */
    private List<Vertex> getNodesInRange(Vector3d bbLeft, Vector3d bbRight, List<Vertex> result) {
        // Empty tree: the result list is returned unchanged.
        if (location == null) {
            return result;
        }

        // Search to the left.
        double split = location.getCoordinate(axis);
        // The left subtree holds only smaller coordinates on this axis, so it is visited only when
        // the box reaches down to the split value.
        if (bbLeft.getCoordinate(axis) <= split) {
            if (bbRight.getCoordinate(axis) >= split) {
                result.add(location);
            }
            if (left != null) {
                left.getNodesInRange(bbLeft, bbRight, result);
            }
        }

        // Search to the right.
        if (bbRight.getCoordinate(axis) >= split) {
            if (bbLeft.getCoordinate(axis) < split) {
                result.add(location);
            }
            if (right != null) {
                right.getNodesInRange(bbLeft, bbRight, result);
            }
        }
        return result;
    }

    /**
     * Returns all Vertices in this tree
     * @return A list of all Vertices.
     */
    public List<Vertex> getVertices() {
        List<Vertex> vertices = new ArrayList<>();
        this.getVertices(vertices);
        return vertices;
    }

    /**
     * Collects all vertices into a list
     * @param vertices The list to add Vertices to
     */
    private void getVertices(List<Vertex> vertices) {
        vertices.add(this.location);
        if (this.left != null) {
            this.left.getVertices(vertices);
        }

        if (this.right != null) {
            this.right.getVertices(vertices);
        }
    }
}
