package torvetor.eCL_0220;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Thermal Storage</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.ThermalStorage#getThermalLosses <em>Thermal Losses</em>}</li>
 *   <li>{@link torvetor.eCL_0220.ThermalStorage#getStorageType <em>Storage Type</em>}</li>
 *   <li>{@link torvetor.eCL_0220.ThermalStorage#getThermalCapacity <em>Thermal Capacity</em>}</li>
 *   <li>{@link torvetor.eCL_0220.ThermalStorage#getSupplyTemperature <em>Supply Temperature</em>}</li>
 *   <li>{@link torvetor.eCL_0220.ThermalStorage#getReturnTemperature <em>Return Temperature</em>}</li>
 * </ul>
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getThermalStorage()
 * @model
 * @generated
 */
public interface ThermalStorage extends EnergyStorageComponent {
	/**
	 * Returns the value of the '<em><b>Thermal Losses</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Thermal Losses</em>' attribute.
	 * @see #setThermalLosses(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getThermalStorage_ThermalLosses()
	 * @model
	 * @generated
	 */
	double getThermalLosses();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.ThermalStorage#getThermalLosses <em>Thermal Losses</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Thermal Losses</em>' attribute.
	 * @see #getThermalLosses()
	 * @generated
	 */
	void setThermalLosses(double value);

	/**
	 * Returns the value of the '<em><b>Storage Type</b></em>' attribute.
	 * The literals are from the enumeration {@link torvetor.eCL_0220.ThermalStorageType}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Storage Type</em>' attribute.
	 * @see torvetor.eCL_0220.ThermalStorageType
	 * @see #setStorageType(ThermalStorageType)
	 * @see torvetor.eCL_0220.ECL_0220Package#getThermalStorage_StorageType()
	 * @model
	 * @generated
	 */
	ThermalStorageType getStorageType();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.ThermalStorage#getStorageType <em>Storage Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Storage Type</em>' attribute.
	 * @see torvetor.eCL_0220.ThermalStorageType
	 * @see #getStorageType()
	 * @generated
	 */
	void setStorageType(ThermalStorageType value);

	/**
	 * Returns the value of the '<em><b>Thermal Capacity</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Thermal Capacity</em>' attribute.
	 * @see #setThermalCapacity(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getThermalStorage_ThermalCapacity()
	 * @model
	 * @generated
	 */
	double getThermalCapacity();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.ThermalStorage#getThermalCapacity <em>Thermal Capacity</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Thermal Capacity</em>' attribute.
	 * @see #getThermalCapacity()
	 * @generated
	 */
	void setThermalCapacity(double value);

	/**
	 * Returns the value of the '<em><b>Supply Temperature</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Supply Temperature</em>' attribute.
	 * @see #setSupplyTemperature(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getThermalStorage_SupplyTemperature()
	 * @model
	 * @generated
	 */
	double getSupplyTemperature();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.ThermalStorage#getSupplyTemperature <em>Supply Temperature</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Supply Temperature</em>' attribute.
	 * @see #getSupplyTemperature()
	 * @generated
	 */
	void setSupplyTemperature(double value);

	/**
	 * Returns the value of the '<em><b>Return Temperature</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Return Temperature</em>' attribute.
	 * @see #setReturnTemperature(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getThermalStorage_ReturnTemperature()
	 * @model
	 * @generated
	 */
	double getReturnTemperature();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.ThermalStorage#getReturnTemperature <em>Return Temperature</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Return Temperature</em>' attribute.
	 * @see #getReturnTemperature()
	 * @generated
	 */
	void setReturnTemperature(double value);

} // ThermalStorage
