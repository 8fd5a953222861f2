package eu.weldanor.districtgraph;

import java.awt.geom.Line2D;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/** A straight connection between two nodes, along which a pipe can be laid; the same in both directions. */
public class Road
{

	public final Node n1;
	public final Node n2;

	public Road(Node n1, Node n2)
	{
		this.n1 = n1;
		this.n2 = n2;
	}

	/**
	 * @return whether the connection crosses an edge of one of the building contours; its ends, which may lie on
	 *         a contour, don't count
	 */
	public boolean crossesBuilding(Collection<List<Line2D>> buildingContours)
	{
		double dx = (n2.x - n1.x) * 0.01;
		double dy = (n2.y - n1.y) * 0.01;
		Line2D line = new Line2D.Double(n1.x + dx, n1.y + dy, n2.x - dx, n2.y - dy);
		for (List<Line2D> contour : buildingContours)
		{
			for (Line2D edge : contour)
			{
				if (line.intersectsLine(edge))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof Road))
		{
			return false;
		}
		Road road = (Road) other;
		return (n1 == road.n1 && n2 == road.n2) || (n1 == road.n2 && n2 == road.n1);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(n1) ^ Objects.hashCode(n2);
	}
}
