/*
 * Renewable component model type adding one settable nominal efficiency value.
 */
package torvetor.eCL_0220;

public interface Boiler extends RenewableComponents {
	double getNominalEfficiency();
	void setNominalEfficiency(double nominalEfficiency);
}
