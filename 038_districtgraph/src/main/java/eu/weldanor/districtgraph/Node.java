package eu.weldanor.districtgraph;

/**
 * A vertex of the district heating graph: a building, a road point or the power plant, with its position
 * and its heat load, and its lines in the STANET import file (nodes on the supply and the return network;
 * consumers, heat exchangers and feed-in plants only where a subclass is one).
 */
public class Node
{

	protected final String name;
	protected final int id;
	protected final double x;
	protected final double y;
	protected final double z;
	protected double kW;
	protected Integer supplyTemperature;
	protected Integer returnTemperature;

	public Node(String name, int id, double x, double y, double z, double kW, Integer supplyTemperature,
			Integer returnTemperature)
	{
		this.name = name;
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.kW = kW;
		this.supplyTemperature = supplyTemperature;
		this.returnTemperature = returnTemperature;
	}

	/** @return the key of this node in the STANET network, prefixed by K (supply) or R (return) */
	public String getShortName()
	{
		return String.valueOf(id);
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getZ()
	{
		return z;
	}

	public Integer getSupplyTemperature()
	{
		return supplyTemperature;
	}

	public double xyDistanceTo(Node other)
	{
		return Math.hypot(x - other.x, y - other.y);
	}

	public String toStanetCSVNodeLine(boolean supply, double returnOffset)
	{
		String[] cells = new String[]
		{ "KNO", (supply ? "K" : "R") + getShortName(), name, "!",
				String.valueOf(supply ? supplyTemperature : returnTemperature), String.valueOf(z),
				String.valueOf(x + (supply ? 0 : returnOffset)), String.valueOf(y + (supply ? 0 : -returnOffset)), "1",
				supply ? "J" : "N", String.valueOf(id + (supply ? 0 : 100000)) };
		return toCSVline(cells);
	}

	public String toStanetCSVAbnehmerLine()
	{
		return "";
	}

	public String toStanetCSVWaermetauscherLine()
	{
		return "";
	}

	public String toStanetCSVEinspeisewerkLine()
	{
		return "";
	}

	/** @return the cells separated by semicolons, as one line of the STANET import file */
	public static String toCSVline(String[] cells)
	{
		return String.join(";", cells) + "\r\n";
	}

	@Override
	public String toString()
	{
		return name;
	}
}
