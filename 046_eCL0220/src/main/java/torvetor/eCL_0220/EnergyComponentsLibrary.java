package torvetor.eCL_0220;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Energy Components Library</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.EnergyComponentsLibrary#getEnergycomponent <em>Energycomponent</em>}</li>
 *   <li>{@link torvetor.eCL_0220.EnergyComponentsLibrary#getAuthor <em>Author</em>}</li>
 * </ul>
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getEnergyComponentsLibrary()
 * @model
 * @generated
 */
public interface EnergyComponentsLibrary extends EObject {
	/**
	 * Returns the value of the '<em><b>Energycomponent</b></em>' reference list.
	 * The list contents are of type {@link torvetor.eCL_0220.EnergyComponent}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Energycomponent</em>' reference list.
	 * @see torvetor.eCL_0220.ECL_0220Package#getEnergyComponentsLibrary_Energycomponent()
	 * @model
	 * @generated
	 */
	EList<EnergyComponent> getEnergycomponent();

	/**
	 * Returns the value of the '<em><b>Author</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Author</em>' attribute.
	 * @see #setAuthor(String)
	 * @see torvetor.eCL_0220.ECL_0220Package#getEnergyComponentsLibrary_Author()
	 * @model
	 * @generated
	 */
	String getAuthor();

	/**
	 * Sets the value of the '{@link torvetor.eCL_0220.EnergyComponentsLibrary#getAuthor <em>Author</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Author</em>' attribute.
	 * @see #getAuthor()
	 * @generated
	 */
	void setAuthor(String value);

} // EnergyComponentsLibrary
