/*
 * Drives the materials panel: a tree table whose hidden root holds one node per material category,
 * with that category's materials below it. Columns show each material's name and seven numeric
 * properties. initialize must run first to set the root, cell factories and button rules, and
 * initMaterialCategories then fills the root. A ListFollowTree per category ties each category
 * node's children to that category's material list. Add, copy and remove therefore edit only the
 * category lists and rely on that link for the tree. The current selection, read through
 * observed(), decides where new materials go and which buttons are enabled.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.library.editor.MasterDetailController;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemMaterial;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemMaterialCategory;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.MaterialDisplayable;
import de.pelvera.stuttgart.weldanor2.utils.ListFollow.ListFollowTree;
import de.pelvera.stuttgart.weldanor2.utils.Maximizer;
import de.pelvera.stuttgart.weldanor2.utils.Namer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.AnchorPane;

/**
 * Controller of materials
 */
public class ControllerMaterials
        extends MasterDetailController.TreeTableViewController<MaterialDisplayable, AnchorPane, MemoryPhysics>
        implements Initializable {

    @FXML
    private TreeTableView<MaterialDisplayable> tree;

    @FXML
    private TreeTableColumn<MaterialDisplayable, String> nameColumn;

    @FXML
    private TreeTableColumn<MaterialDisplayable, Number> densityColumn;

    @FXML
    private TreeTableColumn<MaterialDisplayable, Number> capacityColumn;

    @FXML
    private TreeTableColumn<MaterialDisplayable, Number> conductivityColumn;

    @FXML
    private TreeTableColumn<MaterialDisplayable, Number> embodiedEnergyColumn;

    @FXML
    private TreeTableColumn<MaterialDisplayable, Number> embodiedCarbonColumn;

    @FXML
    private TreeTableColumn<MaterialDisplayable, Number> disposalEnergyColumn;

    @FXML
    private TreeTableColumn<MaterialDisplayable, Number> disposalCarbonColumn;

    @FXML
    private Button addButton;

    @FXML
    private Button removeButton;

    @FXML
    private Button copyButton;

    @FXML
    private Button maximizeButton;

    @FXML
    private AnchorPane general;

    /**
     * Root of view tree-table view
     */
    private final TreeItem<MaterialDisplayable> root = new TreeItem<>();

    /**
     * Controller of materials
     *
     * @param memory physics memory
     */
    public ControllerMaterials(MemoryPhysics memory) {
        super(memory);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Hiding the root makes the categories appear as top-level rows.
        tree.setRoot(root);
        tree.setShowRoot(false);
        tree.setEditable(true);

        // Cell values factory
        nameColumn.setCellValueFactory(d -> d.getValue().getValue().nameProperty());
        // d.getValue() is the TreeItem, and its getValue() is the row item. Every row, category or
        // material, is read as a MaterialDisplayable through the same properties.
        densityColumn.setCellValueFactory(d -> d.getValue().getValue().densityProperty());
        capacityColumn.setCellValueFactory(d -> d.getValue().getValue().heatCapacityProperty());
        conductivityColumn.setCellValueFactory(d -> d.getValue().getValue().conductivityProperty());

        embodiedEnergyColumn.setCellValueFactory(d -> d.getValue().getValue().embodiedEnergyProperty());
        embodiedCarbonColumn.setCellValueFactory(d -> d.getValue().getValue().embodiedCarbonProperty());
        disposalEnergyColumn.setCellValueFactory(d -> d.getValue().getValue().disposalEnergyProperty());
        disposalCarbonColumn.setCellValueFactory(d -> d.getValue().getValue().disposalCarbonProperty());

        // Cells factory to display the right information
        densityColumn.setCellFactory(column -> new MaterialCell.AMaterialCellValues(0));
        capacityColumn.setCellFactory(column -> new MaterialCell.AMaterialCellValues(0));
        conductivityColumn.setCellFactory(column -> new MaterialCell.AMaterialCellValues(3));

        embodiedEnergyColumn.setCellFactory(column -> new MaterialCell.AMaterialCellValues(2));
        embodiedCarbonColumn.setCellFactory(column -> new MaterialCell.AMaterialCellValues(2));
        disposalEnergyColumn.setCellFactory(column -> new MaterialCell.AMaterialCellValues(2));
        disposalCarbonColumn.setCellFactory(column -> new MaterialCell.AMaterialCellValues(2));

        nameColumn.setCellFactory(column -> new MaterialCell.AMaterialCellName());

        // Edition allowed
        nameColumn.setEditable(true);

        conductivityColumn.setEditable(true);
        densityColumn.setEditable(true);
        capacityColumn.setEditable(true);

        embodiedEnergyColumn.setEditable(true);
        embodiedCarbonColumn.setEditable(true);
        disposalEnergyColumn.setEditable(true);
        disposalCarbonColumn.setEditable(true);

        initButtons(addButton, removeButton, copyButton);
        // Add needs only some selected row, because addNewItem resolves a category from either a
        // category row or a material row.
        addButton.disableProperty().bind(tree.getSelectionModel().selectedItemProperty().isNull());
        // Remove and copy start disabled. The selection listener below then takes them over
        // through bindings.
        removeButton.setDisable(true);
        copyButton.setDisable(true);

        // With no selection or a category selected, both buttons stay disabled, so categories can
        // be neither copied nor removed. With a material selected, copy is enabled and remove
        // follows that material's protection flag. The else branch casts, so any row that is not a
        // category must be an ItemMaterial.
        tree.getSelectionModel().selectedItemProperty().addListener((ob, ol, ne) -> {
            if (ne == null) {
                removeButton.disableProperty().bind(new ReadOnlyBooleanWrapper(true));
                copyButton.disableProperty().bind(new ReadOnlyBooleanWrapper(true));

            } else if (ne.getValue() instanceof ItemMaterialCategory) {
                copyButton.disableProperty().bind(new ReadOnlyBooleanWrapper(true));
                removeButton.disableProperty().bind(new ReadOnlyBooleanWrapper(true));

            } else {
                copyButton.disableProperty().bind(new ReadOnlyBooleanWrapper(false));
                removeButton.disableProperty()
                        .bind(((ItemMaterial) ne.getValue()).protectionProperty());
            }
        });
    }

    /**
     * Init root of tree table view
     *
     * @param listOfCategories all categories
     */
    public void initMaterialCategories(Collection<ItemMaterialCategory> listOfCategories) {
        List<ItemMaterialCategory> sortedList = new ArrayList<>(listOfCategories);

        // Sort
        sortedList.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));

        // Add all of them
        sortedList.forEach(category -> {
            TreeItem<MaterialDisplayable> treeItem = new TreeItem<>(category);
            root.getChildren().add(treeItem);
            // Synchronize all children
            new ListFollowTree(category.getMaterials(), treeItem.getChildren());
        });
    }

    @Override
    public String fxmlString() {
        return "MaterialsPanel.fxml";
    }

    @Override
    public void assignTo(Object ne) {
        // must not be called
        throw new IllegalStateException();
    }

    @Override
    protected TreeTableView<MaterialDisplayable> getTable() {
        return tree;
    }

    /**
     * Adds a new material to the selected category, at its end if the category
     * itself is selected, else before the selected material
     */
    @Override
    protected void addNewItem() {
        // Get parent of source
        TreeItem<MaterialDisplayable> parent = getCategoryItem(observed());
        // The selected row may be the category or one of its materials; getCategoryItem maps both
        // to the category node.
        ItemMaterialCategory category = (ItemMaterialCategory) parent.getValue();

        // Only this category's material names are collected for Namer.nameBracket; names in other
        // categories are not considered.
        List<String> names = category.getMaterials().stream().map(mat -> mat.nameProperty().get())
                .collect(Collectors.toList());

        ItemMaterial newItem = new ItemMaterial(memory);
        // The base name embeds the category name; for a category "Wood" it is "New Wood material".
        newItem.nameProperty().set(
                Namer.nameBracket("New " + parent.getValue().nameProperty().get() + " material", names));
        // The new material is linked to the main controller's action stack. The cast requires the
        // main controller to be a MainGuiControllerPhysics.
        newItem.linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) memory).mainGuiController).actionStack);

        // A selected category gets the material appended: with three materials the index is 3. A
        // selected material gets it inserted at that material's index, just before it. A
        // tree-child index is used as a list index, which depends on the children mirroring the
        // material list.
        int index = parent == observed() ? parent.getChildren().size()
                : parent.getChildren().indexOf(observed());
        category.getMaterials().add(index, newItem);

        // Expanding the category makes the new row visible even if it was collapsed.
        parent.setExpanded(true);
    }

    @Override
    protected TreeItem<MaterialDisplayable> newItem() {
        // Irrelevant
        return null;
    }

    /**
     * Remove a TreeItem from its parent. Parent <b>must</b> be an ItemMaterialCategory
     */
    @Override
    protected void remove(TreeItem<MaterialDisplayable> t) {
        // The selection listener keeps remove disabled for category rows, so t is normally a
        // material whose parent is its category node.
        TreeItem<MaterialDisplayable> parent = getCategoryItem(t);
        ItemMaterialCategory category = (ItemMaterialCategory) parent.getValue();

        // Only the category list is edited; the tree row is expected to disappear through the
        // linked children.
        category.getMaterials().remove(t.getValue());
    }

    /**
     * Copy t, and add it to parent
     */
    @Override
    protected void copy(TreeItem<MaterialDisplayable> t) {
        // Get parent
        TreeItem<MaterialDisplayable> parent = getCategoryItem(t);
        ItemMaterialCategory category = (ItemMaterialCategory) parent.getValue();
        List<String> names = category.getMaterials().stream().map(mat -> mat.nameProperty().get())
                .collect(Collectors.toList());

        // Namer is given the category's current names, which include the original's name.
        ItemMaterial newItem = ((ItemMaterial) t.getValue()).copy();
        newItem.nameProperty().set(Namer.nameBracket(t.getValue().nameProperty().get(), names));

        // Add the copy in its parent
        int index = parent.getChildren().indexOf(observed());
        category.getMaterials().add(index + 1, newItem);
    }

    /**
     * @return currently observed item
     */
    private TreeItem<MaterialDisplayable> observed() {
        // Null when nothing is selected.
        return tree.getSelectionModel().getSelectedItem();
    }

    private TreeItem<MaterialDisplayable> getCategoryItem(TreeItem<MaterialDisplayable> item) {
        // A material maps to its parent category node; any other row, such as a category, maps to
        // itself.
        return item.getValue() instanceof ItemMaterial ? item.getParent() : item;
    }

    @Override
    public AnchorPane getOutput() {
        AnchorPane ap = super.getOutput();
        // runLater defers creating the Maximizer until the current UI event has finished, after
        // this method has returned the pane built from the FXML.
        Platform.runLater(() -> new Maximizer(general, 400, 700, maximizeButton));

        return ap;
    }

}
