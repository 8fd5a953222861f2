/**
 */
package torvetor.eCL_0220.impl;

import java.util.Collection;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.EnergyComponent;
import torvetor.eCL_0220.EnergyComponentsLibrary;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Energy Components Library</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public class EnergyComponentsLibraryImpl extends MinimalEObjectImpl.Container implements EnergyComponentsLibrary {
	protected EList<EnergyComponent> energycomponent;
	protected static final String AUTHOR_EDEFAULT = "Example_Lab";
	protected String author = AUTHOR_EDEFAULT;

	protected EnergyComponentsLibraryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.ENERGY_COMPONENTS_LIBRARY;
	}

	public EList<EnergyComponent> getEnergycomponent() {
		if (energycomponent == null) {
			energycomponent = new EObjectContainmentEList<EnergyComponent>(EnergyComponent.class, this, ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__ENERGYCOMPONENT);
		}
		return energycomponent;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String newAuthor) {
		String oldAuthor = author;
		author = newAuthor;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__AUTHOR, oldAuthor, author));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__ENERGYCOMPONENT:
				return ((InternalEList<?>)getEnergycomponent()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__ENERGYCOMPONENT:
				return getEnergycomponent();
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__AUTHOR:
				return getAuthor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__ENERGYCOMPONENT:
				getEnergycomponent().clear();
				getEnergycomponent().addAll((Collection<? extends EnergyComponent>)newValue);
				return;
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__AUTHOR:
				setAuthor((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__ENERGYCOMPONENT:
				getEnergycomponent().clear();
				return;
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__AUTHOR:
				setAuthor(AUTHOR_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__ENERGYCOMPONENT:
				return energycomponent != null && !energycomponent.isEmpty();
			case ECL_0220Package.ENERGY_COMPONENTS_LIBRARY__AUTHOR:
				return AUTHOR_EDEFAULT == null ? author != null : !AUTHOR_EDEFAULT.equals(author);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (author: ");
		result.append(author);
		result.append(')');
		return result.toString();
	}
} //EnergyComponentsLibraryImpl
