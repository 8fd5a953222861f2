/*
 * Builds the results panel of a workflow step: a tab pane loaded from FXML whose first tab holds
 * the charts view and whose second holds the map view. setRoot() must come before initUI(), and
 * initUI() before refresh(), resetResults() or the visibility listener first fires, because these
 * use root, tabPane and the tab controllers. A tab's disabled state follows its controller's empty
 * state. Each controller is treated as visible only while its tab is selected and the panel itself
 * is visible. The panel controller is then given both tab controllers, so it can follow which one
 * is showing.
 */
package eu.weldanor.graphics;

import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import eu.weldanor.graphics.charts.TabChartsController;
import eu.weldanor.graphics.maps.TabMapController;

import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class Graphics {

    protected AnchorPane root;
    protected TabPane tabPane;
    protected TabMapController mapController;
    protected TabChartsController graphicController;
    /**
     * Only read and written through the accessors; resetResults() sets it back to true.
     */
    protected boolean firstRun = true;
    /**
     * Set from outside (the workflow step binds it to its own visibility); it drives the refresh
     * listener and both tab controllers' visibility.
     */
    private final BooleanProperty visibleProperty = new SimpleBooleanProperty(false);
    final VisualizationPanelController controller;

    public Graphics(final WorkflowStepWithWeldaNorGraphics<?, ?, ?> wfs) {
        controller = new VisualizationPanelController(wfs);
        // Listen for the workflow step becoming visible and refresh the active tab
        visibleProperty.addListener((observable, oldValue, newValue) -> {

            // Only reacts to the panel becoming shown; hiding it does nothing here.
            if (newValue) {
                refresh();
                // Select a non-disabled tab
                if (tabPane.getSelectionModel().getSelectedItem().isDisable()) {
                    for (final Tab tab : tabPane.getTabs()) {
                        if (!tab.isDisable()) {
                            tabPane.getSelectionModel().select(tab);
                            break;
                        }
                    }
                }
            }
        });
    }

    public void setRoot(final AnchorPane root) {
        this.root = root;
    }

    public void initUI() {
        try {
            // Add the tab panel
            final FXMLLoader tabLoader = new FXMLLoader(VisualizationPanelController.class.getResource("VisualizationPanel.fxml"));
            // The controller is set before load() so that FXML injection and initialize() run on
            // this existing instance, which already holds the workflow step.
            tabLoader.setController(controller);
            final AnchorPane tabWrap = tabLoader.load();
            // Assumes the wrapper's first child is the TabPane; tabs 0 and 1 below are taken by
            // position too.
            tabPane = (TabPane) tabWrap.getChildren().get(0);
            root.getChildren().add(tabWrap);
            InterfaceUtils.fitInAnchorPane(tabWrap);

            final FXMLLoader tabGraphicsNewLoader = new FXMLLoader(TabChartsController.class.getResource("TabCharts.fxml"));
            final VBox pane = (VBox) tabGraphicsNewLoader.load();
            graphicController = tabGraphicsNewLoader.getController();

            // Use the first tab for the charts
            tabPane.getTabs().get(0).setContent(pane);
            // Disable the charts tab until there is some data
            tabPane.getTabs().get(0).disableProperty().bind(graphicController.emptyProperty());
            // The AND with visibleProperty means switching to another workflow step also makes the
            // chart controller invisible, even though its tab stays selected.
            graphicController.visibleProperty().bind(tabPane.getTabs().get(0).selectedProperty().and(visibleProperty));

            // now load the map tab
            final FXMLLoader tabMapLoader = new FXMLLoader(TabMapController.class.getResource("TabMap.fxml"));

            final VBox rootPaneMap = tabMapLoader.load();

            mapController = tabMapLoader.getController();
            tabPane.getTabs().get(1).setContent(rootPaneMap);
            // Disable the map tab until there is some results in the model to display
            tabPane.getTabs().get(1).disableProperty().bind(mapController.emptyProperty());
            mapController.visibleProperty().bind(tabPane.getTabs().get(1).selectedProperty().and(visibleProperty));

            // Must come after both loads: setControllers binds to the visibleProperty of each tab
            // controller.
            controller.setControllers(graphicController, mapController);

        } catch (final IOException ex) {
            // On a load failure the exception is only printed, so later fields such as
            // mapController may still be null.
            ex.printStackTrace();
        }
    }

    /**
     * Refresh the active tab
     */
    public void refresh() {
        // Only the charts tab is refreshed here; map refreshes are started elsewhere through
        // getMapController().
        final int index = tabPane.getSelectionModel().getSelectedIndex();
        if (index == 0) {
            graphicController.refresh();
        }
    }

    public TabMapController getMapController() {
        return mapController;
    }

    public TabChartsController getGraphicController() {
        return graphicController;
    }

    /**
     * @return the controller
     */
    public VisualizationPanelController getVizualizationPanelController() {
        return controller;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(final boolean b) {
        firstRun = b;
    }

    public AnchorPane getRoot() {
        return root;
    }

    public boolean isVisible() {
        return visibleProperty.get();
    }

    public BooleanProperty visibleProperty() {
        return visibleProperty;
    }

    public void addToExport(final Object o) {
        controller.addToExport(o);
    }

    public void resetResults() {
        setFirstRun(true);
        // Both tab controllers exist only after a successful initUI().
        getGraphicController().resetResults();
        getMapController().resetResults();
    }
}
