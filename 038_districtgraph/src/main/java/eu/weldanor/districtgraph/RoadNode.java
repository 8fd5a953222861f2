/*
 * Road junction node, created with zero load and zero supply and return temperatures.
 */
package eu.weldanor.districtgraph;

public class RoadNode extends Node
{

	public RoadNode(String name, int id, double x, double y, double z)
	{
		super(name, id, x, y, z, 0, 0, 0);
	}

}
