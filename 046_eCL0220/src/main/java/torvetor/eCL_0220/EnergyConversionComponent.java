package torvetor.eCL_0220;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Energy Conversion Component</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.EnergyConversionComponent#getModel <em>Model</em>}</li>
 *   <li>{@link torvetor.eCL_0220.EnergyConversionComponent#getMake <em>Make</em>}</li>
 *   <li>{@link torvetor.eCL_0220.EnergyConversionComponent#getTechnicalLifetime <em>Technical Lifetime</em>}</li>
 * </ul>
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getEnergyConversionComponent()
 * @model
 * @generated
 */
public interface EnergyConversionComponent extends EnergyComponent {
	/**
	 * Returns the value of the '<em><b>Model</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Model</em>' attribute.
	 * @see #setModel(String)
	 * @see torvetor.eCL_0220.ECL_0220Package#getEnergyConversionComponent_Model()
	 * @model
	 * @generated
	 */
	String getModel();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.EnergyConversionComponent#getModel <em>Model</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Model</em>' attribute.
	 * @see #getModel()
	 * @generated
	 */
	void setModel(String value);

	/**
	 * Returns the value of the '<em><b>Make</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Make</em>' attribute.
	 * @see #setMake(String)
	 * @see torvetor.eCL_0220.ECL_0220Package#getEnergyConversionComponent_Make()
	 * @model
	 * @generated
	 */
	String getMake();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.EnergyConversionComponent#getMake <em>Make</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Make</em>' attribute.
	 * @see #getMake()
	 * @generated
	 */
	void setMake(String value);

	/**
	 * Returns the value of the '<em><b>Technical Lifetime</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Technical Lifetime</em>' attribute.
	 * @see #setTechnicalLifetime(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getEnergyConversionComponent_TechnicalLifetime()
	 * @model
	 * @generated
	 */
	double getTechnicalLifetime();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.EnergyConversionComponent#getTechnicalLifetime <em>Technical Lifetime</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Technical Lifetime</em>' attribute.
	 * @see #getTechnicalLifetime()
	 * @generated
	 */
	void setTechnicalLifetime(double value);

} // EnergyConversionComponent
