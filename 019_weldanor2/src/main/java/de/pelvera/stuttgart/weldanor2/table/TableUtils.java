package de.pelvera.stuttgart.weldanor2.table;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

/**
 * A utility for tables.
 */
public class TableUtils {
    /**
     * Registers a listener that resizes the given TextField to its text whenever the text changes.
     *
     * @param tf the Textfield that gets initialized for this listener
     */
    public static void wrapListener(TextField tf) {
        tf.textProperty().addListener((observable, oldValue, newValue) -> {
            wrapText(tf);
        });

        // Sizes the field once for its current text, since the listener fires only on later
        // changes.
        wrapText(tf);
    }

    /**
     * Resizes the given TextField to fit its text.
     *
     * @param tf TextField that gets its width adjusted
     */
    public static void wrapText(TextField tf) {
        // Deferred to the FX thread, so text, font and padding are read when the task runs, not
        // when scheduled.
        Platform.runLater(() -> {
            Text text = new Text(tf.getText());
            text.setFont(tf.getFont());

            // Empty text gets a fixed width of 100 with no upper limit.
            if (tf.getText().equals("")) {
                tf.setMaxWidth(Double.MAX_VALUE);
                tf.setPrefWidth(100);
                tf.setMinWidth(100);
            } else {
                // Text width plus horizontal padding plus 5. For example, 40 wide text with zero
                // side padding gives 45.
                double w = text.getLayoutBounds().getWidth() + tf.getPadding().getLeft() + tf.getPadding().getRight() + 5d;
                tf.setMaxWidth(w);
                tf.setPrefWidth(w);
                tf.setMinWidth(w);
            }

            tf.positionCaret(tf.getCaretPosition());
        });
    }
}
