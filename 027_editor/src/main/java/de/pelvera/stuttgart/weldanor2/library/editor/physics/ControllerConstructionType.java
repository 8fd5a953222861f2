/*
 * Runs a JavaFX tab for editing construction types kept in the shared physics memory. A tree
 * groups construction types under one node per category, and a table shows the layers of the
 * selected type. Selecting a tree node sets the add, remove and copy states and updates
 * observedCT, whose listener rebinds the name field, layer table, U-value label and
 * protection-dependent controls to that type. link keeps the tree in step with
 * memory.constructionTypes and selects newly added nodes. Layers are created by dropping a
 * material onto the table or onto drop zones inside each layer cell, and a cell context menu can
 * derive a thickness from a target U-value.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldString;
import de.pelvera.stuttgart.weldanor2.library.editor.MasterDetailController;
import de.pelvera.stuttgart.weldanor2.table.TableCellEditTextField;
import de.pelvera.stuttgart.weldanor2.table.TreeTableCellEditString;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the construction type tab
 */
public class ControllerConstructionType extends MasterDetailController.TreeTableViewController<ControllerConstructionType.ConstructionItem, VBox, MemoryPhysics> {
    /**
     * Used only by getRowAnd to report row lookups that failed.
     */
    private static final Logger logger = LoggerFactory.getLogger(ControllerConstructionType.class);

    /**
     * Common value type for tree nodes: category enum values and ItemConstructionType are both
     * stored as ConstructionItem, and getANameProperty supplies both the displayed text and the
     * sort key for tree children.
     */
    public interface ConstructionItem {
        StringProperty getANameProperty();
    }

    @FXML
    private TextField tf1;

    @FXML
    private TreeTableView<ConstructionItem> ctTree;

    @FXML
    private TreeTableColumn<ConstructionItem, String> treeColumn;

    @FXML
    private TableView<ItemConstructionType.ItemLayer> layersTable;

    @FXML
    private TableColumn<ItemConstructionType.ItemLayer, String> materialColumn;

    @FXML
    private TableColumn<ItemConstructionType.ItemLayer, Number> thicknessColumn;

    @FXML
    private Label uValueLabel;

    @FXML
    private Button addCButton;
    @FXML
    private Button removeCButton;
    @FXML
    private Button copyCButton;

    @FXML
    private Button removeLayerButton;
    @FXML
    private Button copyLayerButton;


    /**
     * Holds one tree node per category value, filled in initialize before link runs; link looks up
     * the parent node of every added construction type here.
     */
    private Map<ItemConstructionType.ConstructionCategoryType, TreeItem<ConstructionItem>> categoriesMap = new HashMap<>();

    private PropertyEditorTextFieldString dtf1;

    /**
     * Currently edited construction type; it changes only when a construction-type node is
     * selected, so selecting a category or clearing the selection keeps the previous type. The
     * layer cells call methods on it directly, so they expect a type to have been selected.
     */
    private ObjectProperty<ItemConstructionType> observedCT = new SimpleObjectProperty<>();

    public ControllerConstructionType(MemoryPhysics m) {
        super(m);
    }

    public void initialize(URL location, ResourceBundle resources) {

        initButtons(addCButton, removeCButton, copyCButton);

        // All three buttons start disabled until a tree node is selected.
        addCButton.setDisable(true);
        removeCButton.setDisable(true);
        copyCButton.setDisable(true);


        Label placeHolder = new Label("Drag a material and drop it here to add layers");
        placeHolder.setWrapText(true);
        placeHolder.setAlignment(Pos.CENTER);
        placeHolder.setContentDisplay(ContentDisplay.CENTER);
        layersTable.setPlaceholder(placeHolder);

        MainGuiControllerPhysics.COMMENTS.assignComment(layersTable, CommentPhysics.CommentsIds.HELP_LAYERS);

        materialColumn.setEditable(true);
        thicknessColumn.setEditable(true);
        ctTree.setEditable(true);

        // Cells are backed by the layer's own properties, so edits in a cell write straight into
        // the layer.
        materialColumn.setCellValueFactory(d -> d.getValue().nameProperty());
        thicknessColumn.setCellValueFactory(d -> d.getValue().thicknessProperty());

        materialColumn.setCellFactory(c -> new LayerCellName());
        thicknessColumn.setCellFactory(c -> new LayerCellThickness());

        // An invisible root holds the category nodes, which makes the categories the top-level
        // rows.
        ctTree.setRoot(new TreeItem<>());

        ctTree.setShowRoot(false);

        treeColumn.setCellFactory(d -> new ConstructionTypeTTC());

        // The first getValue yields the TreeItem and the second its ConstructionItem, so category
        // rows and type rows both show a name.
        treeColumn.setCellValueFactory(d -> d.getValue().getValue().getANameProperty());

        treeColumn.setEditable(true);
        ctTree.setEditable(true);

        // One node per category value, added in enum declaration order.
        for (ItemConstructionType.ConstructionCategoryType type : ItemConstructionType.ConstructionCategoryType.values()) {
            TreeItem<ConstructionItem> item = new TreeItem<>(type);
            ctTree.getRoot().getChildren().add(item);
            categoriesMap.put(type, item);
        }

        dtf1 = new PropertyEditorTextFieldString(tf1);

        ReadOnlyObjectProperty<TreeItem<ConstructionItem>> selected = ctTree.getSelectionModel().selectedItemProperty();

        // Uses bind instead of set because these properties may still be bound from an earlier
        // selection, and setting a bound property throws; bind replaces the old binding. No
        // selection disables all three, a category allows only add, and a construction type allows
        // add and copy, allows remove only while unprotected, and becomes the observed type.
        selected.addListener((ObservableValue<? extends TreeItem<ConstructionItem>> b, TreeItem<ConstructionItem> l, TreeItem<ConstructionItem> n) -> {
            if (n == null) {
                add.disableProperty().bind(new ReadOnlyBooleanWrapper(true));
                // remove and copy follow add's disabled state, so with no selection all three are
                // disabled together.
                remove.disableProperty().bind(add.disableProperty());
                copy.disableProperty().bind(add.disableProperty());
            } else {
                add.disableProperty().bind(new ReadOnlyBooleanWrapper(false));
                if (n.getValue() instanceof ItemConstructionType) {
                    // for remove button
                    ItemConstructionType castN = (ItemConstructionType) n.getValue();
                    remove.disableProperty().bind(castN.protectionProperty());
                    copy.disableProperty().bind(new ReadOnlyBooleanWrapper(false));


                    observedCT.set(castN);
                } else {
                    remove.disableProperty().bind(new ReadOnlyBooleanWrapper(true));
                    copy.disableProperty().bind(new ReadOnlyBooleanWrapper(true));
                }
            }
        });


        // Fires only when the value changes, so reselecting the same type does not call update
        // again.
        observedCT.addListener((ObservableValue<? extends ItemConstructionType> ob, ItemConstructionType ol, ItemConstructionType ne) -> {
            update(ne);
        });


        // Must run after categoriesMap is filled, because the list listener looks up parent nodes
        // there.
        link(memory.constructionTypes);

        // Accepts the drag and highlights the table with a shadow only when an unprotected type is
        // selected; the drag-exited handler removes the shadow.
        layersTable.setOnDragOver(e -> {
            if (observedCT.get() != null && !observedCT.get().isProtected()) {
                e.acceptTransferModes(TransferMode.ANY);

                DropShadow dropShadow = new DropShadow();
                dropShadow.setRadius(5.0);
                dropShadow.setColor(Color.color(0.4, 0.5, 0.5));

                layersTable.setEffect(dropShadow);
            }
        });
        layersTable.setOnDragExited(e -> {
            layersTable.setEffect(null);
            e.consume();
        });
        // Drops onto the table itself add a layer only when the type has no layers yet; once rows
        // exist, drops go through the cells' drop zones. The drop is reported complete even when
        // nothing was added.
        layersTable.setOnDragDropped(e -> {
            if (observedCT.get() != null && !observedCT.get().isProtected() && observedCT.get().getLayers().isEmpty())
                getMatAnd(mat -> layersTable.getItems().add(new ItemConstructionType.ItemLayer(mat, memory)), e.getDragboard());
            e.setDropCompleted(true);
        });

        // With no selection this removes null, which matches no layer and leaves the list
        // unchanged.
        removeLayerButton.setOnAction(e -> layersTable.getItems().remove(layersTable.getSelectionModel().getSelectedItem()));
        // The copy is inserted directly after the selected layer; for example, copying the layer
        // at index 1 puts the copy at index 2.
        copyLayerButton.setOnAction(e -> Optional.ofNullable(layersTable.getSelectionModel().getSelectedItem()).ifPresent(l -> layersTable.getItems().add(layersTable.getItems().indexOf(l) + 1, l.copy())));

        // The selected type's layer list is the same list the table shows after update, so
        // removing from it also removes the row.
        layersTable.setOnKeyPressed(e -> {
            if (!observedCT.get().isProtected()) {
                if (e.getCode() == KeyCode.DELETE) {
                    Optional.ofNullable(layersTable.getSelectionModel().getSelectedItem()).ifPresent(l -> observedCT.get().getLayers().remove(l));
                }
            }
        });

    }


    /**
     * Rebinds every dependent control to ne; because bind replaces any earlier binding, the
     * controls stop following the previously selected type. ne must not be null.
     */
    private void update(ItemConstructionType ne) {
        dtf1.linkTo(ne.nameProperty());

        layersTable.setItems(ne.getLayers());

        // The U-value is shown with two decimals, so 0.2345 appears as "0.23".
        uValueLabel.textProperty().bind(ne.uValueProperty().asString("%.2f"));

        layersTable.editableProperty().bind(ne.protectionProperty().not());

        // A protected type disables the layer table, name field and layer buttons, and makes the
        // tree read-only.
        layersTable.disableProperty().bind(ne.protectionProperty());
        ctTree.editableProperty().bind(ne.protectionProperty().not());
        tf1.disableProperty().bind(ne.protectionProperty());
        removeLayerButton.disableProperty().bind(ne.protectionProperty());
        copyLayerButton.disableProperty().bind(ne.protectionProperty());
    }

    @Override
    protected TreeTableView<ConstructionItem> getTable() {
        return ctTree;
    }

    @Override
    protected TreeItem<ConstructionItem> newItem() {
        // Returns no node; tree nodes for construction types are created in link when the memory
        // list changes.
        return null;
    }

    /**
     * Requires a selected node: the new type goes into the selected category, or into the category
     * of the selected type. Adding it to memory lets link append its tree node, and that node's
     * listener selects it and focuses the name field.
     */
    @Override
    protected void addNewItem() {

        ConstructionItem item = ctTree.getSelectionModel().getSelectedItem().getValue();

        ItemConstructionType.ConstructionCategoryType type = item instanceof ItemConstructionType.ConstructionCategoryType ? (ItemConstructionType.ConstructionCategoryType) item : ((ItemConstructionType) item).getConstructionCategory();

        ItemConstructionType newCt = new ItemConstructionType(type, memory);

        memory.constructionTypes.add((newCt));
        // Sorts by name with case-sensitive compareTo, so "Wall" sorts before "floor". The
        // reordering reaches link as a permutation, which re-sorts every category's children.
        memory.constructionTypes.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));

        ctTree.getSelectionModel().getSelectedItem().setExpanded(true);
    }

    /**
     * Removing from the memory list makes link drop the matching tree node. When no types remain,
     * nothing is left to bind to, so the name field and table are unbound and disabled directly.
     */
    @Override
    protected void remove(TreeItem<ConstructionItem> t) {
        memory.constructionTypes.remove(t.getValue());

        if (memory.constructionTypes.isEmpty()) {
            layersTable.disableProperty().unbind();
            layersTable.disableProperty().set(true);
            tf1.disableProperty().unbind();
            tf1.disableProperty().set(true);
        }
    }

    @Override
    protected void copy(TreeItem<ConstructionItem> t) {
        // Reached only for construction-type nodes, because copy is disabled while a category is
        // selected.
        ItemConstructionType ct = (ItemConstructionType) t.getValue();

        ItemConstructionType clone = ct.copy();

        memory.constructionTypes.add(clone);
        memory.constructionTypes.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));
        ctTree.getSelectionModel().getSelectedItem().setExpanded(true);
    }

    @Override
    public String fxmlString() {
        // Names the FXML layout that supplies the @FXML fields above.
        return "TabConstructionType.fxml";
    }

    @Override
    public void assignTo(Object ne) {
    }

    /**
     * Installs two listeners. The list listener mirrors memory changes into the tree: a
     * permutation re-sorts all category children by name, updates are ignored, and add or remove
     * changes append nodes for added types and delete nodes whose values were removed. The
     * per-category child listener selects the newest node so it can be named at once.
     */
    public void link(ObservableList<ItemConstructionType> temptcts) {
        temptcts.addListener((ListChangeListener.Change<? extends ItemConstructionType> c) -> {
            while (c.next()) {
                if (c.wasPermutated()) {
                    categoriesMap.values().forEach(it -> it.getChildren().sort((o1, o2) -> o1.getValue().getANameProperty().get().compareTo(o2.getValue().getANameProperty().get())));
                } else if (c.wasUpdated()) {

                } else {
                    // Each added type is appended under its category node; every category value is
                    // in categoriesMap, so the lookup finds a parent.
                    c.getAddedSubList().forEach(ct -> categoriesMap.get(ct.getConstructionCategory()).getChildren().add(new TreeItem<>(ct)));

                    Map<TreeItem<ConstructionItem>, List<TreeItem<ConstructionItem>>> toBeRemoved = new HashMap<>();

                    // Matching nodes are collected for every category first and removed
                    // afterwards, so no children list is changed while its stream is running.
                    categoriesMap.values().forEach(e -> toBeRemoved.put(e, e.getChildren().stream().filter(it -> c.getRemoved().contains(it.getValue())).collect(Collectors.toList())));

                    toBeRemoved.entrySet().forEach(e -> e.getKey().getChildren().removeAll(e.getValue()));
                }
            }
        });


        // When several nodes arrive in one change, only the last is selected. Selecting it updates
        // observedCT, which relinks tf1, and the name field then gets focus with its text selected
        // for immediate renaming.
        categoriesMap.values().forEach(it -> it.getChildren().addListener((ListChangeListener.Change<? extends TreeItem<ConstructionItem>> c) -> {
            while (c.next()) {
                if (c.wasAdded()) {
                    TreeItem<ConstructionItem> lastAdded = c.getAddedSubList().get(c.getAddedSubList().size() - 1);

                    lastAdded.getParent().setExpanded(true);

                    treeColumn.getTreeTableView().getSelectionModel().select(lastAdded);

                    tf1.requestFocus();
                    tf1.selectAll();
                }
            }
        }));

    }


    /**
     * Reads the dragged material's name and category from the drag board, then looks up that
     * category's materials by name. The consumer runs only if a match exists; with duplicate names
     * findAny may return any of them.
     */
    private void getMatAnd(Consumer<ItemConstructionType.ItemMaterial> consumer, Dragboard db) {
        Pair<String, ItemConstructionType.MaterialCategoryType> content = (Pair<String, ItemConstructionType.MaterialCategoryType>) db.getContent(MaterialCell.KEY_MAT);

        Optional<ItemConstructionType.ItemMaterial> material = memory.materialCategories.get(content.getValue()).getMaterials().stream().filter(mat -> mat.nameProperty().get().equals(content.getKey())).findAny();

        material.ifPresent(consumer);
    }


    /**
     * Tree cell whose text field is always disabled on category rows and disabled while protected
     * on type rows.
     */
    private class ConstructionTypeTTC extends TreeTableCellEditString<ConstructionItem> {

        @Override
        public void update(String s) {
            super.update(s);

            if (getTableRow().getTreeItem() != null) {
                ConstructionItem item = getTableRow().getTreeItem().getValue();

                tf.setId("parameterTF");

                if (item instanceof ItemConstructionType.ConstructionCategoryType) {
                    // A reused cell may still have its field bound to a type's protection, and
                    // setDisable on a bound property throws, so the binding is removed first.
                    tf.disableProperty().unbind();

                    tf.setDisable(true);
                } else {

                    tf.disableProperty().bind(((ItemConstructionType) item).protectionProperty());
                }
            }
        }
    }

    /**
     * Base cell for both layer columns. Its graphic is a stack of the text field under three
     * invisible drop-zone rectangles: a top zone that inserts a new layer before the row, a middle
     * zone that replaces the row's material, and a bottom zone that inserts a new layer after it.
     * It also carries the U-value context menu.
     */
    private abstract class LayerCell<T> extends TableCellEditTextField<T, ItemConstructionType.ItemLayer> {

        private VBox zones = new VBox();

        protected StackPane stackPane = new StackPane();

        /**
         * Row ids set by styles: over the top zone the previous row gets D and this row gets U,
         * marking the boundary between them; over the bottom zone this row gets D and the next row
         * gets U; over the middle zone this row gets C.
         */
        public static final String D = "borderDown";
        public static final String U = "borderUp";
        public static final String C = "center";


        private final MenuItem menuItem = new MenuItem("");

        private final ContextMenu menu = new ContextMenu(menuItem);

        private final TextField uvalueTF = new TextField();

        private final HBox hb = new HBox(new Label("Calculate thickness from U-value : "), uvalueTF, new Label("W/K.m²"));

        private final Rectangle z1 = new Rectangle(), z2 = new Rectangle(), z3 = new Rectangle();

        /**
         * Tracks whether the observed type is unprotected; the context menu is attached only while
         * this is true.
         */
        private final BooleanProperty allowEdit = new SimpleBooleanProperty();

        public LayerCell(TextFormatter<T> formatter) {
            super(formatter);

            initDragAndDrop();

            TextFormatter<Double> doubleFormatter = TextFormatters.doubleFormatter(3);
            uvalueTF.setTextFormatter(doubleFormatter);

            hb.setAlignment(Pos.CENTER_LEFT);
            hb.setSpacing(5);
            InterfaceUtils.bindDimensions(uvalueTF, 50, 20);
            menuItem.setGraphic(hb);

            // Each time the menu opens, the field is pre-filled with the type's current U-value.
            menu.setOnShowing(e -> doubleFormatter.setValue(observedCT.get().uValueProperty().get()));

            // Pressing Enter computes the thickness this row's material needs to reach the typed
            // U-value and stores it in this row's layer.
            uvalueTF.setOnAction(e -> {

                ItemConstructionType.ItemMaterial mat = getRowItem().get().materialProperty().get();
                double goalUValue = doubleFormatter.getValue();

                double thickness = observedCT.get().calculateThicknessForUValue(goalUValue, mat);
                getRowItem().ifPresent(l -> l.thicknessProperty().set(thickness));
            });

            // The binding yields the menu or null, and the cell's own context menu mirrors the
            // text field's.
            tf.contextMenuProperty().bind(Bindings.createObjectBinding(() -> allowEdit.get() ? menu : null, allowEdit));
            contextMenuProperty().bind(tf.contextMenuProperty());
        }

        private void zones(Consumer<Rectangle> consumer) {
            for (Rectangle z : new Rectangle[]{z1, z2, z3}) consumer.accept(z);
        }

        private void initDragAndDrop() {
            stackPane.getChildren().addAll(tf, zones);

            zones(z -> z.widthProperty().bind(widthProperty()));

            zones(z -> z.setOnDragExited(e -> styles(null, null, null)));

            // The zones stack from top to bottom to 4 + 16 + 4 = 24 px, leaving narrow edge strips
            // for inserting and a larger middle area for replacing.
            z1.heightProperty().set(4);
            z2.heightProperty().set(16);
            z3.heightProperty().set(4);

            // Zero opacity hides the zones while they can still receive drag events once made
            // mouse-responsive.
            zones.setOpacity(0);

            z1.setOnDragOver(e -> styles(D, U, null));
            z2.setOnDragOver(e -> styles(null, C, null));
            z3.setOnDragOver(e -> styles(null, D, U));

            // Inserting at this cell's index pushes the current row down; for a cell at index 2
            // the new layer takes index 2, while the bottom zone below puts it at index 3.
            z1.setOnDragDropped(e -> {
                getMatAnd(mat -> getTableView().getItems().add(getIndex(), new ItemConstructionType.ItemLayer(mat, memory)), e.getDragboard());
                getTableRow().setId(null);
                styles(null, null, null);
                e.setDropCompleted(true);
            });
            z3.setOnDragDropped(e -> {
                getMatAnd(mat -> getTableView().getItems().add(getIndex() + 1, new ItemConstructionType.ItemLayer(mat, memory)), e.getDragboard());
                styles(null, null, null);
                e.setDropCompleted(true);
            });
            z2.setOnDragDropped(e -> {
                // Replaces only the material of the existing layer and leaves the row count
                // unchanged.
                ItemConstructionType.ItemLayer layer = (ItemConstructionType.ItemLayer) getTableRow().getItem();
                getMatAnd(mat -> layer.materialProperty().set(mat), e.getDragboard());
                styles(null, null, null);
                e.setDropCompleted(true);
            });

            // STYLE

            zones.getChildren().addAll(z1, z2, z3);
            zones.setAlignment(Pos.CENTER_LEFT);
            stackPane.setAlignment(Pos.CENTER_LEFT);

            stackPane.setPadding(new Insets(-4, 0, -4, 0));

            // Zones ignore the mouse by default so clicks reach the text field; initDrags enables
            // them only while a drag is over the cell.
            zones.setMouseTransparent(true);


        }

        /**
         * Cells are reused, so drag handlers and allowEdit are reset for the current observed type
         * each time the item changes.
         */
        @Override
        public void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);

            initDrags(empty);

            allowEdit.bind(observedCT.get().protectionProperty().not());
        }

        /**
         * Shows the formatted value in the stacked graphic and clears any drop styling left on the
         * row.
         */
        protected void update(T item) {
            tf.setText(formatter.getValueConverter().toString(item));
            setGraphic(stackPane);
            getTableRow().setId(null);
        }

        /**
         * Protected types get no drag handlers at all. Empty cells append the dropped material as
         * a new last layer. Filled cells make their zones responsive during a drag and leave the
         * drop to them, so the cell's own drop handler is cleared.
         */
        private void initDrags(boolean empty) {
            if (observedCT.get().isProtected()) {
                setOnDragOver(null);
                setOnDragExited(null);
                setOnDragDropped(null);
            } else if (empty) {
                setOnDragDropped(e -> {
                    if (observedCT.get() != null && !observedCT.get().isProtected())
                        getMatAnd(mat -> layersTable.getItems().add(new ItemConstructionType.ItemLayer(mat, memory)), e.getDragboard());

                    e.setDropCompleted(true);
                });
            } else {
                setOnDragOver(e -> {
                    if (observedCT.get() != null && !observedCT.get().isProtected())
                        zones.setMouseTransparent(false);
                });
                setOnDragExited(e -> zones.setMouseTransparent(true));
                setOnDragDropped(null);
            }
        }

        /**
         * Row lookup uses a CSS lookup for TableRow nodes; an index out of range, such as -1 above
         * the first row, throws and is only logged, so styles at the table edges touches only the
         * rows that exist.
         */
        private void getRowAnd(int index, Consumer<TableRow<ItemConstructionType.ItemLayer>> consumer) {
            try {
                List<TableRow<ItemConstructionType.ItemLayer>> list = new ArrayList<>((Set) getTableView().lookupAll("TableRow"));
                consumer.accept(list.get(index));
            } catch (Exception exc) {
                logger.warn("Could not access TableRow at index {}", index, exc);
            }
        }

        /**
         * Passing null clears the id on that row, which is how every drop and drag exit removes
         * the highlight.
         */
        protected void styles(String upId, String id, String downId) {
            getRowAnd(getIndex() - 1, r -> r.setId(upId));
            getTableRow().setId(id);
            getRowAnd(getIndex() + 1, r -> r.setId(downId));
        }

    }

    /**
     * Cell for the material-name column, edited as plain text.
     */
    private class LayerCellName extends LayerCell<String> {

        public LayerCellName() {
            super(TextFormatters.stringFormatter());
        }

    }

    /**
     * Cell for the thickness column, using the shared number formatter.
     */
    private class LayerCellThickness extends LayerCell<Number> {

        public LayerCellThickness() {
            super(TextFormatters.numberFormatter(1));
        }

    }

}
