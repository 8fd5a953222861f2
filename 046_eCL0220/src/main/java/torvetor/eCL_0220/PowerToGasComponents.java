package torvetor.eCL_0220;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Power To Gas Components</b></em>'. <!-- end-user-doc -->
 *
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getPowerToGasComponents()
 * @model
 * @generated
 */
public interface PowerToGasComponents extends EnergyConversionComponent {
} // PowerToGasComponents
