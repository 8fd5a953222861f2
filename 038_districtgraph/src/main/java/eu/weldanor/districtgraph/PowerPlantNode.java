/*
 * Supply node for the heat source. It passes 0 to Node as its own load and keeps the given power
 * as capacity instead. Mass flow is derived once, in the constructor, from capacity and the
 * supply/return temperature spread. It also emits the heat-generator (HEA) row.
 */
package eu.weldanor.districtgraph;

public class PowerPlantNode extends Node
{

	private double capacity;
	private double massFlow;
	private double supplyPressure;
	private double returnPressure;

	public PowerPlantNode(String name, int id, double x, double y, double z, double kW, Integer supplyTemperature,
			Integer returnTemperature, Float supplyPressure, Float returnPressure)
	{
		// 0 kW goes to Node so the plant is not counted as a consumer; the real power is stored as
		// capacity.
		super(name, id, x, y, z, 0, supplyTemperature, returnTemperature);
		this.setCapacity(kW);
		// The Float pressures are unboxed into double setters, so null arguments throw
		// NullPointerException.
		this.setSupplyPressure(supplyPressure);
		this.setReturnPressure(returnPressure);
		calculateMassFlow();
	}

	private void calculateMassFlow()
	{
		// Capacity divided by temperature spread times 4.18; for example, 4180 over (90-55)*4.18
		// gives about 28.57. Equal temperatures make the divisor zero.
		massFlow = getCapacity() / ((supplyTemperature - returnTemperature) * 4.18);
	}

	public double getCapacity()
	{
		return capacity;
	}

	private void setCapacity(double capacity)
	{
		this.capacity = capacity;
	}

	@Override
	public String toStanetCSVNodeLine(boolean supply, double returnOffset)
	{
		// Supply rows use prefix K at the original position. Return rows use prefix R and are
		// shifted by +returnOffset in x and -returnOffset in y, with flag N instead of J.
		String[] cells = new String[]
		{ "KNO", (supply ? "K" : "R") + getShortName(), "?", "!",
				String.valueOf(supply ? supplyTemperature : returnTemperature), String.valueOf(0),
				String.valueOf(x + (supply ? 0 : returnOffset)), String.valueOf(y + (supply ? 0 : -returnOffset)), "1",
				supply ? "J" : "N", String.valueOf(id) };
		return toCSVline(cells);
	}

	@Override
	public String toStanetCSVEinspeisewerkLine()
	{
		// Runs from the R return node (id plus 100000) to the K supply node (id), matching the
		// building heat-exchanger convention.
		String[] cells = new String[]
		{ "HEA", "R" + getShortName(), "K" + getShortName(), String.valueOf(id + 100000), String.valueOf(id), "J", "J",
				String.valueOf(this.getSupplyPressure()), String.valueOf(this.getReturnPressure()),
				String.valueOf(this.getSupplyTemperature()), "$HEATGENERATOR_0" };
		return toCSVline(cells);
	}

	public double getMassFlow()
	{
		return massFlow;
	}

	public double getReturnPressure()
	{
		return returnPressure;
	}

	public void setReturnPressure(double returnPressure)
	{
		this.returnPressure = returnPressure;
	}

	public double getSupplyPressure()
	{
		return supplyPressure;
	}

	public void setSupplyPressure(double supplyPressure)
	{
		this.supplyPressure = supplyPressure;
	}

}
