package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.CombinedHeatPower;
import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.Fuel;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Combined Heat Power</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.impl.CombinedHeatPowerImpl#getThermalEfficiency <em>Thermal Efficiency</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.CombinedHeatPowerImpl#getElectricalEfficiency <em>Electrical Efficiency</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.CombinedHeatPowerImpl#getModulationRange <em>Modulation Range</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.CombinedHeatPowerImpl#getFuelType <em>Fuel Type</em>}</li>
 * </ul>
 *
 * @generated
 */
public class CombinedHeatPowerImpl extends RenewableComponentsImpl implements CombinedHeatPower {
	/**
	 * The default value of the '{@link #getThermalEfficiency() <em>Thermal Efficiency</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getThermalEfficiency()
	 * @generated
	 * @ordered
	 */
	protected static final double THERMAL_EFFICIENCY_EDEFAULT = 40.0;

	/**
	 * The cached value of the '{@link #getThermalEfficiency() <em>Thermal Efficiency</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getThermalEfficiency()
	 * @generated
	 * @ordered
	 */
	protected double thermalEfficiency = THERMAL_EFFICIENCY_EDEFAULT;

	/**
	 * The default value of the '{@link #getElectricalEfficiency() <em>Electrical Efficiency</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getElectricalEfficiency()
	 * @generated
	 * @ordered
	 */
	protected static final double ELECTRICAL_EFFICIENCY_EDEFAULT = 40.0;

	/**
	 * The cached value of the '{@link #getElectricalEfficiency() <em>Electrical Efficiency</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getElectricalEfficiency()
	 * @generated
	 * @ordered
	 */
	protected double electricalEfficiency = ELECTRICAL_EFFICIENCY_EDEFAULT;

	/**
	 * The default value of the '{@link #getModulationRange() <em>Modulation Range</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getModulationRange()
	 * @generated
	 * @ordered
	 */
	protected static final double MODULATION_RANGE_EDEFAULT = 50.0;

	/**
	 * The cached value of the '{@link #getModulationRange() <em>Modulation Range</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getModulationRange()
	 * @generated
	 * @ordered
	 */
	protected double modulationRange = MODULATION_RANGE_EDEFAULT;

	/**
	 * The default value of the '{@link #getFuelType() <em>Fuel Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getFuelType()
	 * @generated
	 * @ordered
	 */
	protected static final Fuel FUEL_TYPE_EDEFAULT = Fuel.NATURAL_GAS;

	/**
	 * The cached value of the '{@link #getFuelType() <em>Fuel Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getFuelType()
	 * @generated
	 * @ordered
	 */
	protected Fuel fuelType = FUEL_TYPE_EDEFAULT;

	protected CombinedHeatPowerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.COMBINED_HEAT_POWER;
	}

	public double getThermalEfficiency() {
		return thermalEfficiency;
	}

	public void setThermalEfficiency(double newThermalEfficiency) {
		double oldThermalEfficiency = thermalEfficiency;
		thermalEfficiency = newThermalEfficiency;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldThermalEfficiency, thermalEfficiency));
	}

	public double getElectricalEfficiency() {
		return electricalEfficiency;
	}

	public void setElectricalEfficiency(double newElectricalEfficiency) {
		double oldElectricalEfficiency = electricalEfficiency;
		electricalEfficiency = newElectricalEfficiency;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldElectricalEfficiency, electricalEfficiency));
	}

	public double getModulationRange() {
		return modulationRange;
	}

	public void setModulationRange(double newModulationRange) {
		double oldModulationRange = modulationRange;
		modulationRange = newModulationRange;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldModulationRange, modulationRange));
	}

	public Fuel getFuelType() {
		return fuelType;
	}

	public void setFuelType(Fuel newFuelType) {
		Fuel oldFuelType = fuelType;
		fuelType = newFuelType == null ? FUEL_TYPE_EDEFAULT : newFuelType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldFuelType, fuelType));
	}

	// Feature IDs: 5 thermalEfficiency, 6 electricalEfficiency, 7 modulationRange, 8 fuelType
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 5 :
				return getThermalEfficiency();
			case 6 :
				return getElectricalEfficiency();
			case 7 :
				return getModulationRange();
			case 8 :
				return getFuelType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 5 :
				setThermalEfficiency((Double)newValue);
				return;
			case 6 :
				setElectricalEfficiency((Double)newValue);
				return;
			case 7 :
				setModulationRange((Double)newValue);
				return;
			case 8 :
				setFuelType((Fuel)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 5 :
				setThermalEfficiency(THERMAL_EFFICIENCY_EDEFAULT);
				return;
			case 6 :
				setElectricalEfficiency(ELECTRICAL_EFFICIENCY_EDEFAULT);
				return;
			case 7 :
				setModulationRange(MODULATION_RANGE_EDEFAULT);
				return;
			case 8 :
				setFuelType(FUEL_TYPE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 5 :
				return thermalEfficiency != THERMAL_EFFICIENCY_EDEFAULT;
			case 6 :
				return electricalEfficiency != ELECTRICAL_EFFICIENCY_EDEFAULT;
			case 7 :
				return modulationRange != MODULATION_RANGE_EDEFAULT;
			case 8 :
				return fuelType != FUEL_TYPE_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (thermalEfficiency: ");
		result.append(thermalEfficiency);
		result.append(", electricalEfficiency: ");
		result.append(electricalEfficiency);
		result.append(", modulationRange: ");
		result.append(modulationRange);
		result.append(", fuelType: ");
		result.append(fuelType);
		result.append(')');
		return result.toString();
	}

} //CombinedHeatPowerImpl
