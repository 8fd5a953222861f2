package de.brideza.weldanor.viewer;

import javafx.scene.Node;
import javafx.scene.input.MouseButton;

/**
 * Listener that is notified on click events with the mouse button, the picked
 * node and face and the screen coordinates of the click. As the node here is
 * the node given by the JavaFX node retrieval the underlying object can be
 * gotten via the "user data" method from the JavaFX node object.
 * 
 */
public interface CameraClickListener {

    /**
     * screenX and screenY are screen coordinates, the kind ContextMenu.show takes for placing a
     * popup.
     */
    void mouseClicked(MouseButton button, Node node, int face, double screenX, double screenY);
}
