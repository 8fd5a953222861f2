/*
 * Checked exception declared by the building type strategies' determineBuildingType methods; its
 * constructors only pass message, cause and stack trace options through to Exception.
 */
package de.pelvera.stuttgart.weldanor2.physprocessing;

public class BuildingTypeDeterminationFailedException extends Exception {

	/**
	 * A fixed serialization version keeps serialized instances readable across recompiles.
	 */
	private static final long serialVersionUID = 6074292173604338707L;

	public BuildingTypeDeterminationFailedException() {
		super();
	}

	/**
	 * enableSuppression and writableStackTrace switch suppressed exceptions and stack trace
	 * capture on or off, as in Exception.
	 */
	public BuildingTypeDeterminationFailedException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public BuildingTypeDeterminationFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public BuildingTypeDeterminationFailedException(String message) {
		super(message);
	}

	public BuildingTypeDeterminationFailedException(Throwable cause) {
		super(cause);
	}

}
