/*
 * Unchecked exception that InselSimulationRunner throws when INSEL prints an error line.
 */
package de.pelvera.stuttgart.weldanor2.simulation.plugins.insel;

public class InselError extends RuntimeException {
	private static final long serialVersionUID = 7506105813339058231L;

	public InselError(String s) {
		super(s);
	}
}
