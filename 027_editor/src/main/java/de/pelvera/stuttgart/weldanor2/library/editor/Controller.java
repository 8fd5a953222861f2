package de.pelvera.stuttgart.weldanor2.library.editor;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.layout.Region;

/**
 * FXML Controller. Each controller allows to load a region (with the method
 * {@link #getOutput()}), and then can assign itself with
 * {@link #assignTo(Object)} and applies its changes.
 *
 * @param <T> - Type of the region which can load the FXML
 * @param <M> - Memory of the application
 */
public abstract class Controller<T extends Region, M extends Memory<?, ?, ?, ?>> implements Initializable {
    /**
     * The region which is to be loaded
     */
    private T output;

    /**
     * The memory of the application
     */
    protected final M memory;

    /**
     * Default constructor gets the memory
     *
     * @param mem - The application memory
     */
    public Controller(M mem) {
        // The memory is fixed for the controller's lifetime and shared with every pane that uses
        // the same memory.
        this.memory = mem;
    }

    /**
     * Allows to load the region on first call and return the region on the
     * following calls.
     *
     * @return - The default controlled output.
     */
    public T getOutput() {
        // Loads the FXML lazily. If loading fails, output stays null and is returned, and the next
        // call tries to load again.
        if (output == null) {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlString()));
                // Set before load() so that the @FXML fields of this instance get injected and its
                // initialize runs.
                loader.setController(this);
                output = loader.load();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return output;
    }

    /**
     * States the absolute path and name, in which the FXML file for the
     * controlled region resides.
     */
    public abstract String fxmlString();

    /**
     * Method passes data directly to the controlling area.
     *
     * @param target - The part of the layout.
     */
    public abstract void assignTo(Object target);

}
