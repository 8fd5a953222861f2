/*
 * Shows modal error alerts with one OK button. The two-argument form appends "\nReason: " and the
 * exception's own message to the given text, then delegates to the one-argument form. For example,
 * "Load failed" with an exception message "x" displays "Load failed\nReason: x".
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class ErrorUtils {

    private ErrorUtils() {
        // prevent instantiation
    }

    public static void showError(String message, Exception e) {
        StringBuilder appendedMessageBuilder = new StringBuilder(message);
        appendedMessageBuilder.append("\nReason: ");
        appendedMessageBuilder.append(e.getMessage());
        Throwable exceptionPointer = e;
        while (exceptionPointer.getCause() != null) {
            exceptionPointer = exceptionPointer.getCause();
            // go to the last cause of the exception
        }
        showError(appendedMessageBuilder.toString());
    }

    public static void showError(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR, message, ButtonType.OK);
        // showAndWait blocks the caller until the user closes the alert.
        alert.showAndWait();
    }

}
