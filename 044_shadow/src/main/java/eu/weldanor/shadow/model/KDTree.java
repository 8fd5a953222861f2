/*
 * Stores 3D vertices in a k-d tree and answers radius queries against it. Each node holds one
 * vertex and splits space on one coordinate axis. Smaller coordinates go to the left subtree and
 * the rest go to the right. A query first collects candidates whose subtrees the bounding box
 * reaches, then returns the first one within the exact distance, or null.
 */
package eu.weldanor.shadow.model;

import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.LinkedList;
import java.util.List;

public class KDTree {
	/**
	 * A node's axis is its depth modulo K, so splits cycle through x, y, z; e.g. depth 4 splits on
	 * y.
	 */
	private static final int K = 3;

	private Vertex location;
	private int axis;
	private KDTree left;
	private KDTree right;

	public KDTree() {
		axis = 0;
	}

	public KDTree(Vertex median) {
		this(median, 0);
	}

	private KDTree(Vertex median, int depth) {
		location = median;
		axis = depth % K;
	}

	private double getCoordinate(Vertex v, int axis) {
		switch (axis) {
		case 0:
			return v.getX();
		case 1:
			return v.getY();
		case 2:
			return v.getZ();
		default:
			throw new IllegalArgumentException("Axis must be one of: 1, 2, 3");
		}
	}

	public void add(Vertex node) {
		// A tree from the default constructor takes its first added vertex as root.
		if (location == null) {
			location = node;
			return;
		}

		// Ties go right: a vertex with x = 5 under an axis-0 node with x = 5 joins the right
		// subtree.
		if (getCoordinate(node, axis) < getCoordinate(location, axis)) {
			if (left == null) {
				left = new KDTree(node, axis + 1);
			} else {
				left.add(node);
			}
		} else {
			if (right == null) {
				right = new KDTree(node, axis + 1);
			} else {
				right.add(node);
			}
		}

	}

	public Vertex getFirstNodeInRange(Vertex node, double radius) {

		// The box corners only narrow the search; the distance check below decides membership.
		Vector3d leftBotFront = node.plus(-radius);
		Vector3d topRightBehind = node.plus(radius);

		List<Vertex> nodesInRange = getNodesInRange(leftBotFront, topRightBehind, new LinkedList<>());

		for (Vertex point : nodesInRange) {
			Vector3d pointVec = point;
			Vector3d nodeVec = node;
			if (pointVec.getDistance(nodeVec) <= radius) {
				return point;
			}
		}
		return null;
	}

	private List<Vertex> getNodesInRange(Vector3d bbLeft, Vector3d bbRight, List<Vertex> result) {
		if (location == null) {
			return result;
		}

		double split = getCoordinate(location, axis);

		// A subtree is searched only when the box reaches its side of this node's split.
		if (bbLeft.getCoordinate(axis) <= split) {
			if (bbRight.getCoordinate(axis) >= split) {
				result.add(location);
			}
			if (left != null) {
				left.getNodesInRange(bbLeft, bbRight, result);
			}
		}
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

}
