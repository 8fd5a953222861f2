/*
 * Abstract model class with no attributes of its own. It only returns its own EClass, so
 * reflective lookups resolve to this metaclass and every feature is handled by
 * EnergyComponentImpl.
 */
package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.EnergyDistributionComponent;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Energy Distribution Component</b></em>'.
 */
public abstract class EnergyDistributionComponentImpl extends EnergyComponentImpl implements EnergyDistributionComponent {
	protected EnergyDistributionComponentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.ENERGY_DISTRIBUTION_COMPONENT;
	}

} //EnergyDistributionComponentImpl
