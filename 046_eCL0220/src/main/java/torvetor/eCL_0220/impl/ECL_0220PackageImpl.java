package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.Boiler;
import torvetor.eCL_0220.CollectorType;
import torvetor.eCL_0220.CombinedHeatPower;
import torvetor.eCL_0220.Controller;
import torvetor.eCL_0220.ECL_0220Factory;
import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.Electrolyzer;
import torvetor.eCL_0220.EnergyComponent;
import torvetor.eCL_0220.EnergyComponentsLibrary;
import torvetor.eCL_0220.EnergyConversionComponent;
import torvetor.eCL_0220.EnergyDistributionComponent;
import torvetor.eCL_0220.EnergyStorageComponent;
import torvetor.eCL_0220.Fuel;
import torvetor.eCL_0220.HeatPump;
import torvetor.eCL_0220.HeatSource;
import torvetor.eCL_0220.PowerStorage;
import torvetor.eCL_0220.PowerToGasComponents;
import torvetor.eCL_0220.RenewableComponents;
import torvetor.eCL_0220.SolarThermal;
import torvetor.eCL_0220.ThermalStorage;
import torvetor.eCL_0220.ThermalStorageType;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>. <!--
 * end-user-doc -->
 * @generated
 */
public class ECL_0220PackageImpl extends EPackageImpl implements ECL_0220Package {
	/**
	 * @generated
	 */
	private EClass energyComponentEClass = null;

	/**
	 * @generated
	 */
	private EClass energyConversionComponentEClass = null;

	/**
	 * @generated
	 */
	private EClass energyStorageComponentEClass = null;

	/**
	 * @generated
	 */
	private EClass energyDistributionComponentEClass = null;

	/**
	 * @generated
	 */
	private EClass thermalStorageEClass = null;

	/**
	 * @generated
	 */
	private EClass powerStorageEClass = null;

	/**
	 * @generated
	 */
	private EClass combinedHeatPowerEClass = null;

	/**
	 * @generated
	 */
	private EClass heatPumpEClass = null;

	/**
	 * @generated
	 */
	private EClass boilerEClass = null;

	/**
	 * @generated
	 */
	private EClass solarThermalEClass = null;

	/**
	 * @generated
	 */
	private EClass energyComponentsLibraryEClass = null;

	/**
	 * @generated
	 */
	private EClass powerToGasComponentsEClass = null;

	/**
	 * @generated
	 */
	private EClass controllerEClass = null;

	/**
	 * @generated
	 */
	private EClass electrolyzerEClass = null;

	/**
	 * @generated
	 */
	private EClass renewableComponentsEClass = null;

	/**
	 * @generated
	 */
	private EEnum thermalStorageTypeEEnum = null;

	/**
	 * @generated
	 */
	private EEnum heatSourceEEnum = null;

	/**
	 * @generated
	 */
	private EEnum fuelEEnum = null;

	/**
	 * @generated
	 */
	private EEnum collectorTypeEEnum = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see torvetor.eCL_0220.ECL_0220Package#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private ECL_0220PackageImpl() {
		super(eNS_URI, ECL_0220Factory.eINSTANCE);
	}

	/**
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * @generated
	 */
	public static ECL_0220Package init() {
		if (isInited)
			return (ECL_0220Package) EPackage.Registry.INSTANCE.getEPackage(
					ECL_0220Package.eNS_URI);

		// Obtain or create and register package
		ECL_0220PackageImpl theECL_0220Package = (ECL_0220PackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ECL_0220PackageImpl
				? EPackage.Registry.INSTANCE.get(eNS_URI)
				: new ECL_0220PackageImpl());

		isInited = true;

		// Create package meta-data objects
		theECL_0220Package.createPackageContents();

		// Initialize created meta-data
		theECL_0220Package.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theECL_0220Package.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(ECL_0220Package.eNS_URI, theECL_0220Package);
		return theECL_0220Package;
	}

	/**
	 * @generated
	 */
	public EClass getEnergyComponent() {
		return energyComponentEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getEnergyComponent_Description() {
		return (EAttribute) energyComponentEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EClass getEnergyConversionComponent() {
		return energyConversionComponentEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getEnergyConversionComponent_Model() {
		return (EAttribute) energyConversionComponentEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getEnergyConversionComponent_Make() {
		return (EAttribute) energyConversionComponentEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getEnergyConversionComponent_TechnicalLifetime() {
		return (EAttribute) energyConversionComponentEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EClass getEnergyStorageComponent() {
		return energyStorageComponentEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getEnergyStorageComponent_TechnicalLifetime() {
		return (EAttribute) energyStorageComponentEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getEnergyStorageComponent_Make() {
		return (EAttribute) energyStorageComponentEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getEnergyStorageComponent_Model() {
		return (EAttribute) energyStorageComponentEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * @generated
	 */
	public EClass getEnergyDistributionComponent() {
		return energyDistributionComponentEClass;
	}

	/**
	 * @generated
	 */
	public EClass getThermalStorage() {
		return thermalStorageEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getThermalStorage_ThermalLosses() {
		return (EAttribute) thermalStorageEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getThermalStorage_StorageType() {
		return (EAttribute) thermalStorageEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getThermalStorage_ThermalCapacity() {
		return (EAttribute) thermalStorageEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getThermalStorage_SupplyTemperature() {
		return (EAttribute) thermalStorageEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getThermalStorage_ReturnTemperature() {
		return (EAttribute) thermalStorageEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EClass getPowerStorage() {
		return powerStorageEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getPowerStorage_BatteryTechnology() {
		return (EAttribute) powerStorageEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getPowerStorage_PowerCapacity() {
		return (EAttribute) powerStorageEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EClass getCombinedHeatPower() {
		return combinedHeatPowerEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getCombinedHeatPower_ThermalEfficiency() {
		return (EAttribute) combinedHeatPowerEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getCombinedHeatPower_ElectricalEfficiency() {
		return (EAttribute) combinedHeatPowerEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getCombinedHeatPower_ModulationRange() {
		return (EAttribute) combinedHeatPowerEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getCombinedHeatPower_FuelType() {
		return (EAttribute) combinedHeatPowerEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EClass getHeatPump() {
		return heatPumpEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getHeatPump_HeatSource() {
		return (EAttribute) heatPumpEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getHeatPump_DependantCOP() {
		return (EAttribute) heatPumpEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getHeatPump_DependantThermalOutput() {
		return (EAttribute) heatPumpEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EClass getBoiler() {
		return boilerEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getBoiler_NominalEfficiency() {
		return (EAttribute) boilerEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EClass getSolarThermal() {
		return solarThermalEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getSolarThermal_CollectorType() {
		return (EAttribute) solarThermalEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getSolarThermal_ApertureArea() {
		return (EAttribute) solarThermalEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getSolarThermal_OpticalEfficiency() {
		return (EAttribute) solarThermalEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getSolarThermal_LinearHeatLossCoefficient() {
		return (EAttribute) solarThermalEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getSolarThermal_QuadraticalHeatLossCoefficient() {
		return (EAttribute) solarThermalEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EClass getEnergyComponentsLibrary() {
		return energyComponentsLibraryEClass;
	}

	/**
	 * @generated
	 */
	public EReference getEnergyComponentsLibrary_Energycomponent() {
		return (EReference) energyComponentsLibraryEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getEnergyComponentsLibrary_Author() {
		return (EAttribute) energyComponentsLibraryEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * @generated
	 */
	public EClass getPowerToGasComponents() {
		return powerToGasComponentsEClass;
	}

	/**
	 * @generated
	 */
	public EClass getController() {
		return controllerEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getController_ControllerType() {
		return (EAttribute) controllerEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getController_MaximalElectrolysisOperatingPower() {
		return (EAttribute) controllerEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EClass getElectrolyzer() {
		return electrolyzerEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getElectrolyzer_CellType() {
		return (EAttribute) electrolyzerEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EAttribute getElectrolyzer_CellArea() {
		return (EAttribute) electrolyzerEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getElectrolyzer_NumberOfCells() {
		return (EAttribute) electrolyzerEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EAttribute getElectrolyzer_MaxOperatingCurrentDensity() {
		return (EAttribute) electrolyzerEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EAttribute getElectrolyzer_MinOperatingCurrentDensity() {
		return (EAttribute) electrolyzerEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EAttribute getElectrolyzer_OverloadCapacity() {
		return (EAttribute) electrolyzerEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * @generated
	 */
	public EAttribute getElectrolyzer_NominalCellVoltage() {
		return (EAttribute) electrolyzerEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * @generated
	 */
	public EClass getRenewableComponents() {
		return renewableComponentsEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getRenewableComponents_InstalledPower() {
		return (EAttribute) renewableComponentsEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EEnum getThermalStorageType() {
		return thermalStorageTypeEEnum;
	}

	/**
	 * @generated
	 */
	public EEnum getHeatSource() {
		return heatSourceEEnum;
	}

	/**
	 * @generated
	 */
	public EEnum getFuel() {
		return fuelEEnum;
	}

	/**
	 * @generated
	 */
	public EEnum getCollectorType() {
		return collectorTypeEEnum;
	}

	/**
	 * @generated
	 */
	public ECL_0220Factory getECL_0220Factory() {
		return (ECL_0220Factory) getEFactoryInstance();
	}

	/**
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Create classes and their features
		energyComponentEClass = createEClass(ENERGY_COMPONENT);
		createEAttribute(energyComponentEClass, ENERGY_COMPONENT__DESCRIPTION);

		energyConversionComponentEClass = createEClass(ENERGY_CONVERSION_COMPONENT);
		createEAttribute(energyConversionComponentEClass,
				ENERGY_CONVERSION_COMPONENT__MODEL);
		createEAttribute(energyConversionComponentEClass,
				ENERGY_CONVERSION_COMPONENT__MAKE);
		createEAttribute(energyConversionComponentEClass,
				ENERGY_CONVERSION_COMPONENT__TECHNICAL_LIFETIME);

		energyStorageComponentEClass = createEClass(ENERGY_STORAGE_COMPONENT);
		createEAttribute(energyStorageComponentEClass,
				ENERGY_STORAGE_COMPONENT__TECHNICAL_LIFETIME);
		createEAttribute(energyStorageComponentEClass, ENERGY_STORAGE_COMPONENT__MAKE);
		createEAttribute(energyStorageComponentEClass, ENERGY_STORAGE_COMPONENT__MODEL);

		energyDistributionComponentEClass = createEClass(
				ENERGY_DISTRIBUTION_COMPONENT);

		thermalStorageEClass = createEClass(THERMAL_STORAGE);
		createEAttribute(thermalStorageEClass, THERMAL_STORAGE__THERMAL_LOSSES);
		createEAttribute(thermalStorageEClass, THERMAL_STORAGE__STORAGE_TYPE);
		createEAttribute(thermalStorageEClass, THERMAL_STORAGE__THERMAL_CAPACITY);
		createEAttribute(thermalStorageEClass, THERMAL_STORAGE__SUPPLY_TEMPERATURE);
		createEAttribute(thermalStorageEClass, THERMAL_STORAGE__RETURN_TEMPERATURE);

		powerStorageEClass = createEClass(POWER_STORAGE);
		createEAttribute(powerStorageEClass, POWER_STORAGE__BATTERY_TECHNOLOGY);
		createEAttribute(powerStorageEClass, POWER_STORAGE__POWER_CAPACITY);

		combinedHeatPowerEClass = createEClass(COMBINED_HEAT_POWER);
		createEAttribute(combinedHeatPowerEClass, COMBINED_HEAT_POWER__THERMAL_EFFICIENCY);
		createEAttribute(combinedHeatPowerEClass, COMBINED_HEAT_POWER__ELECTRICAL_EFFICIENCY);
		createEAttribute(combinedHeatPowerEClass, COMBINED_HEAT_POWER__MODULATION_RANGE);
		createEAttribute(combinedHeatPowerEClass, COMBINED_HEAT_POWER__FUEL_TYPE);

		heatPumpEClass = createEClass(HEAT_PUMP);
		createEAttribute(heatPumpEClass, HEAT_PUMP__HEAT_SOURCE);
		createEAttribute(heatPumpEClass, HEAT_PUMP__DEPENDANT_COP);
		createEAttribute(heatPumpEClass, HEAT_PUMP__DEPENDANT_THERMAL_OUTPUT);

		boilerEClass = createEClass(BOILER);
		createEAttribute(boilerEClass, BOILER__NOMINAL_EFFICIENCY);

		solarThermalEClass = createEClass(SOLAR_THERMAL);
		createEAttribute(solarThermalEClass, SOLAR_THERMAL__COLLECTOR_TYPE);
		createEAttribute(solarThermalEClass, SOLAR_THERMAL__APERTURE_AREA);
		createEAttribute(solarThermalEClass, SOLAR_THERMAL__OPTICAL_EFFICIENCY);
		createEAttribute(solarThermalEClass, SOLAR_THERMAL__LINEAR_HEAT_LOSS_COEFFICIENT);
		createEAttribute(solarThermalEClass, SOLAR_THERMAL__QUADRATICAL_HEAT_LOSS_COEFFICIENT);

		energyComponentsLibraryEClass = createEClass(ENERGY_COMPONENTS_LIBRARY);
		createEReference(energyComponentsLibraryEClass, ENERGY_COMPONENTS_LIBRARY__ENERGYCOMPONENT);
		createEAttribute(energyComponentsLibraryEClass, ENERGY_COMPONENTS_LIBRARY__AUTHOR);

		powerToGasComponentsEClass = createEClass(POWER_TO_GAS_COMPONENTS);

		controllerEClass = createEClass(CONTROLLER);
		createEAttribute(controllerEClass, CONTROLLER__CONTROLLER_TYPE);
		createEAttribute(controllerEClass, CONTROLLER__MAXIMAL_ELECTROLYSIS_OPERATING_POWER);

		electrolyzerEClass = createEClass(ELECTROLYZER);
		createEAttribute(electrolyzerEClass, ELECTROLYZER__CELL_TYPE);
		createEAttribute(electrolyzerEClass, ELECTROLYZER__CELL_AREA);
		createEAttribute(electrolyzerEClass, ELECTROLYZER__NUMBER_OF_CELLS);
		createEAttribute(electrolyzerEClass, ELECTROLYZER__MAX_OPERATING_CURRENT_DENSITY);
		createEAttribute(electrolyzerEClass, ELECTROLYZER__MIN_OPERATING_CURRENT_DENSITY);
		createEAttribute(electrolyzerEClass, ELECTROLYZER__OVERLOAD_CAPACITY);
		createEAttribute(electrolyzerEClass, ELECTROLYZER__NOMINAL_CELL_VOLTAGE);

		renewableComponentsEClass = createEClass(RENEWABLE_COMPONENTS);
		createEAttribute(renewableComponentsEClass, RENEWABLE_COMPONENTS__INSTALLED_POWER);

		// Create enums
		thermalStorageTypeEEnum = createEEnum(THERMAL_STORAGE_TYPE);
		heatSourceEEnum = createEEnum(HEAT_SOURCE);
		fuelEEnum = createEEnum(FUEL);
		collectorTypeEEnum = createEEnum(COLLECTOR_TYPE);
	}

	/**
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Add supertypes to classes
		energyConversionComponentEClass.getESuperTypes().add(this.getEnergyComponent());
		energyStorageComponentEClass.getESuperTypes().add(this.getEnergyComponent());
		energyDistributionComponentEClass.getESuperTypes().add(
				this.getEnergyComponent());
		thermalStorageEClass.getESuperTypes().add(this.getEnergyStorageComponent());
		powerStorageEClass.getESuperTypes().add(this.getEnergyStorageComponent());
		combinedHeatPowerEClass.getESuperTypes().add(this.getRenewableComponents());
		heatPumpEClass.getESuperTypes().add(this.getRenewableComponents());
		boilerEClass.getESuperTypes().add(this.getRenewableComponents());
		solarThermalEClass.getESuperTypes().add(this.getRenewableComponents());
		powerToGasComponentsEClass.getESuperTypes().add(
				this.getEnergyConversionComponent());
		controllerEClass.getESuperTypes().add(this.getPowerToGasComponents());
		electrolyzerEClass.getESuperTypes().add(this.getPowerToGasComponents());
		renewableComponentsEClass.getESuperTypes().add(
				this.getEnergyConversionComponent());

		// Initialize classes and features
		initEClass(energyComponentEClass, EnergyComponent.class, "EnergyComponent",
				IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getEnergyComponent_Description(), ecorePackage.getEString(),
				"description", null, 0, 1, EnergyComponent.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(energyConversionComponentEClass, EnergyConversionComponent.class,
				"EnergyConversionComponent", IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getEnergyConversionComponent_Model(), ecorePackage.getEString(),
				"model", "abc", 0, 1, EnergyConversionComponent.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getEnergyConversionComponent_Make(), ecorePackage.getEString(),
				"make", "abc", 0, 1, EnergyConversionComponent.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getEnergyConversionComponent_TechnicalLifetime(),
				ecorePackage.getEDouble(), "technicalLifetime", "30", 0, 1,
				EnergyConversionComponent.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(energyStorageComponentEClass, EnergyStorageComponent.class,
				"EnergyStorageComponent", IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getEnergyStorageComponent_TechnicalLifetime(),
				ecorePackage.getEDouble(), "technicalLifetime", "30", 0, 1,
				EnergyStorageComponent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getEnergyStorageComponent_Make(), ecorePackage.getEString(),
				"make", "abc", 0, 1, EnergyStorageComponent.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getEnergyStorageComponent_Model(), ecorePackage.getEString(),
				"model", "abc", 0, 1, EnergyStorageComponent.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(energyDistributionComponentEClass,
				EnergyDistributionComponent.class, "EnergyDistributionComponent",
				IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(thermalStorageEClass, ThermalStorage.class, "ThermalStorage",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getThermalStorage_ThermalLosses(), ecorePackage.getEDouble(),
				"thermalLosses", "1", 0, 1, ThermalStorage.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getThermalStorage_StorageType(), this
				.getThermalStorageType(), "storageType", null, 0, 1,
				ThermalStorage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getThermalStorage_ThermalCapacity(), ecorePackage.getEDouble(),
				"thermalCapacity", null, 0, 1, ThermalStorage.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getThermalStorage_SupplyTemperature(), ecorePackage.getEDouble(),
				"supplyTemperature", "65", 0, 1, ThermalStorage.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getThermalStorage_ReturnTemperature(), ecorePackage.getEDouble(),
				"returnTemperature", "40", 0, 1, ThermalStorage.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(powerStorageEClass, PowerStorage.class, "PowerStorage", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPowerStorage_BatteryTechnology(), ecorePackage.getEString(),
				"batteryTechnology", "Li_Ion", 0, 1, PowerStorage.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getPowerStorage_PowerCapacity(), ecorePackage.getEDouble(),
				"powerCapacity", null, 0, 1, PowerStorage.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(combinedHeatPowerEClass, CombinedHeatPower.class,
				"CombinedHeatPower", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCombinedHeatPower_ThermalEfficiency(),
				ecorePackage.getEDouble(), "thermalEfficiency", "40", 0, 1,
				CombinedHeatPower.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCombinedHeatPower_ElectricalEfficiency(),
				ecorePackage.getEDouble(), "electricalEfficiency", "40", 0, 1,
				CombinedHeatPower.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCombinedHeatPower_ModulationRange(),
				ecorePackage.getEDouble(), "modulationRange", "50", 0, 1,
				CombinedHeatPower.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCombinedHeatPower_FuelType(), this.getFuel(), "fuelType",
				null, 0, 1, CombinedHeatPower.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(heatPumpEClass, HeatPump.class, "HeatPump", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getHeatPump_HeatSource(), this.getHeatSource(), "heatSource",
				null, 0, 1, HeatPump.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getHeatPump_DependantCOP(), ecorePackage.getEDouble(),
				"dependantCOP", "4", 0, 1, HeatPump.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getHeatPump_DependantThermalOutput(),
				ecorePackage.getEDouble(), "dependantThermalOutput", null, 0, 1,
				HeatPump.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(boilerEClass, Boiler.class, "Boiler", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBoiler_NominalEfficiency(), ecorePackage.getEDouble(),
				"nominalEfficiency", "98", 0, 1, Boiler.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(solarThermalEClass, SolarThermal.class, "SolarThermal", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getSolarThermal_CollectorType(), this.getCollectorType(),
				"collectorType", null, 0, 1, SolarThermal.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getSolarThermal_ApertureArea(), ecorePackage.getEDouble(),
				"apertureArea", "2", 0, 1, SolarThermal.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getSolarThermal_OpticalEfficiency(), ecorePackage.getEDouble(),
				"opticalEfficiency", "0.77", 0, 1, SolarThermal.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getSolarThermal_LinearHeatLossCoefficient(),
				ecorePackage.getEDouble(), "linearHeatLossCoefficient", "3.2", 0, 1,
				SolarThermal.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getSolarThermal_QuadraticalHeatLossCoefficient(),
				ecorePackage.getEDouble(), "quadraticalHeatLossCoefficient", "0.01", 0,
				1, SolarThermal.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(energyComponentsLibraryEClass, EnergyComponentsLibrary.class,
				"EnergyComponentsLibrary", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEReference(getEnergyComponentsLibrary_Energycomponent(),
				this.getEnergyComponent(), null, "energycomponent", null, 0, -1,
				EnergyComponentsLibrary.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getEnergyComponentsLibrary_Author(), ecorePackage.getEString(),
				"author", "Example_Lab", 0, 1, EnergyComponentsLibrary.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(powerToGasComponentsEClass, PowerToGasComponents.class,
				"PowerToGasComponents", IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(controllerEClass, Controller.class, "Controller", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getController_ControllerType(), ecorePackage.getEString(),
				"controllerType", "P2G Controller", 0, 1, Controller.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getController_MaximalElectrolysisOperatingPower(),
				ecorePackage.getEDouble(), "maximalElectrolysisOperatingPower", null,
				0, 1, Controller.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);

		initEClass(electrolyzerEClass, Electrolyzer.class, "Electrolyzer", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getElectrolyzer_CellType(), ecorePackage.getEString(),
				"cellType", null, 0, 1, Electrolyzer.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getElectrolyzer_CellArea(), ecorePackage.getEDouble(),
				"cellArea", "50", 0, 1, Electrolyzer.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getElectrolyzer_NumberOfCells(), ecorePackage.getEDouble(),
				"numberOfCells", "5", 0, 1, Electrolyzer.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getElectrolyzer_MaxOperatingCurrentDensity(),
				ecorePackage.getEDouble(), "maxOperatingCurrentDensity", "3", 0, 1,
				Electrolyzer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getElectrolyzer_MinOperatingCurrentDensity(),
				ecorePackage.getEDouble(), "minOperatingCurrentDensity", "0.3", 0, 1,
				Electrolyzer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getElectrolyzer_OverloadCapacity(), ecorePackage.getEDouble(),
				"overloadCapacity", "120", 0, 1, Electrolyzer.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getElectrolyzer_NominalCellVoltage(), ecorePackage.getEDouble(),
				"nominalCellVoltage", "1.94", 0, 1, Electrolyzer.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(renewableComponentsEClass, RenewableComponents.class,
				"RenewableComponents", IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getRenewableComponents_InstalledPower(),
				ecorePackage.getEDouble(), "installedPower", null, 0, 1,
				RenewableComponents.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Initialize enums and add enum literals
		initEEnum(thermalStorageTypeEEnum, ThermalStorageType.class,
				"ThermalStorageType");
		addEEnumLiteral(thermalStorageTypeEEnum, ThermalStorageType.SEASONAL_STORAGE);
		addEEnumLiteral(thermalStorageTypeEEnum, ThermalStorageType.MIDTERM_STORAGE);
		addEEnumLiteral(thermalStorageTypeEEnum, ThermalStorageType.SHORTTERM_STORAGE);

		initEEnum(heatSourceEEnum, HeatSource.class, "HeatSource");
		addEEnumLiteral(heatSourceEEnum, HeatSource.AMBIENT_AIR);
		addEEnumLiteral(heatSourceEEnum, HeatSource.EXHAUST_AIR);
		addEEnumLiteral(heatSourceEEnum, HeatSource.HORIZONTAL_GROUND_COLLECTOR);
		addEEnumLiteral(heatSourceEEnum, HeatSource.VERTICAL_GROUND_COLLECTOR);
		addEEnumLiteral(heatSourceEEnum, HeatSource.WATER);

		initEEnum(fuelEEnum, Fuel.class, "Fuel");
		addEEnumLiteral(fuelEEnum, Fuel.NATURAL_GAS);
		addEEnumLiteral(fuelEEnum, Fuel.BIOGAS);

		initEEnum(collectorTypeEEnum, CollectorType.class, "CollectorType");
		addEEnumLiteral(collectorTypeEEnum, CollectorType.FLAT_PLANE_COLLECTOR);
		addEEnumLiteral(collectorTypeEEnum, CollectorType.EVACUATED_TUBE_COLLECTOR);

		// Create resource
		createResource(eNS_URI);
	}

} //ECL_0220PackageImpl
