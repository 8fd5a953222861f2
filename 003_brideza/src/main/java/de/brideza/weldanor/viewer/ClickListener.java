package de.brideza.weldanor.viewer;

import javafx.scene.input.MouseButton;

/**
 * Listener that is notified on click events with the mouse button, the
 * clicked target and the coordinates of the click.
 * 
 */
public interface ClickListener {

    /**
     * target is untyped, so receivers must check its type before casting.
     */
    void clicked(MouseButton button, Object target, double mouseX, double mouseY);
}
