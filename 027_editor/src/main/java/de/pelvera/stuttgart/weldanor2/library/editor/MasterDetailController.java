package de.pelvera.stuttgart.weldanor2.library.editor;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Region;

/**
 * A controller of a list of elements (the master) with three buttons that add, remove and copy an element; the
 * selected element is shown in detail.
 *
 * @param <T> the elements of the list
 * @param <R> the region loaded from the FXML
 * @param <M> the memory of the application
 */
public abstract class MasterDetailController<T, R extends Region, M extends Memory<?, ?, ?, ?>> extends Controller<R, M> {

    protected Button add;
    protected Button remove;
    protected Button copy;

    public MasterDetailController(M mem) {
        super(mem);
    }

    /** Wires the three buttons to add a new element, and to remove or copy the selected one. */
    protected void initButtons(Button addButton, Button removeButton, Button copyButton) {
        add = addButton;
        remove = removeButton;
        copy = copyButton;
        add.setOnAction(e -> addNewItem());
        remove.setOnAction(e -> remove(selected()));
        copy.setOnAction(e -> copy(selected()));
    }

    protected abstract T selected();

    protected abstract void addNewItem();

    protected abstract T newItem();

    protected abstract void remove(T t);

    protected abstract void copy(T t);

    /**
     * A table of the elements of an observed object; a new element is added to the table's items.
     *
     * @param <O> the observed object
     */
    public abstract static class TableViewController<T, R extends Region, O, M extends Memory<?, ?, ?, ?>>
            extends MasterDetailController<T, R, M> {

        protected final ObjectProperty<O> observed = new SimpleObjectProperty<>();

        public TableViewController(M mem) {
            super(mem);
            observed.addListener((ob, ol, ne) -> {
                if (ne != null) {
                    update(ne);
                }
            });
        }

        @Override
        public void initialize(URL location, ResourceBundle resources) {
            initialize();
        }

        public abstract void initialize();

        protected abstract void update(O observed);

        protected abstract TableView<T> getTable();

        @Override
        protected T selected() {
            return getTable().getSelectionModel().getSelectedItem();
        }

        @Override
        protected void addNewItem() {
            getTable().getItems().add(newItem());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void assignTo(Object target) {
            observed.set((O) target);
        }
    }

    /** A tree of the elements. */
    public abstract static class TreeViewController<T, R extends Region, M extends Memory<?, ?, ?, ?>>
            extends MasterDetailController<TreeItem<T>, R, M> {

        public TreeViewController(M mem) {
            super(mem);
        }

        public abstract TreeView<T> getTable();

        @Override
        protected TreeItem<T> selected() {
            return getTable().getSelectionModel().getSelectedItem();
        }
    }

    /** A tree table of the elements. */
    public abstract static class TreeTableViewController<T, R extends Region, M extends Memory<?, ?, ?, ?>>
            extends MasterDetailController<TreeItem<T>, R, M> {

        public TreeTableViewController(M mem) {
            super(mem);
        }

        protected abstract TreeTableView<T> getTable();

        @Override
        protected TreeItem<T> selected() {
            return getTable().getSelectionModel().getSelectedItem();
        }
    }
}
