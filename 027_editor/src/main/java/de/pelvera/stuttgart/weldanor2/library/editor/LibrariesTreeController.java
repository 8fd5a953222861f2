package de.pelvera.stuttgart.weldanor2.library.editor;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldString;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.EditorUtils;
import de.pelvera.stuttgart.weldanor2.table.TableUtils;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * This controller is connected with the FXML for the tree on the left
 * side of the table. It provides a solution for a TreeView with three buttons
 * for the create, copy and delete operation.
 *
 * @param <U> Implementation of {@link ItemBuilding} shown in the tree.
 * @param <M> Implementation of {@link Memory} of the application.
 */
public abstract class LibrariesTreeController<U extends ItemBuilding<?, ?, M>, M extends Memory<U, ?, ?, ?>> extends MasterDetailController.TreeViewController<U, VBox, M> {

    @FXML
    protected Button removeButton;
    @FXML
    protected Button copyButton;
    @FXML
    protected Button addButton;
    @FXML
    protected TreeView<U> tree;

    protected final ObjectProperty<TreeItem<U>> observed = new SimpleObjectProperty<>();

    /**
     * This LibraryController uses the parts of the
     * {@link MasterDetailController} in order to be easily embedded there.
     *
     * @param mem Memory of the application.
     */
    public LibrariesTreeController(M mem) {
        super(mem);
    }

    /**
     * This initialization should not be triggered outside of the JavaFX engine.
     * It rather should get called just by JavaFX internally by the embedding of
     * the appropriate FXML.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The buttons are injected from TreePane.fxml before this runs.
        initButtons(addButton, removeButton, copyButton);
        // The root stays hidden, so the visible top-level entries are the root's children.
        tree.setShowRoot(false);
        tree.setEditable(false);
        tree.setCellFactory(view -> new ACell());
        // A cleared selection (null) is ignored, so observed keeps the last selected item.
        tree.getSelectionModel().selectedItemProperty().addListener((ob, ol, ne) -> {
            if (ne != null) {
                observed.set(ne);
            }
        });

        // The root must exist here, because MainGuiController passes getTable().getRoot() to the
        // memory right after loading this pane.
        tree.setRoot(new TreeItem<>());
        // Initially nothing is selected, so only adding is enabled.
        addButton.setDisable(false);
        removeButton.setDisable(true);
        copyButton.setDisable(true);
    }

    @Override
    protected TreeItem<U> newItem() {
        return null;
    }

    public ObjectProperty<TreeItem<U>> observedProperty() {
        return observed;
    }

    public TreeView<U> getTree() {
        return tree;
    }

    public abstract void addChild(TreeItem<U> parent);

    @Override
    public TreeView<U> getTable() {
        return tree;
    }

    @Override
    public void assignTo(Object target) {
        // Doesn't need assignments.
    }

    @Override
    public String fxmlString() {
        // The leading slash makes Class.getResource resolve from the classpath root. Otherwise it
        // would resolve relative to the package of the concrete subclass.
        return "/de/pelvera/stuttgart/weldanor2/library/editor/TreePane.fxml";
    }

    /**
     * Tree cell with an editable name field, a menu button for the item
     * actions and a warning icon.
     */
    private class ACell extends TreeCell<U> {

        private MenuItem deleteItem = new MenuItem("Remove");
        private MenuItem addChildItem = new MenuItem("Add subcategory");
        private MenuItem copyItem = new MenuItem("Copy");

        private TextField tf = new TextField();
        private MenuButton microButton = new MenuButton("");
        private ImageView iv = EditorUtils.warning();
        private HBox hb = new HBox(tf, microButton, iv);
        private PropertyEditorTextFieldString stf;

        /**
         * Built once per cell. Cells are reused for different items, so everything item-specific
         * is set in updateItem.
         */
        public ACell() {
            this.stf = new PropertyEditorTextFieldString(tf);
            setPadding(new Insets(0, 0, 0, 0));
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            // getTreeItem is evaluated at click time and refers to the item the cell shows at that
            // moment.
            deleteItem.setOnAction(e -> remove(getTreeItem()));
            copyItem.setOnAction((e) -> copy(getTreeItem()));
            addChildItem.setOnAction((e) -> addChild(getTreeItem()));

            hb.setAlignment(Pos.CENTER_LEFT);
            hb.setSpacing(5);

            microButton.setStyle("-fx-background-radius:20");
            microButton.setPadding(new Insets(0, -4, 0, 0));
            // The button stays invisible until the mouse enters the cell.
            microButton.setOpacity(0);

            // When the menu closes, the button fades back out.
            microButton.showingProperty().addListener((ob, ol, ne) -> {
                if (!ne) {
                    InterfaceUtils.transition(microButton.opacityProperty(), 1, 0, 101);
                }
            });

            // Fixes the button to 15 by 15.
            InterfaceUtils.bindDimensions(microButton, 15, 15);
        }

        @Override
        public void updateItem(U item, boolean empty) {
            // Cell requires the super call first so that its item and empty state are updated.
            super.updateItem(item, empty);

            if (!empty && item != null) {
                setGraphic(hb);
                // Relinked on every update so the text field edits the name of the item currently
                // shown.
                this.stf.linkTo(item.nameProperty());
                TableUtils.wrapListener(tf);

                /*
                Library items get their own style.
                 */
                setId(item.isLib() ? "libCell" : null);
                // The text field looks like plain text until hovered or focused.
                tf.setId("transparent");

                /*
                Protected items can't be edited and show no menu button.
                 */
                microButton.visibleProperty().bind(item.protectionProperty().not());
                // bind replaces any earlier binding, so a reused cell follows the new item's
                // protection only.
                tf.mouseTransparentProperty().bind(item.protectionProperty());

                // The handler is replaced on each update and captures the current item.
                setOnMouseEntered(e -> {
                    if (!item.isProtected()) {
                        tf.setId("visible");
                    }
                    InterfaceUtils.transition(microButton.opacityProperty(), 0, 1, 100);
                });
                setOnMouseExited(e -> {
                    // While the name is being edited, the field stays visible after the mouse
                    // leaves.
                    if (!tf.focusedProperty().get()) {
                        tf.setId("transparent");
                        // An open menu keeps the button visible.
                        if (!microButton.isShowing()) {
                            InterfaceUtils.transition(microButton.opacityProperty(), 1, 0, 101);
                        }
                    }
                });

                final ChangeListener<Boolean> listener = (ob, ol, ne) -> {
                    if (!ne) {
                        tf.setId("transparent");
                        InterfaceUtils.transition(microButton.opacityProperty(), 1, 0, 101);
                    }
                };
                focusedProperty().addListener(listener);
                tf.focusedProperty().addListener(listener);
                tf.setPadding(new Insets(0, 0, 0, 0));

                tf.disableProperty().bind(item.protectionProperty());

                // Clears to initial status.
                microButton.getItems().clear();
                // Puts all available options.
                microButton.getItems().addAll(addChildItem, copyItem, deleteItem);

                /*
                Locks all elements according to the protection.
                 */
                deleteItem.disableProperty().bind(item.protectionProperty());
                copyItem.disableProperty().bind(item.protectionProperty());
                // isVar is read once as a constant, so for leaf nodes the entry stays disabled
                // whatever the protection.
                addChildItem.disableProperty().bind(item.protectionProperty().or(new ReadOnlyBooleanWrapper(item.isVar())));

                // For example, a generic string "category" gives "Add category".
                addChildItem.setText("Add " + item.getGenericString());

                // Leaves keep only Copy and Remove.
                if (item.isVar()) {
                    /*
                Leaves can't have children.
                     */
                    microButton.getItems().remove(addChildItem);
                }

                // The warning icon shows while the element or its subtree is invalid.
                iv.visibleProperty().bind(item.validProperty().not());
                setTooltip(item.rapport.getTooltip());

            }/*
            Empty cells are cleared.
             */ else {
                // Empty cells drop the graphic, style and hover handlers so they do not react with
                // a former item.
                setGraphic(null);
                setId(null);
                setOnMouseEntered(null);
                setOnMouseExited(null);
                setContextMenu(null);
            }
        }

    }
}
