/*
 * Power-to-gas component model type carrying a free-text controller type and a maximal
 * electrolysis operating power.
 */
package torvetor.eCL_0220;

public interface Controller extends PowerToGasComponents {
	String getControllerType();
	void setControllerType(String controllerType);
	double getMaximalElectrolysisOperatingPower();
	void setMaximalElectrolysisOperatingPower(double maximalElectrolysisOperatingPower);
}
