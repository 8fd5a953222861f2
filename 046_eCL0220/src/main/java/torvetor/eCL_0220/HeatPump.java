package torvetor.eCL_0220;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Heat Pump</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.HeatPump#getHeatSource <em>Heat Source</em>}</li>
 *   <li>{@link torvetor.eCL_0220.HeatPump#getDependantCOP <em>Dependant COP</em>}</li>
 *   <li>{@link torvetor.eCL_0220.HeatPump#getDependantThermalOutput <em>Dependant Thermal Output</em>}</li>
 * </ul>
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getHeatPump()
 * @model
 * @generated
 */
public interface HeatPump extends RenewableComponents {
	/**
	 * Returns the value of the '<em><b>Heat Source</b></em>' attribute.
	 * The literals are from the enumeration {@link torvetor.eCL_0220.HeatSource}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Heat Source</em>' attribute.
	 * @see torvetor.eCL_0220.HeatSource
	 * @see #setHeatSource(HeatSource)
	 * @see torvetor.eCL_0220.ECL_0220Package#getHeatPump_HeatSource()
	 * @model
	 * @generated
	 */
	HeatSource getHeatSource();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.HeatPump#getHeatSource <em>Heat Source</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Heat Source</em>' attribute.
	 * @see torvetor.eCL_0220.HeatSource
	 * @see #getHeatSource()
	 * @generated
	 */
	void setHeatSource(HeatSource value);

	/**
	 * Returns the value of the '<em><b>Dependant COP</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Dependant COP</em>' attribute.
	 * @see #setDependantCOP(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getHeatPump_DependantCOP()
	 * @model
	 * @generated
	 */
	double getDependantCOP();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.HeatPump#getDependantCOP <em>Dependant COP</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Dependant COP</em>' attribute.
	 * @see #getDependantCOP()
	 * @generated
	 */
	void setDependantCOP(double value);

	/**
	 * Returns the value of the '<em><b>Dependant Thermal Output</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Dependant Thermal Output</em>' attribute.
	 * @see #setDependantThermalOutput(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getHeatPump_DependantThermalOutput()
	 * @model
	 * @generated
	 */
	double getDependantThermalOutput();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.HeatPump#getDependantThermalOutput <em>Dependant Thermal Output</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Dependant Thermal Output</em>' attribute.
	 * @see #getDependantThermalOutput()
	 * @generated
	 */
	void setDependantThermalOutput(double value);

} // HeatPump
