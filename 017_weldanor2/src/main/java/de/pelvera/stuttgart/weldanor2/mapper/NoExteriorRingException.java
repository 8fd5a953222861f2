/*
 * Checked exception that readPolygonGeometry in GeometryMapper throws when a gml polygon lacks an
 * exterior property. visit catches it, logs a warning and skips that polygon. The constructors
 * only pass their arguments on to Exception.
 */
package de.pelvera.stuttgart.weldanor2.mapper;

public class NoExteriorRingException extends Exception {

    private static final long serialVersionUID = 8041302796176911690L;

    public NoExteriorRingException() {
        super();
    }

    public NoExteriorRingException(String message, Throwable cause, boolean enableSuppression,
                                   boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public NoExteriorRingException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoExteriorRingException(String message) {
        super(message);
    }

    public NoExteriorRingException(Throwable cause) {
        super(cause);
    }
}
