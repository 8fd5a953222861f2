package torvetor.eCL_0220;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Solar Thermal</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.SolarThermal#getCollectorType <em>Collector Type</em>}</li>
 *   <li>{@link torvetor.eCL_0220.SolarThermal#getApertureArea <em>Aperture Area</em>}</li>
 *   <li>{@link torvetor.eCL_0220.SolarThermal#getOpticalEfficiency <em>Optical Efficiency</em>}</li>
 *   <li>{@link torvetor.eCL_0220.SolarThermal#getLinearHeatLossCoefficient <em>Linear Heat Loss Coefficient</em>}</li>
 *   <li>{@link torvetor.eCL_0220.SolarThermal#getQuadraticalHeatLossCoefficient <em>Quadratical Heat Loss Coefficient</em>}</li>
 * </ul>
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getSolarThermal()
 * @model
 * @generated
 */
public interface SolarThermal extends RenewableComponents {
	/**
	 * Returns the value of the '<em><b>Collector Type</b></em>' attribute.
	 * The literals are from the enumeration {@link torvetor.eCL_0220.CollectorType}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Collector Type</em>' attribute.
	 * @see torvetor.eCL_0220.CollectorType
	 * @see #setCollectorType(CollectorType)
	 * @see torvetor.eCL_0220.ECL_0220Package#getSolarThermal_CollectorType()
	 * @model
	 * @generated
	 */
	CollectorType getCollectorType();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.SolarThermal#getCollectorType <em>Collector Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Collector Type</em>' attribute.
	 * @see torvetor.eCL_0220.CollectorType
	 * @see #getCollectorType()
	 * @generated
	 */
	void setCollectorType(CollectorType value);

	/**
	 * Returns the value of the '<em><b>Aperture Area</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Aperture Area</em>' attribute.
	 * @see #setApertureArea(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getSolarThermal_ApertureArea()
	 * @model
	 * @generated
	 */
	double getApertureArea();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.SolarThermal#getApertureArea <em>Aperture Area</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Aperture Area</em>' attribute.
	 * @see #getApertureArea()
	 * @generated
	 */
	void setApertureArea(double value);

	/**
	 * Returns the value of the '<em><b>Optical Efficiency</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Optical Efficiency</em>' attribute.
	 * @see #setOpticalEfficiency(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getSolarThermal_OpticalEfficiency()
	 * @model
	 * @generated
	 */
	double getOpticalEfficiency();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.SolarThermal#getOpticalEfficiency <em>Optical Efficiency</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Optical Efficiency</em>' attribute.
	 * @see #getOpticalEfficiency()
	 * @generated
	 */
	void setOpticalEfficiency(double value);

	/**
	 * Returns the value of the '<em><b>Linear Heat Loss Coefficient</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Linear Heat Loss Coefficient</em>' attribute.
	 * @see #setLinearHeatLossCoefficient(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getSolarThermal_LinearHeatLossCoefficient()
	 * @model
	 * @generated
	 */
	double getLinearHeatLossCoefficient();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.SolarThermal#getLinearHeatLossCoefficient <em>Linear Heat Loss Coefficient</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Linear Heat Loss Coefficient</em>' attribute.
	 * @see #getLinearHeatLossCoefficient()
	 * @generated
	 */
	void setLinearHeatLossCoefficient(double value);

	/**
	 * Returns the value of the '<em><b>Quadratical Heat Loss Coefficient</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Quadratical Heat Loss Coefficient</em>' attribute.
	 * @see #setQuadraticalHeatLossCoefficient(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getSolarThermal_QuadraticalHeatLossCoefficient()
	 * @model
	 * @generated
	 */
	double getQuadraticalHeatLossCoefficient();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.SolarThermal#getQuadraticalHeatLossCoefficient <em>Quadratical Heat Loss Coefficient</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Quadratical Heat Loss Coefficient</em>' attribute.
	 * @see #getQuadraticalHeatLossCoefficient()
	 * @generated
	 */
	void setQuadraticalHeatLossCoefficient(double value);

} // SolarThermal
