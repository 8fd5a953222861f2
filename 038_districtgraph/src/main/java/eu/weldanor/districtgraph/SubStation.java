/*
 * Road node adding no state or behavior beyond RoadNode.
 */
package eu.weldanor.districtgraph;

public class SubStation extends RoadNode {

	public SubStation(String name, int id, double x, double y, double z) {
		super(name, id, x, y, z);
	}
	
}
