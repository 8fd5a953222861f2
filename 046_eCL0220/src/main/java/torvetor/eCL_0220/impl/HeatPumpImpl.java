package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.HeatPump;
import torvetor.eCL_0220.HeatSource;

import org.eclipse.emf.common.notify.Notification;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Heat Pump</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.impl.HeatPumpImpl#getHeatSource <em>Heat Source</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.HeatPumpImpl#getDependantCOP <em>Dependant COP</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.HeatPumpImpl#getDependantThermalOutput <em>Dependant Thermal Output</em>}</li>
 * </ul>
 */
public class HeatPumpImpl extends RenewableComponentsImpl implements HeatPump {
	/**
	 * The default value of the '{@link #getHeatSource() <em>Heat Source</em>}' attribute.
	 * @see #getHeatSource()
	 */
	protected static final HeatSource HEAT_SOURCE_EDEFAULT = HeatSource.AMBIENT_AIR;

	/**
	 * The cached value of the '{@link #getHeatSource() <em>Heat Source</em>}' attribute.
	 * @see #getHeatSource()
	 */
	protected HeatSource heatSource = HEAT_SOURCE_EDEFAULT;

	/**
	 * The default value of the '{@link #getDependantCOP() <em>Dependant COP</em>}' attribute.
	 * @see #getDependantCOP()
	 */
	protected static final double DEPENDANT_COP_EDEFAULT = 4.0;

	/**
	 * The cached value of the '{@link #getDependantCOP() <em>Dependant COP</em>}' attribute.
	 * @see #getDependantCOP()
	 */
	protected double dependantCOP = DEPENDANT_COP_EDEFAULT;

	/**
	 * The default value of the '{@link #getDependantThermalOutput() <em>Dependant Thermal Output</em>}' attribute.
	 * @see #getDependantThermalOutput()
	 */
	protected static final double DEPENDANT_THERMAL_OUTPUT_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getDependantThermalOutput() <em>Dependant Thermal Output</em>}' attribute.
	 * @see #getDependantThermalOutput()
	 */
	protected double dependantThermalOutput = DEPENDANT_THERMAL_OUTPUT_EDEFAULT;

	/**
	 * Starts with heatSource AMBIENT_AIR, dependantCOP 4.0 and dependantThermalOutput 0.0.
	 */
	protected HeatPumpImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.HEAT_PUMP;
	}

	public HeatSource getHeatSource() {
		return heatSource;
	}

	public void setHeatSource(HeatSource newHeatSource) {
		HeatSource oldHeatSource = heatSource;
		// null is replaced by AMBIENT_AIR, so heatSource is never null. The notification carries
		// the substituted value, not null.
		heatSource = newHeatSource == null ? HEAT_SOURCE_EDEFAULT : newHeatSource;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.HEAT_PUMP__HEAT_SOURCE, oldHeatSource, heatSource));
	}

	public double getDependantCOP() {
		return dependantCOP;
	}

	/**
	 * Any double is stored as given; the old value is captured first for the notification.
	 */
	public void setDependantCOP(double newDependantCOP) {
		double oldDependantCOP = dependantCOP;
		dependantCOP = newDependantCOP;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.HEAT_PUMP__DEPENDANT_COP, oldDependantCOP, dependantCOP));
	}

	public double getDependantThermalOutput() {
		return dependantThermalOutput;
	}

	public void setDependantThermalOutput(double newDependantThermalOutput) {
		double oldDependantThermalOutput = dependantThermalOutput;
		dependantThermalOutput = newDependantThermalOutput;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.HEAT_PUMP__DEPENDANT_THERMAL_OUTPUT, oldDependantThermalOutput, dependantThermalOutput));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ECL_0220Package.HEAT_PUMP__HEAT_SOURCE:
				return getHeatSource();
			case ECL_0220Package.HEAT_PUMP__DEPENDANT_COP:
				return getDependantCOP();
			case ECL_0220Package.HEAT_PUMP__DEPENDANT_THERMAL_OUTPUT:
				return getDependantThermalOutput();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The double features need a Double, or unboxing or the cast fails. A null heatSource is
	 * accepted and becomes AMBIENT_AIR.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ECL_0220Package.HEAT_PUMP__HEAT_SOURCE:
				setHeatSource((HeatSource)newValue);
				return;
			case ECL_0220Package.HEAT_PUMP__DEPENDANT_COP:
				setDependantCOP((Double)newValue);
				return;
			case ECL_0220Package.HEAT_PUMP__DEPENDANT_THERMAL_OUTPUT:
				setDependantThermalOutput((Double)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ECL_0220Package.HEAT_PUMP__HEAT_SOURCE:
				setHeatSource(HEAT_SOURCE_EDEFAULT);
				return;
			case ECL_0220Package.HEAT_PUMP__DEPENDANT_COP:
				setDependantCOP(DEPENDANT_COP_EDEFAULT);
				return;
			case ECL_0220Package.HEAT_PUMP__DEPENDANT_THERMAL_OUTPUT:
				setDependantThermalOutput(DEPENDANT_THERMAL_OUTPUT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ECL_0220Package.HEAT_PUMP__HEAT_SOURCE:
				// Reference comparison with the default literal. Because null maps to AMBIENT_AIR,
				// both eUnset and eSet with null leave this false.
				return heatSource != HEAT_SOURCE_EDEFAULT;
			case ECL_0220Package.HEAT_PUMP__DEPENDANT_COP:
				return dependantCOP != DEPENDANT_COP_EDEFAULT;
			case ECL_0220Package.HEAT_PUMP__DEPENDANT_THERMAL_OUTPUT:
				// In Java -0.0 != 0.0 is false, so an output of -0.0 counts as unset; NaN always
				// counts as set.
				return dependantThermalOutput != DEPENDANT_THERMAL_OUTPUT_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Defaults append " (heatSource: " followed by the AMBIENT_AIR text, then ", dependantCOP:
	 * 4.0, dependantThermalOutput: 0.0)".
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (heatSource: ");
		result.append(heatSource);
		result.append(", dependantCOP: ");
		result.append(dependantCOP);
		result.append(", dependantThermalOutput: ");
		result.append(dependantThermalOutput);
		result.append(')');
		return result.toString();
	}

} //HeatPumpImpl
