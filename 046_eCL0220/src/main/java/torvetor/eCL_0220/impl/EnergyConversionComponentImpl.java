/*
 * Stores three attributes (model, make and technical lifetime) for an abstract component type,
 * each held in a field that starts at its EDEFAULT constant. Typed getters and setters read and
 * write those fields, and the setters send EMF change notifications. The reflective eGet, eSet,
 * eUnset and eIsSet methods handle this class's feature IDs by calling the same accessors and pass
 * every other ID up to EnergyComponentImpl. Subclasses such as ElectrolyzerImpl, by way of
 * PowerToGasComponentsImpl, fall back to these methods for any ID they do not handle.
 */
package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.EnergyConversionComponent;

import org.eclipse.emf.common.notify.Notification;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Energy Conversion Component</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.impl.EnergyConversionComponentImpl#getModel <em>Model</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.EnergyConversionComponentImpl#getMake <em>Make</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.EnergyConversionComponentImpl#getTechnicalLifetime <em>Technical Lifetime</em>}</li>
 * </ul>
 */
public abstract class EnergyConversionComponentImpl extends EnergyComponentImpl implements EnergyConversionComponent {
	/**
	 * The default value of the '{@link #getModel() <em>Model</em>}' attribute.
	 * @see #getModel()
	 */
	protected static final String MODEL_EDEFAULT = "abc";

	/**
	 * The cached value of the '{@link #getModel() <em>Model</em>}' attribute.
	 * @see #getModel()
	 */
	protected String model = MODEL_EDEFAULT;

	/**
	 * The default value of the '{@link #getMake() <em>Make</em>}' attribute.
	 * @see #getMake()
	 */
	protected static final String MAKE_EDEFAULT = "abc";

	/**
	 * The cached value of the '{@link #getMake() <em>Make</em>}' attribute.
	 * @see #getMake()
	 */
	protected String make = MAKE_EDEFAULT;

	/**
	 * The default value of the '{@link #getTechnicalLifetime() <em>Technical Lifetime</em>}' attribute.
	 * @see #getTechnicalLifetime()
	 */
	protected static final double TECHNICAL_LIFETIME_EDEFAULT = 30.0;

	/**
	 * The cached value of the '{@link #getTechnicalLifetime() <em>Technical Lifetime</em>}' attribute.
	 * @see #getTechnicalLifetime()
	 */
	protected double technicalLifetime = TECHNICAL_LIFETIME_EDEFAULT;

	protected EnergyConversionComponentImpl() {
		super();
	}

	/**
	 * EMF reflection uses the EClass returned here to resolve this type's features, and each
	 * concrete subclass returns its own.
	 */
	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.ENERGY_CONVERSION_COMPONENT;
	}

	public String getModel() {
		return model;
	}

	/**
	 * The old value is captured before the overwrite so the notification carries both values. A
	 * notification is built only when something is listening, and it is sent even if the new value
	 * equals the old one. Null is stored as given.
	 */
	public void setModel(String newModel) {
		String oldModel = model;
		model = newModel;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MODEL, oldModel, model));
	}

	public String getMake() {
		return make;
	}

	public void setMake(String newMake) {
		String oldMake = make;
		make = newMake;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MAKE, oldMake, make));
	}

	public double getTechnicalLifetime() {
		return technicalLifetime;
	}

	/**
	 * Old and new values go into the notification as primitive doubles, with no range check, so
	 * zero, negative or NaN values are stored unchanged.
	 */
	public void setTechnicalLifetime(double newTechnicalLifetime) {
		double oldTechnicalLifetime = technicalLifetime;
		technicalLifetime = newTechnicalLifetime;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ENERGY_CONVERSION_COMPONENT__TECHNICAL_LIFETIME, oldTechnicalLifetime, technicalLifetime));
	}

	/**
	 * The double from getTechnicalLifetime is autoboxed to Double. IDs not listed here go to
	 * EnergyComponentImpl.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MODEL:
				return getModel();
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MAKE:
				return getMake();
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__TECHNICAL_LIFETIME:
				return getTechnicalLifetime();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * For technical lifetime, newValue must be a non-null Double, because the cast and unboxing
	 * throw otherwise. Calling the setters keeps notifications firing for reflective writes.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MODEL:
				setModel((String)newValue);
				return;
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MAKE:
				setMake((String)newValue);
				return;
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__TECHNICAL_LIFETIME:
				setTechnicalLifetime((Double)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unsetting calls the setter with the default, so listeners receive a SET notification rather
	 * than an UNSET one, and eIsSet reports false afterward.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MODEL:
				setModel(MODEL_EDEFAULT);
				return;
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MAKE:
				setMake(MAKE_EDEFAULT);
				return;
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__TECHNICAL_LIFETIME:
				setTechnicalLifetime(TECHNICAL_LIFETIME_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * No separate set flag is kept, so a feature counts as set only when its value differs from
	 * the default. Explicitly setting technicalLifetime to 30.0 therefore reads as unset.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MODEL:
				// MODEL_EDEFAULT is non-null, so the equals branch runs. After setModel(null),
				// equals(null) is false and the feature reads as set.
				return MODEL_EDEFAULT == null ? model != null : !MODEL_EDEFAULT.equals(model);
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__MAKE:
				return MAKE_EDEFAULT == null ? make != null : !MAKE_EDEFAULT.equals(make);
			case ECL_0220Package.ENERGY_CONVERSION_COMPONENT__TECHNICAL_LIFETIME:
				return technicalLifetime != TECHNICAL_LIFETIME_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy gets only the inherited text, with no attribute values.
		if (eIsProxy()) return super.toString();

		// The attribute group is appended after the inherited text, and ElectrolyzerImpl appends
		// its own group after this one. A null model or make prints as "null".
		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (model: ");
		result.append(model);
		result.append(", make: ");
		result.append(make);
		result.append(", technicalLifetime: ");
		result.append(technicalLifetime);
		result.append(')');
		return result.toString();
	}

} //EnergyConversionComponentImpl
