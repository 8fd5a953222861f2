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

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance
 * hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the
 * inheritance hierarchy until a non-null result is returned, which is the
 * result of the switch. <!-- end-user-doc -->
 * 
 * @see torvetor.eCL_0220.ECL_0220Package
 * @generated
 */
public class ECL_0220Switch<T> extends Switch<T>
{
	/**
    * The cached model package
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
	protected static ECL_0220Package modelPackage;

	/**
    * Creates an instance of the switch.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
	public ECL_0220Switch()
	{
		if (modelPackage == null)
		{
			modelPackage = ECL_0220Package.eINSTANCE;
		}
	}

	/**
    * Checks whether this is a switch for the given package.
    * @parameter ePackage the package in question.
    * @return whether this is a switch for the given package.
    * @generated
    */
	@Override
	protected boolean isSwitchFor(EPackage ePackage)
	{
		return ePackage == modelPackage;
	}

	/**
    * Calls <code>caseXXX</code> for each class of the model until one returns a
    * non null result; it yields that result. <!-- begin-user-doc --> <!--
    * end-user-doc -->
    * 
    * @return the first non-null result returned by a <code>caseXXX</code> call.
    * @generated
    */
	@Override
	protected T doSwitch(int classifierID, EObject theEObject)
	{
		switch (classifierID)
		{
			case 0:
			{
				EnergyComponent energyComponent = (EnergyComponent)theEObject;
				T result = caseEnergyComponent(energyComponent);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 1:
			{
				EnergyConversionComponent energyConversionComponent = (EnergyConversionComponent)theEObject;
				T result = caseEnergyConversionComponent(energyConversionComponent);
				if (result == null)
					result = caseEnergyComponent(energyConversionComponent);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 2:
			{
				EnergyStorageComponent energyStorageComponent = (EnergyStorageComponent)theEObject;
				T result = caseEnergyStorageComponent(energyStorageComponent);
				if (result == null)
					result = caseEnergyComponent(energyStorageComponent);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 3:
			{
				EnergyDistributionComponent energyDistributionComponent = (EnergyDistributionComponent)theEObject;
				T result = caseEnergyDistributionComponent(energyDistributionComponent);
				if (result == null)
					result = caseEnergyComponent(energyDistributionComponent);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 4:
			{
				ThermalStorage thermalStorage = (ThermalStorage)theEObject;
				T result = caseThermalStorage(thermalStorage);
				if (result == null)
					result = caseEnergyStorageComponent(thermalStorage);
				if (result == null)
					result = caseEnergyComponent(thermalStorage);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 5:
			{
				PowerStorage powerStorage = (PowerStorage)theEObject;
				T result = casePowerStorage(powerStorage);
				if (result == null)
					result = caseEnergyStorageComponent(powerStorage);
				if (result == null)
					result = caseEnergyComponent(powerStorage);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 6:
			{
				CombinedHeatPower combinedHeatPower = (CombinedHeatPower)theEObject;
				T result = caseCombinedHeatPower(combinedHeatPower);
				if (result == null)
					result = caseRenewableComponents(combinedHeatPower);
				if (result == null)
					result = caseEnergyConversionComponent(combinedHeatPower);
				if (result == null)
					result = caseEnergyComponent(combinedHeatPower);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 7:
			{
				HeatPump heatPump = (HeatPump)theEObject;
				T result = caseHeatPump(heatPump);
				if (result == null)
					result = caseRenewableComponents(heatPump);
				if (result == null)
					result = caseEnergyConversionComponent(heatPump);
				if (result == null)
					result = caseEnergyComponent(heatPump);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 8:
			{
				Boiler boiler = (Boiler)theEObject;
				T result = caseBoiler(boiler);
				if (result == null)
					result = caseRenewableComponents(boiler);
				if (result == null)
					result = caseEnergyConversionComponent(boiler);
				if (result == null)
					result = caseEnergyComponent(boiler);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 9:
			{
				SolarThermal solarThermal = (SolarThermal)theEObject;
				T result = caseSolarThermal(solarThermal);
				if (result == null)
					result = caseRenewableComponents(solarThermal);
				if (result == null)
					result = caseEnergyConversionComponent(solarThermal);
				if (result == null)
					result = caseEnergyComponent(solarThermal);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 10:
			{
				EnergyComponentsLibrary energyComponentsLibrary = (EnergyComponentsLibrary)theEObject;
				T result = caseEnergyComponentsLibrary(energyComponentsLibrary);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 11:
			{
				PowerToGasComponents powerToGasComponents = (PowerToGasComponents)theEObject;
				T result = casePowerToGasComponents(powerToGasComponents);
				if (result == null)
					result = caseEnergyConversionComponent(powerToGasComponents);
				if (result == null)
					result = caseEnergyComponent(powerToGasComponents);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 12:
			{
				Controller controller = (Controller)theEObject;
				T result = caseController(controller);
				if (result == null)
					result = casePowerToGasComponents(controller);
				if (result == null)
					result = caseEnergyConversionComponent(controller);
				if (result == null)
					result = caseEnergyComponent(controller);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 13:
			{
				Electrolyzer electrolyzer = (Electrolyzer)theEObject;
				T result = caseElectrolyzer(electrolyzer);
				if (result == null)
					result = casePowerToGasComponents(electrolyzer);
				if (result == null)
					result = caseEnergyConversionComponent(electrolyzer);
				if (result == null)
					result = caseEnergyComponent(electrolyzer);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 14:
			{
				RenewableComponents renewableComponents = (RenewableComponents)theEObject;
				T result = caseRenewableComponents(renewableComponents);
				if (result == null)
					result = caseEnergyConversionComponent(renewableComponents);
				if (result == null)
					result = caseEnergyComponent(renewableComponents);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			default:
				return defaultCase(theEObject);
		}
	}

	/**
    * Returns the result of interpreting the object as an instance of
    * '<em>Energy Component</em>'. <!-- begin-user-doc --> This implementation
    * returns null; returning a non-null result will terminate the switch. <!--
    * end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Energy Component</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseEnergyComponent(EnergyComponent object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Energy
    * Conversion Component</em>'. <!-- begin-user-doc --> This implementation
    * returns null; returning a non-null result will terminate the switch. <!--
    * end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Energy Conversion Component</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseEnergyConversionComponent(EnergyConversionComponent object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Energy
    * Storage Component</em>'. <!-- begin-user-doc --> This implementation
    * returns null; returning a non-null result will terminate the switch. <!--
    * end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Energy Storage Component</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseEnergyStorageComponent(EnergyStorageComponent object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Energy
    * Distribution Component</em>'. <!-- begin-user-doc --> This implementation
    * returns null; returning a non-null result will terminate the switch. <!--
    * end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Energy Distribution Component</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseEnergyDistributionComponent(EnergyDistributionComponent object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Thermal
    * Storage</em>'. <!-- begin-user-doc --> This implementation returns null;
    * returning a non-null result will terminate the switch. <!-- end-user-doc
    * -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Thermal Storage</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseThermalStorage(ThermalStorage object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Power
    * Storage</em>'. <!-- begin-user-doc --> This implementation returns null;
    * returning a non-null result will terminate the switch. <!-- end-user-doc
    * -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Power Storage</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T casePowerStorage(PowerStorage object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Combined
    * Heat Power</em>'. <!-- begin-user-doc --> This implementation returns null;
    * returning a non-null result will terminate the switch. <!-- end-user-doc
    * -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Combined Heat Power</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseCombinedHeatPower(CombinedHeatPower object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Heat
    * Pump</em>'. <!-- begin-user-doc --> This implementation returns null;
    * returning a non-null result will terminate the switch. <!-- end-user-doc
    * -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Heat Pump</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseHeatPump(HeatPump object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Boiler</em>'.
    * <!-- begin-user-doc --> This implementation returns null; returning a
    * non-null result will terminate the switch. <!-- end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Boiler</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseBoiler(Boiler object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Solar
    * Thermal</em>'. <!-- begin-user-doc --> This implementation returns null;
    * returning a non-null result will terminate the switch. <!-- end-user-doc
    * -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Solar Thermal</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseSolarThermal(SolarThermal object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Energy
    * Components Library</em>'. <!-- begin-user-doc --> This implementation
    * returns null; returning a non-null result will terminate the switch. <!--
    * end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Energy Components Library</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseEnergyComponentsLibrary(EnergyComponentsLibrary object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Power
    * To Gas Components</em>'. <!-- begin-user-doc --> This implementation
    * returns null; returning a non-null result will terminate the switch. <!--
    * end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Power To Gas Components</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T casePowerToGasComponents(PowerToGasComponents object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Controller</em>'.
    * <!-- begin-user-doc --> This implementation returns null; returning a
    * non-null result will terminate the switch. <!-- end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Controller</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseController(Controller object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Electrolyzer</em>'.
    * <!-- begin-user-doc --> This implementation returns null; returning a
    * non-null result will terminate the switch. <!-- end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Electrolyzer</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseElectrolyzer(Electrolyzer object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>Renewable
    * Components</em>'. <!-- begin-user-doc --> This implementation returns
    * null; returning a non-null result will terminate the switch. <!--
    * end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>Renewable Components</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
    * @generated
    */
	public T caseRenewableComponents(RenewableComponents object)
	{
		return null;
	}

	/**
    * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
    * <!-- begin-user-doc --> This implementation returns null; returning a
    * non-null result will terminate the switch, but this is the last case
    * anyway. <!-- end-user-doc -->
    * 
    * @param object
    *           the target of the switch.
    * @return the result of interpreting the object as an instance of '
    *         <em>EObject</em>'.
    * @see #doSwitch(org.eclipse.emf.ecore.EObject)
    * @generated
    */
	@Override
	public T defaultCase(EObject object)
	{
		return null;
	}

} //ECL_0220Switch
