package de.pelvera.stuttgart.weldanor2.library.editor;

import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;

/**
 * Allows to turn the protection off. Doesn't provide a strong
 * security by any means.
 *
 */
public class Locker {

    /**
     * Whether the protection is still active.
     */
    private boolean locked = true;

    /**
     * Bind a PasswordField to the root menu of the MenuBar. The field is to be
     * inserted there as graphic. The initial state is locked.
     *
     * @param rootMenuItem {@link MenuItem} to attach {@link PasswordField} to.
     * @param memory {@link Memory} of the application, which is to be
     * unlocked.
     * @param unlockPassword Password with which the protection is to be
     * turned off.
     */
    public Locker(MenuItem rootMenuItem, Memory<?, ?, ?, ?> memory, String unlockPassword) {
        // The field is shown as the menu item's graphic, not as a separate window.
        PasswordField tf = new PasswordField();
        // The prompt is fixed and does not follow unlockPassword.
        tf.setPromptText("Enter \"unlock\"");
        rootMenuItem.setGraphic(tf);
        tf.setOnAction((e) -> {
            // This is an exact, case-sensitive comparison.
            if (tf.getText().equals(unlockPassword)) {
                memory.unlock();
                // Nothing sets locked back to true, so an unlock lasts for the life of this
                // Locker.
                locked = false;
            }
            // Cleared after every attempt, right or wrong.
            tf.setText("");
        });
    }

    /**
     * Returns whether the protection is still active.
     *
     * @return - {@code True} if the application mode currently is locked.
     */
    public boolean isLocked() {
        return locked;
    }

}
