/*
 * Renewable component model type holding thermal and electrical efficiency, modulation range and
 * fuel type, each readable and settable.
 */
package torvetor.eCL_0220;

public interface CombinedHeatPower extends RenewableComponents {
	double getThermalEfficiency();
	void setThermalEfficiency(double thermalEfficiency);
	double getElectricalEfficiency();
	void setElectricalEfficiency(double electricalEfficiency);
	double getModulationRange();
	void setModulationRange(double modulationRange);
	Fuel getFuelType();
	void setFuelType(Fuel fuelType);
}
