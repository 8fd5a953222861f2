package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.RenewableComponents;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Renewable Components</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link torvetor.eCL_0220.impl.RenewableComponentsImpl#getInstalledPower <em>Installed Power</em>}</li>
 * </ul>
 * 
 * @generated
 */
public abstract class RenewableComponentsImpl extends EnergyConversionComponentImpl implements RenewableComponents {
    /**
     * The default value of the '{@link #getInstalledPower() <em>Installed Power</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getInstalledPower()
     * @ordered
     */
    protected static final double INSTALLED_POWER_EDEFAULT = 0.0;

    /**
     * The cached value of the '{@link #getInstalledPower() <em>Installed Power</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getInstalledPower()
     * @generated
     * @ordered
     */
    protected double installedPower = INSTALLED_POWER_EDEFAULT;

    protected RenewableComponentsImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECL_0220Package.Literals.RENEWABLE_COMPONENTS;
    }

    @Override
    public double getInstalledPower() {
        return installedPower;
    }

    @Override
    public void setInstalledPower(double newInstalledPower) {
        double oldInstalledPower = installedPower;
        installedPower = newInstalledPower;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldInstalledPower, installedPower));
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 4:
            return getInstalledPower();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 4:
            setInstalledPower((Double) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case 4:
            setInstalledPower(INSTALLED_POWER_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 4:
            return installedPower != INSTALLED_POWER_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuilder result = new StringBuilder(super.toString());
        result.append(" (installedPower: ");
        result.append(installedPower);
        result.append(')');
        return result.toString();
    }

} // RenewableComponentsImpl
