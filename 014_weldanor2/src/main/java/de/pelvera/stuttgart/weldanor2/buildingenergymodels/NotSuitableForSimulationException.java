/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package de.pelvera.stuttgart.weldanor2.buildingenergymodels;

public class NotSuitableForSimulationException extends Exception {
    private static final long serialVersionUID = -5609609010125335552L;

    public NotSuitableForSimulationException(String message) {
        super(message);
    }
}
