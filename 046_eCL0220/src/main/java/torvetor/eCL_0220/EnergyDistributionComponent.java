package torvetor.eCL_0220;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Energy Distribution Component</b></em>'. <!-- end-user-doc -->
 *
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getEnergyDistributionComponent()
 * @model
 * @generated
 */
public interface EnergyDistributionComponent extends EnergyComponent {
} // EnergyDistributionComponent
