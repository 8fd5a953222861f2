/*
 * Creates this model's objects, with one create method for each component type and one for the
 * library container, and exposes the package metadata.
 */
package torvetor.eCL_0220;

import torvetor.eCL_0220.impl.ECL_0220FactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ECL_0220Factory extends EFactory {
	/**
	 * Assigned once when the interface is initialized, so every caller shares the instance that
	 * init() returns.
	 */
	ECL_0220Factory eINSTANCE = ECL_0220FactoryImpl.init();

	ThermalStorage createThermalStorage();
	PowerStorage createPowerStorage();
	CombinedHeatPower createCombinedHeatPower();
	HeatPump createHeatPump();
	Boiler createBoiler();
	SolarThermal createSolarThermal();
	EnergyComponentsLibrary createEnergyComponentsLibrary();
	Controller createController();
	Electrolyzer createElectrolyzer();
	ECL_0220Package getECL_0220Package();
}
