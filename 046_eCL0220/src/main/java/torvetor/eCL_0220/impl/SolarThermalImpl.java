package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.CollectorType;
import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.SolarThermal;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Solar Thermal</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link torvetor.eCL_0220.impl.SolarThermalImpl#getCollectorType <em>Collector Type</em>}</li>
 * <li>{@link torvetor.eCL_0220.impl.SolarThermalImpl#getApertureArea <em>Aperture Area</em>}</li>
 * <li>{@link torvetor.eCL_0220.impl.SolarThermalImpl#getOpticalEfficiency <em>Optical Efficiency</em>}</li>
 * <li>{@link torvetor.eCL_0220.impl.SolarThermalImpl#getLinearHeatLossCoefficient <em>Linear Heat Loss
 * Coefficient</em>}</li>
 * <li>{@link torvetor.eCL_0220.impl.SolarThermalImpl#getQuadraticalHeatLossCoefficient <em>Quadratical Heat Loss
 * Coefficient</em>}</li>
 * </ul>
 * 
 * @generated
 */
public class SolarThermalImpl extends RenewableComponentsImpl implements SolarThermal {
    /**
     * The default value of the '{@link #getCollectorType() <em>Collector Type</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getCollectorType()
     * @ordered
     */
    protected static final CollectorType COLLECTOR_TYPE_EDEFAULT = CollectorType.FLAT_PLANE_COLLECTOR;

    /**
     * The cached value of the '{@link #getCollectorType() <em>Collector Type</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getCollectorType()
     * @generated
     * @ordered
     */
    protected CollectorType collectorType = COLLECTOR_TYPE_EDEFAULT;

    /**
     * The default value of the '{@link #getApertureArea() <em>Aperture Area</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getApertureArea()
     * @generated
     * @ordered
     */
    protected static final double APERTURE_AREA_EDEFAULT = 2.0;

    /**
     * The cached value of the '{@link #getApertureArea() <em>Aperture Area</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getApertureArea()
     * @generated
     * @ordered
     */
    protected double apertureArea = APERTURE_AREA_EDEFAULT;

    /**
     * The default value of the '{@link #getOpticalEfficiency() <em>Optical Efficiency</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getOpticalEfficiency()
     * @generated
     * @ordered
     */
    protected static final double OPTICAL_EFFICIENCY_EDEFAULT = 0.77;

    /**
     * The cached value of the '{@link #getOpticalEfficiency() <em>Optical Efficiency</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getOpticalEfficiency()
     * @generated
     * @ordered
     */
    protected double opticalEfficiency = OPTICAL_EFFICIENCY_EDEFAULT;

    /**
     * The default value of the '{@link #getLinearHeatLossCoefficient() <em>Linear Heat Loss Coefficient</em>}'
     * attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getLinearHeatLossCoefficient()
     * @generated
     * @ordered
     */
    protected static final double LINEAR_HEAT_LOSS_COEFFICIENT_EDEFAULT = 3.2;

    /**
     * The cached value of the '{@link #getLinearHeatLossCoefficient() <em>Linear Heat Loss Coefficient</em>}'
     * attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getLinearHeatLossCoefficient()
     * @generated
     * @ordered
     */
    protected double linearHeatLossCoefficient = LINEAR_HEAT_LOSS_COEFFICIENT_EDEFAULT;

    /**
     * The default value of the '{@link #getQuadraticalHeatLossCoefficient() <em>Quadratical Heat Loss Coefficient</em>}
     * ' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getQuadraticalHeatLossCoefficient()
     * @generated
     * @ordered
     */
    protected static final double QUADRATICAL_HEAT_LOSS_COEFFICIENT_EDEFAULT = 0.01;

    /**
     * The cached value of the '{@link #getQuadraticalHeatLossCoefficient() <em>Quadratical Heat Loss Coefficient</em>}
     * ' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getQuadraticalHeatLossCoefficient()
     * @generated
     * @ordered
     */
    protected double quadraticalHeatLossCoefficient = QUADRATICAL_HEAT_LOSS_COEFFICIENT_EDEFAULT;

    protected SolarThermalImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ECL_0220Package.Literals.SOLAR_THERMAL;
    }

    @Override
    public CollectorType getCollectorType() {
        return collectorType;
    }

    /**
     * A null value falls back to the default collector type.
     */
    @Override
    public void setCollectorType(CollectorType newCollectorType) {
        CollectorType oldCollectorType = collectorType;
        collectorType = newCollectorType == null ? COLLECTOR_TYPE_EDEFAULT : newCollectorType;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldCollectorType, collectorType));
    }

    @Override
    public double getApertureArea() {
        return apertureArea;
    }

    @Override
    public void setApertureArea(double newApertureArea) {
        double oldApertureArea = apertureArea;
        apertureArea = newApertureArea;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldApertureArea, apertureArea));
    }

    @Override
    public double getOpticalEfficiency() {
        return opticalEfficiency;
    }

    @Override
    public void setOpticalEfficiency(double newOpticalEfficiency) {
        double oldOpticalEfficiency = opticalEfficiency;
        opticalEfficiency = newOpticalEfficiency;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldOpticalEfficiency, opticalEfficiency));
    }

    @Override
    public double getLinearHeatLossCoefficient() {
        return linearHeatLossCoefficient;
    }

    @Override
    public void setLinearHeatLossCoefficient(double newLinearHeatLossCoefficient) {
        double oldLinearHeatLossCoefficient = linearHeatLossCoefficient;
        linearHeatLossCoefficient = newLinearHeatLossCoefficient;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldLinearHeatLossCoefficient,
                    linearHeatLossCoefficient));
    }

    @Override
    public double getQuadraticalHeatLossCoefficient() {
        return quadraticalHeatLossCoefficient;
    }

    @Override
    public void setQuadraticalHeatLossCoefficient(double newQuadraticalHeatLossCoefficient) {
        double oldQuadraticalHeatLossCoefficient = quadraticalHeatLossCoefficient;
        quadraticalHeatLossCoefficient = newQuadraticalHeatLossCoefficient;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9, oldQuadraticalHeatLossCoefficient,
                    quadraticalHeatLossCoefficient));
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 5:
            return getCollectorType();
        case 6:
            return getApertureArea();
        case 7:
            return getOpticalEfficiency();
        case 8:
            return getLinearHeatLossCoefficient();
        case 9:
            return getQuadraticalHeatLossCoefficient();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 5:
            setCollectorType((CollectorType) newValue);
            return;
        case 6:
            setApertureArea((Double) newValue);
            return;
        case 7:
            setOpticalEfficiency((Double) newValue);
            return;
        case 8:
            setLinearHeatLossCoefficient((Double) newValue);
            return;
        case 9:
            setQuadraticalHeatLossCoefficient((Double) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case 5:
            setCollectorType(COLLECTOR_TYPE_EDEFAULT);
            return;
        case 6:
            setApertureArea(APERTURE_AREA_EDEFAULT);
            return;
        case 7:
            setOpticalEfficiency(OPTICAL_EFFICIENCY_EDEFAULT);
            return;
        case 8:
            setLinearHeatLossCoefficient(LINEAR_HEAT_LOSS_COEFFICIENT_EDEFAULT);
            return;
        case 9:
            setQuadraticalHeatLossCoefficient(QUADRATICAL_HEAT_LOSS_COEFFICIENT_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 5:
            return collectorType != COLLECTOR_TYPE_EDEFAULT;
        case 6:
            return apertureArea != APERTURE_AREA_EDEFAULT;
        case 7:
            return opticalEfficiency != OPTICAL_EFFICIENCY_EDEFAULT;
        case 8:
            return linearHeatLossCoefficient != LINEAR_HEAT_LOSS_COEFFICIENT_EDEFAULT;
        case 9:
            return quadraticalHeatLossCoefficient != QUADRATICAL_HEAT_LOSS_COEFFICIENT_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuilder result = new StringBuilder(super.toString());
        result.append(" (collectorType: ");
        result.append(collectorType);
        result.append(", apertureArea: ");
        result.append(apertureArea);
        result.append(", opticalEfficiency: ");
        result.append(opticalEfficiency);
        result.append(", linearHeatLossCoefficient: ");
        result.append(linearHeatLossCoefficient);
        result.append(", quadraticalHeatLossCoefficient: ");
        result.append(quadraticalHeatLossCoefficient);
        result.append(')');
        return result.toString();
    }

} // SolarThermalImpl
