/*
 * Base for a tab where the user picks one of several Displayable items from a combo box that the
 * subclass supplies. addGraphic fills the box and clears the empty flag that callers bind to.
 * refresh runs the subclass's drawing only when the selected item has content.
 */
package eu.weldanor.graphics;

import java.nio.file.Path;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.VBox;

public abstract class TabController<T extends Displayable> {

    protected BooleanProperty empty = new SimpleBooleanProperty(true);
    protected BooleanProperty visible = new SimpleBooleanProperty(false);
    protected BooleanProperty buildingAdded = new SimpleBooleanProperty(true);

    protected ComboBox<T> choiceComboBox;
    protected VBox mainVBox;

    // Propertys
    public BooleanProperty emptyProperty() {
        return empty;
    }

    public BooleanProperty visibleProperty() {
        return visible;
    }

    public BooleanProperty buildingAddedProperty() {
        return buildingAdded;
    }

    // Methoden
    public final void refresh() {
        if (choiceComboBox != null && choiceComboBox.getValue() != null && choiceComboBox.getValue().isEmpty() == false)
            run();
    }

    public abstract void run();
    
    public abstract void resetResults();

    /**
     * Each added item is selected in turn, so the last one ends up shown; empty becomes false even
     * when no items are passed.
     */
    public void addGraphic(T... graphic) {
        empty.set(false);
        for (T graph : graphic) {
            choiceComboBox.getItems().add(graph);
            choiceComboBox.getSelectionModel().select(graph);
        }
    }

    /**
     * Returns null while nothing is selected.
     */
    public final T current() {
        return choiceComboBox.getValue();
    }

    public boolean isEmpty() {
        return empty.get();
    }

    public abstract void exportPNG(Path exportPath);

}
