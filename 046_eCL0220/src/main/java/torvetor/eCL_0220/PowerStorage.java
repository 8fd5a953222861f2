package torvetor.eCL_0220;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Power Storage</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.PowerStorage#getBatteryTechnology <em>Battery Technology</em>}</li>
 *   <li>{@link torvetor.eCL_0220.PowerStorage#getPowerCapacity <em>Power Capacity</em>}</li>
 * </ul>
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getPowerStorage()
 * @model
 * @generated
 */
public interface PowerStorage extends EnergyStorageComponent {
	/**
	 * Returns the value of the '<em><b>Battery Technology</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Battery Technology</em>' attribute.
	 * @see #setBatteryTechnology(String)
	 * @see torvetor.eCL_0220.ECL_0220Package#getPowerStorage_BatteryTechnology()
	 * @model
	 * @generated
	 */
	String getBatteryTechnology();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.PowerStorage#getBatteryTechnology <em>Battery Technology</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Battery Technology</em>' attribute.
	 * @see #getBatteryTechnology()
	 * @generated
	 */
	void setBatteryTechnology(String value);

	/**
	 * Returns the value of the '<em><b>Power Capacity</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Power Capacity</em>' attribute.
	 * @see #setPowerCapacity(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getPowerStorage_PowerCapacity()
	 * @model
	 * @generated
	 */
	double getPowerCapacity();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.PowerStorage#getPowerCapacity <em>Power Capacity</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Power Capacity</em>' attribute.
	 * @see #getPowerCapacity()
	 * @generated
	 */
	void setPowerCapacity(double value);

} // PowerStorage
