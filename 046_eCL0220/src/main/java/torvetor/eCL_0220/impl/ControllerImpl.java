package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.Controller;
import torvetor.eCL_0220.ECL_0220Package;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Controller</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link torvetor.eCL_0220.impl.ControllerImpl#getControllerType <em>Controller
 * Type</em>}</li>
 * <li>{@link torvetor.eCL_0220.impl.ControllerImpl#getMaximalElectrolysisOperatingPower
 * <em>Maximal Electrolysis Operating Power</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ControllerImpl extends PowerToGasComponentsImpl implements Controller {
	/**
	 * The default value of the '{@link #getControllerType() <em>Controller Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getControllerType()
	 * @generated
	 * @ordered
	 */
	protected static final String CONTROLLER_TYPE_EDEFAULT = "P2G Controller";
	/**
	 * The cached value of the '{@link #getControllerType() <em>Controller Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getControllerType()
	 * @generated
	 * @ordered
	 */
	protected String controllerType = CONTROLLER_TYPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getMaximalElectrolysisOperatingPower() <em>Maximal
	 * Electrolysis Operating Power</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getMaximalElectrolysisOperatingPower()
	 * @generated
	 * @ordered
	 */
	protected static final double MAXIMAL_ELECTROLYSIS_OPERATING_POWER_EDEFAULT = 0.0;
	/**
	 * The cached value of the '{@link #getMaximalElectrolysisOperatingPower() <em>Maximal
	 * Electrolysis Operating Power</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getMaximalElectrolysisOperatingPower()
	 * @generated
	 * @ordered
	 */
	protected double maximalElectrolysisOperatingPower = MAXIMAL_ELECTROLYSIS_OPERATING_POWER_EDEFAULT;

	protected ControllerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.CONTROLLER;
	}

	public String getControllerType() {
		return controllerType;
	}

	public void setControllerType(String newControllerType) {
		String oldControllerType = controllerType;
		controllerType = newControllerType;
		if (eNotificationRequired()) {
			// 4 is the feature ID of controllerType
			eNotify(
					new ENotificationImpl(this, Notification.SET, 4,
							oldControllerType, controllerType));
		}
	}

	public double getMaximalElectrolysisOperatingPower() {
		return maximalElectrolysisOperatingPower;
	}

	public void setMaximalElectrolysisOperatingPower(double newMaximalElectrolysisOperatingPower) {
		double oldMaximalElectrolysisOperatingPower = maximalElectrolysisOperatingPower;
		maximalElectrolysisOperatingPower = newMaximalElectrolysisOperatingPower;
		if (eNotificationRequired()) {
			// 5 is the feature ID of maximalElectrolysisOperatingPower
			eNotify(
					new ENotificationImpl(this, Notification.SET,
							5,
							oldMaximalElectrolysisOperatingPower, maximalElectrolysisOperatingPower));
		}
	}

	// Feature IDs: 4 controllerType, 5 maximalElectrolysisOperatingPower
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 4 :
				return getControllerType();
			case 5 :
				return getMaximalElectrolysisOperatingPower();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 4 :
				setControllerType((String) newValue);
				return;
			case 5 :
				setMaximalElectrolysisOperatingPower((Double) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 4 :
				setControllerType(CONTROLLER_TYPE_EDEFAULT);
				return;
			case 5 :
				setMaximalElectrolysisOperatingPower(MAXIMAL_ELECTROLYSIS_OPERATING_POWER_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 4 :
				return CONTROLLER_TYPE_EDEFAULT == null ? controllerType != null : !CONTROLLER_TYPE_EDEFAULT.equals(controllerType);
			case 5 :
				return maximalElectrolysisOperatingPower != MAXIMAL_ELECTROLYSIS_OPERATING_POWER_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (controllerType: ");
		result.append(controllerType);
		result.append(", maximalElectrolysisOperatingPower: ");
		result.append(maximalElectrolysisOperatingPower);
		result.append(')');
		return result.toString();
	}

} // ControllerImpl
