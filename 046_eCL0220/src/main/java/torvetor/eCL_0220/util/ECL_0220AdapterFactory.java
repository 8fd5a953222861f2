package torvetor.eCL_0220.util;

import torvetor.eCL_0220.Boiler;
import torvetor.eCL_0220.CombinedHeatPower;
import torvetor.eCL_0220.Controller;
import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.Electrolyzer;
import torvetor.eCL_0220.EnergyComponent;
import torvetor.eCL_0220.EnergyComponentsLibrary;
import torvetor.eCL_0220.EnergyConversionComponent;
import torvetor.eCL_0220.EnergyDistributionComponent;
import torvetor.eCL_0220.EnergyStorageComponent;
import torvetor.eCL_0220.HeatPump;
import torvetor.eCL_0220.PowerStorage;
import torvetor.eCL_0220.PowerToGasComponents;
import torvetor.eCL_0220.RenewableComponents;
import torvetor.eCL_0220.SolarThermal;
import torvetor.eCL_0220.ThermalStorage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * 
 * @see torvetor.eCL_0220.ECL_0220Package
 * @generated
 */
public class ECL_0220AdapterFactory extends AdapterFactoryImpl
{
	/**
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
	protected static ECL_0220Package modelPackage;

	/**
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
	public ECL_0220AdapterFactory()
	{
		if (modelPackage == null)
		{
			modelPackage = ECL_0220Package.eINSTANCE;
		}
	}

	/**
    * <!-- begin-user-doc --> This implementation returns <code>true</code> if
    * the object is either the model's package or is an instance object of the
    * model. <!-- end-user-doc -->
    * 
    * @return whether this factory is applicable for the type of the object.
    * @generated
    */
	@Override
	public boolean isFactoryForType(Object object)
	{
		if (object == modelPackage)
		{
			return true;
		}
		if (object instanceof EObject)
		{
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
    * <!-- begin-user-doc --> The switch that delegates to the
    * <code>createXXX</code> methods. <!-- end-user-doc -->
    * @generated
    */
	protected ECL_0220Switch<Adapter> modelSwitch = new ECL_0220Switch<Adapter>()
	{
		@Override
		public Adapter caseEnergyComponent(EnergyComponent object)
		{
			return createEnergyComponentAdapter();
		}

		@Override
		public Adapter caseEnergyConversionComponent(EnergyConversionComponent object)
		{
			return createEnergyConversionComponentAdapter();
		}

		@Override
		public Adapter caseEnergyStorageComponent(EnergyStorageComponent object)
		{
			return createEnergyStorageComponentAdapter();
		}

		@Override
		public Adapter caseEnergyDistributionComponent(EnergyDistributionComponent object)
		{
			return createEnergyDistributionComponentAdapter();
		}

		@Override
		public Adapter caseThermalStorage(ThermalStorage object)
		{
			return createThermalStorageAdapter();
		}

		@Override
		public Adapter casePowerStorage(PowerStorage object)
		{
			return createPowerStorageAdapter();
		}

		@Override
		public Adapter caseCombinedHeatPower(CombinedHeatPower object)
		{
			return createCombinedHeatPowerAdapter();
		}

		@Override
		public Adapter caseHeatPump(HeatPump object)
		{
			return createHeatPumpAdapter();
		}

		@Override
		public Adapter caseBoiler(Boiler object)
		{
			return createBoilerAdapter();
		}

		@Override
		public Adapter caseSolarThermal(SolarThermal object)
		{
			return createSolarThermalAdapter();
		}

		@Override
		public Adapter caseEnergyComponentsLibrary(EnergyComponentsLibrary object)
		{
			return createEnergyComponentsLibraryAdapter();
		}

		@Override
		public Adapter casePowerToGasComponents(PowerToGasComponents object)
		{
			return createPowerToGasComponentsAdapter();
		}

		@Override
		public Adapter caseController(Controller object)
		{
			return createControllerAdapter();
		}

		@Override
		public Adapter caseElectrolyzer(Electrolyzer object)
		{
			return createElectrolyzerAdapter();
		}

		@Override
		public Adapter caseRenewableComponents(RenewableComponents object)
		{
			return createRenewableComponentsAdapter();
		}

		@Override
		public Adapter defaultCase(EObject object)
		{
			return createEObjectAdapter();
		}
	};

	/**
    * Creates an adapter for the <code>target</code>. <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * 
    * @param target
    *           the object to adapt.
    * @return the adapter for the <code>target</code>.
    * @generated
    */
	@Override
	public Adapter createAdapter(Notifier target)
	{
		return modelSwitch.doSwitch((EObject)target);
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.EnergyComponent
    * <em>Energy Component</em>}'. This can be used to create an adapter for
    * EnergyComponents. <!-- begin-user-doc --> This default implementation
    * returns null so that we can easily ignore cases; it's useful to ignore a
    * case when inheritance will catch all the cases anyway. <!-- end-user-doc
    * -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.EnergyComponent
    * @generated
    */
	public Adapter createEnergyComponentAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.EnergyConversionComponent
    * <em>Energy Conversion Component</em>}'. This can be used to create an
    * adapter for EnergyConversionComponents. <!-- begin-user-doc --> This
    * default implementation returns null so that we can easily ignore cases;
    * it's useful to ignore a case when inheritance will catch all the cases
    * anyway. <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.EnergyConversionComponent
    * @generated
    */
	public Adapter createEnergyConversionComponentAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.EnergyStorageComponent
    * <em>Energy Storage Component</em>}'. This can be used to create an adapter
    * for EnergyStorageComponents. <!-- begin-user-doc --> This default
    * implementation returns null so that we can easily ignore cases; it's
    * useful to ignore a case when inheritance will catch all the cases anyway.
    * <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.EnergyStorageComponent
    * @generated
    */
	public Adapter createEnergyStorageComponentAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.EnergyDistributionComponent
    * <em>Energy Distribution Component</em>}'. This can be used to create an
    * adapter for EnergyDistributionComponents. <!-- begin-user-doc --> This
    * default implementation returns null so that we can easily ignore cases;
    * it's useful to ignore a case when inheritance will catch all the cases
    * anyway. <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.EnergyDistributionComponent
    * @generated
    */
	public Adapter createEnergyDistributionComponentAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.ThermalStorage
    * <em>Thermal Storage</em>}'. This can be used to create an adapter for
    * ThermalStorages. <!-- begin-user-doc --> This default implementation
    * returns null so that we can easily ignore cases; it's useful to ignore a
    * case when inheritance will catch all the cases anyway. <!--
    * end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.ThermalStorage
    * @generated
    */
	public Adapter createThermalStorageAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.PowerStorage
    * <em>Power Storage</em>}'. This can be used to create an adapter for
    * PowerStorages. <!-- begin-user-doc --> This default implementation returns
    * null so that we can easily ignore cases; it's useful to ignore a case when
    * inheritance will catch all the cases anyway. <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.PowerStorage
    * @generated
    */
	public Adapter createPowerStorageAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.CombinedHeatPower
    * <em>Combined Heat Power</em>}'. This can be used to create an adapter for
    * CombinedHeatPowers. <!-- begin-user-doc --> This default implementation
    * returns null so that we can easily ignore cases; it's useful to ignore a
    * case when inheritance will catch all the cases anyway. <!--
    * end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.CombinedHeatPower
    * @generated
    */
	public Adapter createCombinedHeatPowerAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.HeatPump
    * <em>Heat Pump</em>}'. This can be used to create an adapter for HeatPumps.
    * <!-- begin-user-doc --> This default implementation returns null so that
    * we can easily ignore cases; it's useful to ignore a case when inheritance
    * will catch all the cases anyway. <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.HeatPump
    * @generated
    */
	public Adapter createHeatPumpAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.Boiler
    * <em>Boiler</em>}'. This can be used to create an adapter for Boilers. <!--
    * begin-user-doc --> This default implementation returns null so that we can
    * easily ignore cases; it's useful to ignore a case when inheritance will
    * catch all the cases anyway. <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.Boiler
    * @generated
    */
	public Adapter createBoilerAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.SolarThermal
    * <em>Solar Thermal</em>}'. This can be used to create an adapter for
    * SolarThermals. <!-- begin-user-doc --> This default implementation returns
    * null so that we can easily ignore cases; it's useful to ignore a case when
    * inheritance will catch all the cases anyway. <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.SolarThermal
    * @generated
    */
	public Adapter createSolarThermalAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.EnergyComponentsLibrary
    * <em>Energy Components Library</em>}'. This can be used to create an
    * adapter for EnergyComponentsLibraries. <!-- begin-user-doc --> This
    * default implementation returns null so that we can easily ignore cases;
    * it's useful to ignore a case when inheritance will catch all the cases
    * anyway. <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.EnergyComponentsLibrary
    * @generated
    */
	public Adapter createEnergyComponentsLibraryAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.PowerToGasComponents
    * <em>Power To Gas Components</em>}'. This can be used to create an adapter
    * for PowerToGasComponents. <!-- begin-user-doc --> This default
    * implementation returns null so that we can easily ignore cases; it's
    * useful to ignore a case when inheritance will catch all the cases anyway.
    * <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.PowerToGasComponents
    * @generated
    */
	public Adapter createPowerToGasComponentsAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.Controller
    * <em>Controller</em>}'. This can be used to create an adapter for
    * Controllers. <!-- begin-user-doc --> This default implementation returns
    * null so that we can easily ignore cases; it's useful to ignore a case when
    * inheritance will catch all the cases anyway. <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.Controller
    * @generated
    */
	public Adapter createControllerAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.Electrolyzer
    * <em>Electrolyzer</em>}'. This can be used to create an adapter for
    * Electrolyzers. <!-- begin-user-doc --> This default implementation returns
    * null so that we can easily ignore cases; it's useful to ignore a case when
    * inheritance will catch all the cases anyway. <!-- end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.Electrolyzer
    * @generated
    */
	public Adapter createElectrolyzerAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for an object of class '
    * {@link torvetor.eCL_0220.RenewableComponents
    * <em>Renewable Components</em>}'. This can be used to create an adapter for
    * RenewableComponents. <!-- begin-user-doc --> This default implementation
    * returns null so that we can easily ignore cases; it's useful to ignore a
    * case when inheritance will catch all the cases anyway. <!--
    * end-user-doc -->
    * 
    * @return the new adapter.
    * @see torvetor.eCL_0220.RenewableComponents
    * @generated
    */
	public Adapter createRenewableComponentsAdapter()
	{
		return null;
	}

	/**
    * Creates a new adapter for the default case. <!-- begin-user-doc -->
    * This default implementation returns null. <!-- end-user-doc -->
    * @return the new adapter.
    * @generated
    */
	public Adapter createEObjectAdapter()
	{
		return null;
	}

} //ECL_0220AdapterFactory
