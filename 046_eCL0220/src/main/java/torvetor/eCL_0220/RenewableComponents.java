package torvetor.eCL_0220;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Renewable Components</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.RenewableComponents#getInstalledPower <em>Installed Power</em>}</li>
 * </ul>
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getRenewableComponents()
 * @model
 * @generated
 */
public interface RenewableComponents extends EnergyConversionComponent {
	/**
	 * Returns the value of the '<em><b>Installed Power</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Installed Power</em>' attribute.
	 * @see #setInstalledPower(double)
	 * @see torvetor.eCL_0220.ECL_0220Package#getRenewableComponents_InstalledPower()
	 * @model
	 * @generated
	 */
	double getInstalledPower();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.RenewableComponents#getInstalledPower <em>Installed Power</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Installed Power</em>' attribute.
	 * @see #getInstalledPower()
	 * @generated
	 */
	void setInstalledPower(double value);

} // RenewableComponents
