package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.ThermalStorage;
import torvetor.eCL_0220.ThermalStorageType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Thermal Storage</b></em>'. <!-- end-user-doc
 * -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link torvetor.eCL_0220.impl.ThermalStorageImpl#getThermalLosses <em>Thermal Losses</em>}</li>
 * <li>{@link torvetor.eCL_0220.impl.ThermalStorageImpl#getStorageType <em>Storage Type</em>}</li>
 * <li>{@link torvetor.eCL_0220.impl.ThermalStorageImpl#getThermalCapacity <em>Thermal Capacity</em>}</li>
 * <li>{@link torvetor.eCL_0220.impl.ThermalStorageImpl#getSupplyTemperature <em>Supply Temperature</em>}</li>
 * <li>{@link torvetor.eCL_0220.impl.ThermalStorageImpl#getReturnTemperature <em>Return Temperature</em>}</li>
 * </ul>
 * 
 * @generated
 */
public class ThermalStorageImpl extends EnergyStorageComponentImpl implements ThermalStorage {
    /**
     * The default value of the '{@link #getThermalLosses() <em>Thermal Losses</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getThermalLosses()
     * @generated
     * @ordered
     */
    protected static final double THERMAL_LOSSES_EDEFAULT = 1.0;

    /**
     * The cached value of the '{@link #getThermalLosses() <em>Thermal Losses</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getThermalLosses()
     * @generated
     * @ordered
     */
    protected double thermalLosses = THERMAL_LOSSES_EDEFAULT;

    /**
     * The default value of the '{@link #getStorageType() <em>Storage Type</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getStorageType()
     * @generated
     * @ordered
     */
    protected static final ThermalStorageType STORAGE_TYPE_EDEFAULT = ThermalStorageType.SEASONAL_STORAGE;

    /**
     * The cached value of the '{@link #getStorageType() <em>Storage Type</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getStorageType()
     * @generated
     * @ordered
     */
    protected ThermalStorageType storageType = STORAGE_TYPE_EDEFAULT;

    /**
     * The default value of the '{@link #getThermalCapacity() <em>Thermal Capacity</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getThermalCapacity()
     * @generated
     * @ordered
     */
    protected static final double THERMAL_CAPACITY_EDEFAULT = 0.0;

    /**
     * The cached value of the '{@link #getThermalCapacity() <em>Thermal Capacity</em>}' attribute. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #getThermalCapacity()
     * @generated
     * @ordered
     */
    protected double thermalCapacity = THERMAL_CAPACITY_EDEFAULT;

    /**
     * The default value of the '{@link #getSupplyTemperature() <em>Supply Temperature</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getSupplyTemperature()
     * @generated
     * @ordered
     */
    protected static final double SUPPLY_TEMPERATURE_EDEFAULT = 65.0;

    /**
     * The cached value of the '{@link #getSupplyTemperature() <em>Supply Temperature</em>}' attribute. <!--
     * begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getSupplyTemperature()
     * @generated
     * @ordered
     */
    protected double supplyTemperature = SUPPLY_TEMPERATURE_EDEFAULT;

    /**
     * The default value of the '{@link #getReturnTemperature() <em>Return Temperature</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getReturnTemperature()
     * @generated
     * @ordered
     */
    protected static final double RETURN_TEMPERATURE_EDEFAULT = 40.0;

    /**
     * The cached value of the '{@link #getReturnTemperature() <em>Return Temperature</em>}' attribute. <!--
     * begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getReturnTemperature()
     * @generated
     * @ordered
     */
    protected double returnTemperature = RETURN_TEMPERATURE_EDEFAULT;

    protected ThermalStorageImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECL_0220Package.Literals.THERMAL_STORAGE;
    }

    @Override
    public double getThermalLosses() {
        return thermalLosses;
    }

    @Override
    public void setThermalLosses(double newThermalLosses) {
        double oldThermalLosses = thermalLosses;
        thermalLosses = newThermalLosses;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldThermalLosses, thermalLosses));
    }

    @Override
    public ThermalStorageType getStorageType() {
        return storageType;
    }

    /**
     * A null value falls back to the default storage type.
     */
    @Override
    public void setStorageType(ThermalStorageType newStorageType) {
        ThermalStorageType oldStorageType = storageType;
        storageType = newStorageType == null ? STORAGE_TYPE_EDEFAULT : newStorageType;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldStorageType, storageType));
    }

    @Override
    public double getThermalCapacity() {
        return thermalCapacity;
    }

    @Override
    public void setThermalCapacity(double newThermalCapacity) {
        double oldThermalCapacity = thermalCapacity;
        thermalCapacity = newThermalCapacity;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldThermalCapacity, thermalCapacity));
    }

    @Override
    public double getSupplyTemperature() {
        return supplyTemperature;
    }

    @Override
    public void setSupplyTemperature(double newSupplyTemperature) {
        double oldSupplyTemperature = supplyTemperature;
        supplyTemperature = newSupplyTemperature;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldSupplyTemperature, supplyTemperature));
    }

    @Override
    public double getReturnTemperature() {
        return returnTemperature;
    }

    @Override
    public void setReturnTemperature(double newReturnTemperature) {
        double oldReturnTemperature = returnTemperature;
        returnTemperature = newReturnTemperature;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldReturnTemperature, returnTemperature));
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 4:
            return getThermalLosses();
        case 5:
            return getStorageType();
        case 6:
            return getThermalCapacity();
        case 7:
            return getSupplyTemperature();
        case 8:
            return getReturnTemperature();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 4:
            setThermalLosses((Double) newValue);
            return;
        case 5:
            setStorageType((ThermalStorageType) newValue);
            return;
        case 6:
            setThermalCapacity((Double) newValue);
            return;
        case 7:
            setSupplyTemperature((Double) newValue);
            return;
        case 8:
            setReturnTemperature((Double) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case 4:
            setThermalLosses(THERMAL_LOSSES_EDEFAULT);
            return;
        case 5:
            setStorageType(STORAGE_TYPE_EDEFAULT);
            return;
        case 6:
            setThermalCapacity(THERMAL_CAPACITY_EDEFAULT);
            return;
        case 7:
            setSupplyTemperature(SUPPLY_TEMPERATURE_EDEFAULT);
            return;
        case 8:
            setReturnTemperature(RETURN_TEMPERATURE_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 4:
            return thermalLosses != THERMAL_LOSSES_EDEFAULT;
        case 5:
            return storageType != STORAGE_TYPE_EDEFAULT;
        case 6:
            return thermalCapacity != THERMAL_CAPACITY_EDEFAULT;
        case 7:
            return supplyTemperature != SUPPLY_TEMPERATURE_EDEFAULT;
        case 8:
            return returnTemperature != RETURN_TEMPERATURE_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuilder result = new StringBuilder(super.toString());
        result.append(" (thermalLosses: ");
        result.append(thermalLosses);
        result.append(", storageType: ");
        result.append(storageType);
        result.append(", thermalCapacity: ");
        result.append(thermalCapacity);
        result.append(", supplyTemperature: ");
        result.append(supplyTemperature);
        result.append(", returnTemperature: ");
        result.append(returnTemperature);
        result.append(')');
        return result.toString();
    }

} // ThermalStorageImpl
