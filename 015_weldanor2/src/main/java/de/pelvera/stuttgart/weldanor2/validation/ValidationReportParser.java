/*
 * Holds one static operation that takes a model and a report file; the private constructor
 * prevents instances.
 */
package de.pelvera.stuttgart.weldanor2.validation;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;

import java.io.File;

public class ValidationReportParser {
    private ValidationReportParser() {
    }

    public static void applyValidationResult(WeldaNorModel model, File f) {
        throw new UnsupportedOperationException();
    }
}
