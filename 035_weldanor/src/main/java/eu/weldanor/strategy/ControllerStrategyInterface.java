/*
 * Provides a JavaFX editor for a list of refurbishment strategies. The constructor wraps each
 * StrategyObjectXml in a StrategyObjectGui. It hands that list to a ComboBoxLib for adding,
 * removing and selecting strategies, and uses a ListFollow whose creator maps each GUI item back
 * to its wrapped XML object. Whenever the selected strategy changes, update relinks every property
 * editor, checkbox and the yearly/classic toggle to it. A tree table shows per-category
 * probabilities with one column per building-physics variant. In yearly mode these are yearly
 * rates; in classic mode they are absolute values computed over the base-to-horizon span.
 */
package eu.weldanor.strategy;

import de.pelvera.stuttgart.weldanor.refurbishment.RefurbishmentProcessor;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.CustomOrStandardLibrary;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.DetailMode;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.PriorityIndex;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.StrategyObjectXml;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.WeightFactor;
import de.pelvera.stuttgart.weldanor2.controls.ComboBoxLib;
import de.pelvera.stuttgart.weldanor2.controls.CustomFXMLControl;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorCheckBox;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorComboBox;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldIntegerPending;
import de.pelvera.stuttgart.weldanor2.controls.RadioToggleGroupBoolean;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariantId;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.table.InheritedTreeTableCellPercentage;
import de.pelvera.stuttgart.weldanor2.table.OpacityChangingNameCell;
import de.pelvera.stuttgart.weldanor2.utils.ListFollow;
import de.pelvera.stuttgart.weldanor2.utils.Maximizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ControllerStrategyInterface extends CustomFXMLControl {

    @FXML
    private Button addScenario;
    @FXML
    private Button removeScenario;
    @FXML
    private Button copyScenario;
    @FXML
    private TextField baseYearTF;
    @FXML
    private TextField horizontYearTF;
    @FXML
    private TreeTableView<StrategySubElement> tree;
    @FXML
    private RadioButton yearlyToggle;
    @FXML
    private RadioButton classicToggle;
    @FXML
    private ComboBox<PriorityIndex> priorityIndexCB;
    @FXML
    private ComboBox<StrategyObjectGui> scenarioCB;
    @FXML
    private ComboBox<WeightFactor> weightFactorCB;
    @FXML
    private ComboBox<DetailMode> detailModeCB;
    @FXML
    private HBox timeHorizontPanel;
    @FXML
    private VBox editingPane;
    @FXML
    private VBox tableBox;
    @FXML
    private MenuButton variantsToRenovate;
    @FXML
    private Button maximizeTableButton;

    /**
     * Each row is labelled with the name of its element's key.
     */
    private TreeTableColumn<StrategySubElement, String> nameColumn = new TreeTableColumn<>("Category name");

    /**
     * Shared with comboBoxLib, which adds to and removes from this list.
     */
    private final ObservableList<StrategyObjectGui> strategies = FXCollections.observableArrayList();
    /**
     * Bound to the combo box selection in the constructor. From then on it only mirrors the
     * selected index, and calling set on it throws.
     */
    private final IntegerProperty selectedStrategy = new SimpleIntegerProperty();

    private final CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary physicsLib;
    private final BuildingUsageLibrary usagesLib;

    private ComboBoxLib<StrategyObjectGui> comboBoxLib;

    private PropertyEditorTextFieldIntegerPending baseYearEditor;
    private PropertyEditorTextFieldIntegerPending horizontYearEditor;
    private PropertyEditorComboBox<WeightFactor> weightFactorsEditor;
    private PropertyEditorComboBox<PriorityIndex> priorityIndexEditor;
    private PropertyEditorComboBox<DetailMode> detailModeEditor;
    private RadioToggleGroupBoolean isYearlyToggleGroup;

    /**
     * Holds one checkbox editor per physics variant, in the order of getVariantIds. update links
     * the i-th editor to the i-th entry of variantsRenovation, so both lists must stay in that
     * order.
     */
    private List<PropertyEditorCheckBox> variantsCbx = new ArrayList<>();

    public ControllerStrategyInterface(List<StrategyObjectXml> listOfStrategies,
                                       int selected,
                                       CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary physics,
                                       BuildingUsageLibrary usages) {
        physicsLib = physics;
        usagesLib = usages;

        for (StrategyObjectXml strategy : listOfStrategies) {
            strategies.add(new StrategyObjectGui(strategy, physics, usages));
        }

        // Strategies created through the add button start as "New strategy" and share the same
        // physics and usage libraries.
        comboBoxLib = new ComboBoxLib<>(scenarioCB, addScenario, removeScenario, () -> new StrategyObjectGui("New strategy", physicsLib, usagesLib));
        comboBoxLib.setList(strategies);
        // The initial index is applied to the combo box before the property is bound, because
        // after bind the property can no longer be set.
        selectedStrategy.set(selected);
        scenarioCB.getSelectionModel().select(selectedStrategy.get());
        selectedStrategy.bind(scenarioCB.getSelectionModel().selectedIndexProperty());

        ListFollow<StrategyObjectGui, StrategyObjectXml> follower = new ListFollow<>(strategies, listOfStrategies);
        follower.setCreator(strategyGui -> strategyGui.wrappedStrategy);

        // Rows are tied to their element's activated property so the name cell can change its
        // opacity with it.
        nameColumn.setCellFactory(column -> new OpacityChangingNameCell<StrategySubElement>() {
            @Override
            protected void bindActivatedProperty() {
                getRowItem().ifPresent(rowItem -> activatedProperty.bind(rowItem.activated));
            }
        });
        nameColumn.setCellValueFactory(d -> new SimpleStringProperty(d.getValue().getValue().keyElement.getName()));

        weightFactorCB.getItems().addAll(WeightFactor.values());
        priorityIndexCB.getItems().addAll(PriorityIndex.values());
        detailModeCB.getItems().addAll(DetailMode.values());

        baseYearEditor = new PropertyEditorTextFieldIntegerPending(baseYearTF);
        horizontYearEditor = new PropertyEditorTextFieldIntegerPending(horizontYearTF);
        weightFactorsEditor = new PropertyEditorComboBox<>(weightFactorCB);
        priorityIndexEditor = new PropertyEditorComboBox<>(priorityIndexCB);
        detailModeEditor = new PropertyEditorComboBox<>(detailModeCB);

        isYearlyToggleGroup = new RadioToggleGroupBoolean(yearlyToggle, classicToggle);

        variantsToRenovate.autosize();

        tree.setEditable(true);
        tree.getColumns().add(nameColumn);

        // For each variant, this adds an editable percentage column and a checkbox in the
        // variantsToRenovate menu.
        List<BuildingPhysicsVariantId> variantIds = ((BuildingPhysics) physicsLib.getLibrary()).getVariantIds();
        for (int i = 0; i < variantIds.size(); i++) {
            BuildingPhysicsVariantId id = variantIds.get(i);
            TreeTableColumn<StrategySubElement, Number> columnId = new TreeTableColumn<>(id.getId());
            // Copied to a local so the lambda captures this column's index rather than the loop
            // variable.
            int index = i;
            // The cell shows the probability property itself, so an edit in the table is written
            // straight into the strategy element.
            columnId.setCellValueFactory(d -> d.getValue().getValue().probabilities.probabilities[index]);
            columnId.setCellFactory(column -> new InheritedTreeTableCellPercentage());
            columnId.setEditable(true);
            tree.getColumns().add(columnId);

            CheckBox cb = new CheckBox(id.getId());
            MenuItem mi = new MenuItem(null, cb);
            variantsToRenovate.getItems().add(mi);
            variantsCbx.add(new PropertyEditorCheckBox(cb));
        }

        // The previous value is passed on so that update can unbind its time-horizon flag.
        scenarioCB.valueProperty().addListener((ob, ol, ne) -> update(ol == null ? Optional.empty() : Optional.of(ol), ne));
        // Sets up the editors for the initially selected strategy, because the listener only fires
        // on later changes.
        update(Optional.empty(), scenarioCB.getValue());

        // The maximize button is hidden while the table is maximized and shown again when it
        // closes.
        Maximizer maxCategories = new Maximizer(tree.getParent(), 1200, 400);
        maxCategories.setOpenAction(() -> maximizeTableButton.setVisible(false));
        maxCategories.setCloseAction(() -> maximizeTableButton.setVisible(true));
        maximizeTableButton.setOnAction(e -> maxCategories.fire());
    }

    /**
     * Unbinding the old strategy first keeps the toggle group from also driving that strategy
     * after the switch. If ne is null, the editors stay linked to the old strategy.
     */
    private void update(Optional<StrategyObjectGui> old, StrategyObjectGui ne) {
        old.ifPresent(s -> s.timeHorizont.unbind());
        if (ne != null) {
            baseYearEditor.linkTo(ne.baseYear);
            horizontYearEditor.linkTo(ne.horizontYear);
            weightFactorsEditor.linkTo(ne.weightFactor);
            priorityIndexEditor.linkTo(ne.priorityIndex);
            detailModeEditor.linkTo(ne.detailMode);

            int i = 0;
            for (PropertyEditorCheckBox cbc : variantsCbx) {
                cbc.linkTo(ne.variantsRenovation.get(i));
                i++;
            }
            // The toggle takes the strategy's stored mode before timeHorizont is bound to it.
            // Reversing these steps would overwrite the strategy with the mode left over from the
            // previously selected strategy.
            isYearlyToggleGroup.setValue(ne.timeHorizont.get());
            ne.timeHorizont.addListener((ob, ol, n) -> updateTree(ne));
            ne.timeHorizont.bind(isYearlyToggleGroup.valueProperty());
            // The time-horizon panel is enabled only in yearly mode.
            timeHorizontPanel.disableProperty().bind(ne.timeHorizont.not());
            updateTree(ne);
            // For a protected strategy, the whole editing pane is disabled.
            editingPane.disableProperty().set(ne.getProtection());
        }
    }

    /**
     * First commits the probabilities for the current mode. It then shows the yearly tree in
     * yearly mode; otherwise it refreshes the absolute tree from the yearly one and shows that.
     * The span is horizon year minus base year, so years 30 apart give years = 30. If every yearly
     * value is zero, the absolute tree is left as it was.
     */
    private void updateTree(StrategyObjectGui sog) {
        sog.commitStrategyProbabilities(sog.timeHorizont.get());
        TreeItem<StrategySubElement> treeRoot;
        if (sog.timeHorizont.get()) {
            treeRoot = sog.yearlyTreeRoot;
        } else {
            if (!isZero(sog.yearlyTreeRoot)) {
                computeAbsolute(sog.yearlyTreeRoot, sog.absoluteTreeRoot, sog.horizontYear.get() - sog.baseYear.get());
            }
            treeRoot = sog.absoluteTreeRoot;
        }
        tree.setRoot(treeRoot);
        treeRoot.setExpanded(true);
    }

    /**
     * Returns false as soon as the node's own data has a nonzero entry. Otherwise it recurses into
     * every child and ANDs the results, so a leaf with all-zero data counts as zero.
     */
    private boolean isZero(TreeItem<StrategySubElement> treeItem) {
        boolean b = true;
        for (double d : treeItem.getValue().probabilities.wrappedData) {
            if (d != 0.0) {
                return false;
            }
        }
        for (TreeItem<StrategySubElement> child : treeItem.getChildren()) {
            b &= isZero(child);
        }
        return b;
    }

    /**
     * Converts each yearly node with RefurbishmentProcessor.yearlyToAbsolute and writes the result
     * into the matching absolute node's properties. activated is unbound during the write and
     * rebound afterwards. Expansion state is copied. Children are paired by index, so the absolute
     * tree needs at least as many children at every level.
     */
    private void computeAbsolute(TreeItem<StrategySubElement> yearlyTree, TreeItem<StrategySubElement> absoluteTree, int years) {
        double[] absoluteRatioTable = RefurbishmentProcessor.yearlyToAbsolute(yearlyTree.getValue().probabilities.wrappedData, years);
        absoluteTree.getValue().activated.unbind();
        for (int i = 0; i < absoluteRatioTable.length; i++) {
            absoluteTree.getValue().probabilities.probabilities[i].set(absoluteRatioTable[i]);
        }
        absoluteTree.setExpanded(yearlyTree.isExpanded());
        absoluteTree.getValue().bindActivated();
        for (int i = 0; i < yearlyTree.getChildren().size(); i++) {
            computeAbsolute(yearlyTree.getChildren().get(i), absoluteTree.getChildren().get(i), years);
        }
    }

    /**
     * Tracks the combo box selection. Callers can read or observe it, but it cannot be set.
     */
    public IntegerProperty selectedStrategyIndexProperty() {
        return selectedStrategy;
    }
}
