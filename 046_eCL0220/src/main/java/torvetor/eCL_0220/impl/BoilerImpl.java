package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.Boiler;
import torvetor.eCL_0220.ECL_0220Package;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Boiler</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link torvetor.eCL_0220.impl.BoilerImpl#getNominalEfficiency <em>Nominal
 * Efficiency</em>}</li>
 * </ul>
 *
 * @generated
 */
public class BoilerImpl extends RenewableComponentsImpl implements Boiler {
	/**
	 * The default value of the '{@link #getNominalEfficiency() <em>Nominal Efficiency</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getNominalEfficiency()
	 * @generated
	 * @ordered
	 */
	protected static final double NOMINAL_EFFICIENCY_EDEFAULT = 98.0;
	/**
	 * The cached value of the '{@link #getNominalEfficiency() <em>Nominal Efficiency</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getNominalEfficiency()
	 * @generated
	 * @ordered
	 */
	protected double nominalEfficiency = NOMINAL_EFFICIENCY_EDEFAULT;

	protected BoilerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.BOILER;
	}

	public double getNominalEfficiency() {
		return nominalEfficiency;
	}

	public void setNominalEfficiency(double newNominalEfficiency) {
		double oldNominalEfficiency = nominalEfficiency;
		nominalEfficiency = newNominalEfficiency;
		if (eNotificationRequired()) {
			// 5 is the feature ID of nominalEfficiency
			eNotify(
					new ENotificationImpl(this, Notification.SET, 5,
							oldNominalEfficiency, nominalEfficiency));
		}
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 5 : // nominalEfficiency
				return getNominalEfficiency();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 5 : // nominalEfficiency
				setNominalEfficiency((Double) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 5 : // nominalEfficiency
				setNominalEfficiency(NOMINAL_EFFICIENCY_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 5 : // nominalEfficiency
				return nominalEfficiency != NOMINAL_EFFICIENCY_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (nominalEfficiency: ");
		result.append(nominalEfficiency);
		result.append(')');
		return result.toString();
	}

} // BoilerImpl
