/*
 * Weighted graph edge between two Nodes that accumulates the load routed through it and derives
 * its length, drawing thickness and diameters from that load.
 */
package eu.weldanor.districtgraph;

import org.jgrapht.graph.DefaultWeightedEdge;

public class Pipe extends DefaultWeightedEdge
{

	private static final long serialVersionUID = 3940885355006940183L;
	public double totalkWsConnectedViaThisPipe = 0;

	public void enlargePipeForHotWaterDelivery(double kW)
	{
		totalkWsConnectedViaThisPipe += kW;
	}

	public double length()
	{
		// Source and target must be Node instances, or the casts fail.
		return ((Node) getSource()).xyDistanceTo((Node) getTarget());
	}

	public double drawingThickness()
	{
		return someSlowlyIncreasingFunction(totalkWsConnectedViaThisPipe);
	}

	public double innerDiameter(double baseDiameter)
	{
		double f = someSlowlyIncreasingFunction(totalkWsConnectedViaThisPipe);
		// Takes x^0.3/3 of the accumulated load, rounds to the nearest power of two, then doubles
		// it. For 1000 that gives about 2.65, rounds to 2, and returns 4 times baseDiameter.
		return baseDiameter * Math.pow(2, 1 + Math.round(Math.log(f) / Math.log(2)));
	}

	public double outerDiameter(double baseDiameter)
	{
		// Adds a fixed 2 to the inner diameter.
		return innerDiameter(baseDiameter) + 2;
	}

	private double someSlowlyIncreasingFunction(double x)
	{
		return Math.pow(x, 0.3f) / 3;
	}

}
