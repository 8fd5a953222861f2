/**
 */
package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.*;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class ECL_0220FactoryImpl extends EFactoryImpl implements ECL_0220Factory {
	public static ECL_0220Factory init() {
		try {
			ECL_0220Factory theECL_0220Factory = (ECL_0220Factory)EPackage.Registry.INSTANCE.getEFactory(ECL_0220Package.eNS_URI);
			if (theECL_0220Factory != null) {
				return theECL_0220Factory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ECL_0220FactoryImpl();
	}

	public ECL_0220FactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case ECL_0220Package.THERMAL_STORAGE: return createThermalStorage();
			case ECL_0220Package.POWER_STORAGE: return createPowerStorage();
			case ECL_0220Package.COMBINED_HEAT_POWER: return createCombinedHeatPower();
			case ECL_0220Package.HEAT_PUMP: return createHeatPump();
			case ECL_0220Package.BOILER: return createBoiler();
			case ECL_0220Package.SOLAR_THERMAL: return createSolarThermal();
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY: return createEnergyComponentsLibrary();
			case ECL_0220Package.CONTROLLER: return createController();
			case ECL_0220Package.ELECTROLYZER: return createElectrolyzer();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case ECL_0220Package.THERMAL_STORAGE_TYPE:
				return createThermalStorageTypeFromString(eDataType, initialValue);
			case ECL_0220Package.HEAT_SOURCE:
				return createHeatSourceFromString(eDataType, initialValue);
			case ECL_0220Package.FUEL:
				return createFuelFromString(eDataType, initialValue);
			case ECL_0220Package.COLLECTOR_TYPE:
				return createCollectorTypeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case ECL_0220Package.THERMAL_STORAGE_TYPE:
				return convertThermalStorageTypeToString(eDataType, instanceValue);
			case ECL_0220Package.HEAT_SOURCE:
				return convertHeatSourceToString(eDataType, instanceValue);
			case ECL_0220Package.FUEL:
				return convertFuelToString(eDataType, instanceValue);
			case ECL_0220Package.COLLECTOR_TYPE:
				return convertCollectorTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public ThermalStorage createThermalStorage() {
		ThermalStorageImpl thermalStorage = new ThermalStorageImpl();
		return thermalStorage;
	}

	public PowerStorage createPowerStorage() {
		PowerStorageImpl powerStorage = new PowerStorageImpl();
		return powerStorage;
	}

	public CombinedHeatPower createCombinedHeatPower() {
		CombinedHeatPowerImpl combinedHeatPower = new CombinedHeatPowerImpl();
		return combinedHeatPower;
	}

	public HeatPump createHeatPump() {
		HeatPumpImpl heatPump = new HeatPumpImpl();
		return heatPump;
	}

	public Boiler createBoiler() {
		BoilerImpl boiler = new BoilerImpl();
		return boiler;
	}

	public SolarThermal createSolarThermal() {
		SolarThermalImpl solarThermal = new SolarThermalImpl();
		return solarThermal;
	}

	public EnergyComponentsLibrary createEnergyComponentsLibrary() {
		EnergyComponentsLibraryImpl energyComponentsLibrary = new EnergyComponentsLibraryImpl();
		return energyComponentsLibrary;
	}

	public Controller createController() {
		ControllerImpl controller = new ControllerImpl();
		return controller;
	}

	public Electrolyzer createElectrolyzer() {
		ElectrolyzerImpl electrolyzer = new ElectrolyzerImpl();
		return electrolyzer;
	}

	public ThermalStorageType createThermalStorageTypeFromString(EDataType eDataType, String initialValue) {
		ThermalStorageType result = ThermalStorageType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertThermalStorageTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	public HeatSource createHeatSourceFromString(EDataType eDataType, String initialValue) {
		HeatSource result = HeatSource.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertHeatSourceToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	public Fuel createFuelFromString(EDataType eDataType, String initialValue) {
		Fuel result = Fuel.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertFuelToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	public CollectorType createCollectorTypeFromString(EDataType eDataType, String initialValue) {
		CollectorType result = CollectorType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertCollectorTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	public ECL_0220Package getECL_0220Package() {
		return (ECL_0220Package)getEPackage();
	}

	@Deprecated
	public static ECL_0220Package getPackage() {
		return ECL_0220Package.eINSTANCE;
	}
} //ECL_0220FactoryImpl
