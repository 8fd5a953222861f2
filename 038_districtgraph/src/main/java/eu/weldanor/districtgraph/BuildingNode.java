/*
 * Network node for a heat-consuming building. Its own rows are a consumer (ABN) row keyed by the
 * supply-side name and a heat-exchanger (WAE) row.
 */
package eu.weldanor.districtgraph;

public class BuildingNode extends Node
{

	@Override
	public String toStanetCSVNodeLine(boolean supply, double returnOffset)
	{
		return super.toStanetCSVNodeLine(supply, returnOffset);
	}

	public BuildingNode(String name, int id, double x, double y, double z, double kW, Integer supplyTemperature,
			Integer returnTemperature)
	{
		super(name, id, x, y, z, kW, supplyTemperature, returnTemperature);
	}

	@Override
	public String toStanetCSVAbnehmerLine()
	{
		// Load is rounded to a whole number, for example 12.4 becomes 12.
		String[] cells = new String[]
		{ "ABN", "K" + getShortName(), name, String.valueOf(Math.round(kW)), "J", "$CONSUMER_0",
				String.valueOf(id) };
		return toCSVline(cells);
	}

	@Override
	public String toStanetCSVWaermetauscherLine()
	{
		// Links the K-prefixed supply node to the R-prefixed return node, whose id is offset by
		// 100000. Load is negated before rounding, so 12.6 becomes -13.
		String[] cells = new String[]
		{ "WAE", "K" + getShortName(), "R" + getShortName(), String.valueOf(id),
				String.valueOf(id + 100000), "J", String.valueOf(Math.round(-kW)), "$HEATEXCHANGER_0" };
		return toCSVline(cells);
	}

}
