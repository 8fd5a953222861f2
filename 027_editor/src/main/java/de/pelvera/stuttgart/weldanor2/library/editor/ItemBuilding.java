package de.pelvera.stuttgart.weldanor2.library.editor;

import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;

import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Elements with the possibility to store the children represent the nodes of
 * the hierarchal structure in the table at right.
 *
 * @param <T> - Type of the children list.
 * @param <U> - Type of the parent.
 * @param <M> - Memory of the application.
 */
public abstract class ItemBuilding<T extends ItemBuilding<?, ?, M>, U extends ItemBuilding<?, ?, M>, M extends Memory<?, ?, ?, ?>> extends Item<M> implements ActionStack.Linkable {

    /**
     * Constructs the element with the parent element
     *
     * @param par - Parent of the element. Can be {@code null}.
     * @param m - Memory of the application.
     */
    public ItemBuilding(U par, M m) {
        super(m);
        this.parent = par;
        // Only a parentless element keeps its own settable protection. Every child follows its
        // parent.
        if (par != null) {
            // This is a one-way binding, so it chains: locking the root locks child and grandchild
            // alike.
            protection.bind(par.protectionProperty());
        }
    }

    /**
     * The possible parent of the element. Can be {@code null}.
     */
    protected final U parent;

    /**
     * The list of possible children. May be empty.
     */
    protected final ObservableList<T> children = FXCollections.observableArrayList();

    /**
     * Not set in this class, and getLevel is left to subclasses.
     */
    protected int level;

    /**
     * Returns a list with the observables children.
     *
     * @return - List of children of the element.
     */
    public abstract ObservableList<T> getChildren();

    /**
     * Returns the parent of the element.
     *
     * @return - Corresponding element if exists. Otherwise returns
     * {@code null}.
     */
    public U getParent() {
        // Null for the top element of a hierarchy.
        return parent;
    }

    /**
     * Gets the level of the element in hierarchy.
     *
     * @return - Level of the element.
     */
    public abstract int getLevel();

    /**
     * When an element starts to exist or to be altered, it invokes this method
     * to all of its parents. This allows to the parents to update several
     * automatically generated fields of the children.
     */
    public abstract void inheritAllFields();

    /**
     * Returns a general name describing the class of the element.
     *
     * @return - A Name of the element class.
     */
    public abstract String getGenericString();

    /**
     * Returns {@code true} if and only if this property of the element is
     * {@code true}.
     *
     * @return - {@code True} if this element represents a library node.
     */
    public abstract boolean isLib();

    /**
     * Returns {@code true} if and only if this property of the element is
     * {@code true}.
     *
     * @return - {@code True} if this element represents a leaf node.
     */
    public abstract boolean isVar();

    public abstract StringProperty nameProperty();

    /**
     * Builds a new child of the children's type T.
     */
    public abstract T createChild();
}
