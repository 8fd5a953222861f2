/*
 * Concrete storage model object that adds a battery technology string and a power capacity double
 * to the three attributes inherited from EnergyStorageComponentImpl. Its setters store values and
 * notify listeners. The reflective methods dispatch this class's two feature IDs to those setters
 * and getters and pass all other IDs to EnergyStorageComponentImpl. A feature counts as set only
 * when its current value differs from its default.
 */
package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.PowerStorage;

import org.eclipse.emf.common.notify.Notification;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Power Storage</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.impl.PowerStorageImpl#getBatteryTechnology <em>Battery Technology</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.PowerStorageImpl#getPowerCapacity <em>Power Capacity</em>}</li>
 * </ul>
 */
public class PowerStorageImpl extends EnergyStorageComponentImpl implements PowerStorage {
	/**
	 * The default value of the '{@link #getBatteryTechnology() <em>Battery Technology</em>}' attribute.
	 * @see #getBatteryTechnology()
	 */
	protected static final String BATTERY_TECHNOLOGY_EDEFAULT = "Li_Ion";

	/**
	 * The cached value of the '{@link #getBatteryTechnology() <em>Battery Technology</em>}' attribute.
	 * @see #getBatteryTechnology()
	 */
	protected String batteryTechnology = BATTERY_TECHNOLOGY_EDEFAULT;

	/**
	 * The default value of the '{@link #getPowerCapacity() <em>Power Capacity</em>}' attribute.
	 * @see #getPowerCapacity()
	 */
	protected static final double POWER_CAPACITY_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getPowerCapacity() <em>Power Capacity</em>}' attribute.
	 * @see #getPowerCapacity()
	 */
	protected double powerCapacity = POWER_CAPACITY_EDEFAULT;

	protected PowerStorageImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.POWER_STORAGE;
	}

	public String getBatteryTechnology() {
		return batteryTechnology;
	}

	/**
	 * Null is stored as given. The notification is sent whenever one is required, even if the
	 * value did not change.
	 */
	public void setBatteryTechnology(String newBatteryTechnology) {
		String oldBatteryTechnology = batteryTechnology;
		batteryTechnology = newBatteryTechnology;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.POWER_STORAGE__BATTERY_TECHNOLOGY, oldBatteryTechnology, batteryTechnology));
	}

	public double getPowerCapacity() {
		return powerCapacity;
	}

	/**
	 * No range check is made, so negative or NaN capacities are stored unchanged.
	 */
	public void setPowerCapacity(double newPowerCapacity) {
		double oldPowerCapacity = powerCapacity;
		powerCapacity = newPowerCapacity;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.POWER_STORAGE__POWER_CAPACITY, oldPowerCapacity, powerCapacity));
	}

	/**
	 * The capacity is returned boxed as a Double. The inherited IDs for technical lifetime, make
	 * and model are answered by EnergyStorageComponentImpl.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ECL_0220Package.POWER_STORAGE__BATTERY_TECHNOLOGY:
				return getBatteryTechnology();
			case ECL_0220Package.POWER_STORAGE__POWER_CAPACITY:
				return getPowerCapacity();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * For power capacity, newValue must be a non-null Double, because the cast and unboxing throw
	 * otherwise.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ECL_0220Package.POWER_STORAGE__BATTERY_TECHNOLOGY:
				setBatteryTechnology((String)newValue);
				return;
			case ECL_0220Package.POWER_STORAGE__POWER_CAPACITY:
				setPowerCapacity((Double)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each feature is restored through its setter, so listeners are notified. Capacity returns to
	 * 0.0 and battery technology to BATTERY_TECHNOLOGY_EDEFAULT.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ECL_0220Package.POWER_STORAGE__BATTERY_TECHNOLOGY:
				setBatteryTechnology(BATTERY_TECHNOLOGY_EDEFAULT);
				return;
			case ECL_0220Package.POWER_STORAGE__POWER_CAPACITY:
				setPowerCapacity(POWER_CAPACITY_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ECL_0220Package.POWER_STORAGE__BATTERY_TECHNOLOGY:
				// The default is non-null, so the equals branch applies. A null batteryTechnology
				// reads as set.
				return BATTERY_TECHNOLOGY_EDEFAULT == null ? batteryTechnology != null : !BATTERY_TECHNOLOGY_EDEFAULT.equals(batteryTechnology);
			case ECL_0220Package.POWER_STORAGE__POWER_CAPACITY:
				// In Java -0.0 != 0.0 is false, so a capacity of -0.0 reads as unset. NaN always
				// differs from 0.0, so NaN reads as set.
				return powerCapacity != POWER_CAPACITY_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited text, with no attribute group from any level.
		if (eIsProxy()) return super.toString();

		// The inherited text already ends with EnergyStorageComponentImpl's group, so the result
		// looks like "... (technicalLifetime: 30.0, make: ..., model: ...) (batteryTechnology:
		// ..., powerCapacity: 0.0)".
		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (batteryTechnology: ");
		result.append(batteryTechnology);
		result.append(", powerCapacity: ");
		result.append(powerCapacity);
		result.append(')');
		return result.toString();
	}

} //PowerStorageImpl
