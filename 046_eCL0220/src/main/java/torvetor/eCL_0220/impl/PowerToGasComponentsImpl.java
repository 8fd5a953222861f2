package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.PowerToGasComponents;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Power To Gas Components</b></em>'.
 */
public abstract class PowerToGasComponentsImpl extends EnergyConversionComponentImpl implements PowerToGasComponents {
	/**
	 * Abstract with no attributes of its own; ElectrolyzerImpl inherits model, make and
	 * technicalLifetime through it.
	 */
	protected PowerToGasComponentsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.POWER_TO_GAS_COMPONENTS;
	}

} //PowerToGasComponentsImpl
