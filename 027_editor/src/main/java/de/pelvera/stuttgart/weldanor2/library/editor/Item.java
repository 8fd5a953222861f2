package de.pelvera.stuttgart.weldanor2.library.editor;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;

/**
 * This is a data class like a struct. It provides the primery parts of any
 * element in a hirarchal structure. The TreeTable of right side consists of
 * them.
 *
 * These elements provide a simple {@link #rapport} with information about their
 * validation states.
 *
 * All elements include a {@link #protection}, whose value depends on the status
 * of parent in the hirarchal structure or can be set individually. If an
 * element is locked, then it can't be edited in the table.
 *
 * @param <M> - Memory of the application
 */
public abstract class Item<M extends Memory<?, ?, ?, ?>> {

    /**
     * Field initializers, including the report built from this, run before this body. Report
     * therefore receives an element whose subclass fields are not yet set.
     */
    public Item(M m) {
        this.memory = m;
    }

    /**
     * If the parent becomes protected. All his children will become protected
     * too.
     */
    protected final BooleanProperty protection = new SimpleBooleanProperty(false);

    /**
     * Returns a deep copy of the element and all of its children.
     *
     * @return - Deep copy of this element.
     */
    public abstract Item<M> copy();

    /**
     * Returns the name of the element.
     *
     * @return - Name of the element. Is to be displayed in the TreeTable.
     */
    public abstract String getName();

    /**
     * Sets the name of the element. Is invoked by the library as well as by
     * user from the TreeTable.
     *
     * @param value - New name of the element.
     */
    public abstract void setName(String value);

    /**
     * This helper listener starts a new validation of this element when an
     * observed value changes.
     */
    protected final ChangeListener<? super Object> validation = (ob, ol, ne) -> {
        // Any change on an observed value starts a complete new background validation of this
        // element.
        validate();
    };

    protected final M memory;

    /**
     * The most recently launched validation task. Only its result is applied.
     */
    private volatile Task<?> currentValidation;

    /**
     * Validates this element in the background and replaces the units of its
     * report with the result.
     */
    public final void validate() {
        /*
        A new task is about to be launched.
         */
        Task<List<Report.ReportUnit<?>>> task = new Task<List<Report.ReportUnit<?>>>() {
            @Override
            protected List<Report.ReportUnit<?>> call() throws Exception {
                // Runs on a background thread, so verify must not touch the scene graph. It must
                // return a list, not null, because the result is passed to addAll.
                return verify();
            }
        };
        // Recorded before the thread starts, so a later call to validate always supersedes this
        // task.
        currentValidation = task;
        /*
        Certain actions are to be taken up when the background validation is finished
         */
        task.setOnSucceeded(e -> {
            // Runs on the FX thread. Only the result of the latest call is applied. After validate
            // A and then B, A's result is dropped even if it arrives last.
            if (task != currentValidation) {
                return;
            }
            /*
            New values are to be inserted in the rapport.
             */
            rapport.getRapportUnitList().clear();
            List<Report.ReportUnit<?>> rapports = (List<Report.ReportUnit<?>>) e.getSource().getValue();
            rapport.getRapportUnitList().addAll(rapports);
        });
        // One new thread per call. If verify throws, onSucceeded does not run and the report keeps
        // its previous units.
        new Thread(task).start();
    }

    /**
     * Returns a list of reports, which are for that moment valid for the
     * elements of the tree. Methods validates itself only. When called, it
     * doesn't call the validation of the subtree, if there is any.
     *
     * @return - Filled list of report units.
     */
    protected List<Report.ReportUnit<?>> verify() {
        // By default the element itself contributes no report units.
        return new ArrayList<>();
    }

    /**
     * Shows whether the element was protected during its creation or not. It
     * depends on the properties of its possible parent.
     *
     * @return {@code True}, if the parent elements permit to edit this element.
     */
    public boolean isProtected() {
        // True means the element is protected and cannot be edited.
        return protection.get();
    }

    /**
     * Shows whether the element was protected during its creation or not. It
     * depends on the properties of its possible parent.
     *
     * @return {@code True}, if the parent elements permit to edit this element.
     */
    public BooleanProperty protectionProperty() {
        // For children this property is bound to the parent's, and setting a bound JavaFX property
        // throws.
        return protection;
    }

    /**
     * Returns whether the element and its whole subtree are valid.
     *
     * @return - {@code True} if and only if the element and its whole subtree
     * are valid.
     */
    public ReadOnlyBooleanProperty validProperty() {
        // Validity is whatever the report derives, not a separate flag.
        return rapport.validityProperty();
    }

    /**
     * Returns a report of this element, its validation state and his whole
     * subtree.
     *
     * @return - Current report of the element.
     * @see Report
     */
    public Report<M> getRapport() {
        return rapport;
    }

    /**
     * Stores the validation state of the element and all of its subtree. This
     * element used internal in the table by elements to control the presence of
     * a warning mark.
     *
     * @see Report
     */
    protected final Report<M> rapport = new Report<>(this);
}
