/*
 * Builds and drives a two-tab visualization panel: tab 0 holds the chart view and tab 1 the map
 * view, each loaded from its own FXML and wired to a VisualizationPanelController made for the
 * given workflow step. setRoot must come before initUI, and initUI before the panel turns visible,
 * since the visibility listener and refresh both use the tab pane. Each tab is disabled while its
 * controller is empty.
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
    protected boolean firstRun = true;
    private final BooleanProperty visibleProperty = new SimpleBooleanProperty(false);
    final VisualizationPanelController controller;

    // Konstruktoren
    public Graphics(WorkflowStepWithWeldaNorGraphics<?,?,?> wfs) {
        controller = new VisualizationPanelController(wfs);
        
        // When the panel turns visible, the chart tab is refreshed. If the selected tab is
        // disabled, the first enabled tab is selected instead; if no tab is enabled, the selection
        // stays.
        visibleProperty.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                refresh();
                if(tabPane.getSelectionModel().getSelectedItem().isDisable()){
                	for(Tab t : tabPane.getTabs()){
                		if(t.isDisable()==false){
                			tabPane.getSelectionModel().select(t);
                			return;
                		}
                	}
                }
            }
        });
    }

    // Getter und Setter
    public void setRoot(AnchorPane root) {
        this.root = root;
    }

    public void initUI() {
        try {
            FXMLLoader tabLoader = new FXMLLoader(VisualizationPanelController.class.getResource("VisualizationPanel.fxml"));
            tabLoader.setController(controller);
            AnchorPane tabWrap = tabLoader.load();
            // Expects the tab pane as the wrapper's first child, already holding the chart tab at
            // index 0 and the map tab at index 1.
            tabPane = (TabPane) tabWrap.getChildren().get(0);
            root.getChildren().add(tabWrap);
            InterfaceUtils.fitInAnchorPane(tabWrap);
            //init Graphics
            FXMLLoader tabGraphicsNewLoader = new FXMLLoader(TabChartsController.class.getResource("TabCharts.fxml"));
            VBox pane = tabGraphicsNewLoader.load();
            graphicController = (TabChartsController) tabGraphicsNewLoader.getController();
            tabPane.getTabs().get(0).setContent(pane);
            // Keeps the chart tab unusable until a graphic has been added to the chart controller.
            tabPane.getTabs().get(0).disableProperty().bind(graphicController.emptyProperty());
            // The chart controller counts as visible only while its tab is selected and the whole
            // panel is visible.
            graphicController.visibleProperty().bind(tabPane.getTabs().get(0).selectedProperty().and(visibleProperty));

            //initMap
            FXMLLoader tabMapLoader = new FXMLLoader(TabMapController.class.getResource("TabMap.fxml"));
            VBox rootPaneMap = tabMapLoader.load();
            mapController = (TabMapController) tabMapLoader.getController();
            tabPane.getTabs().get(1).setContent(rootPaneMap);
            tabPane.getTabs().get(1).disableProperty().bind(mapController.emptyProperty());
            mapController.visibleProperty().bind(tabPane.getTabs().get(1).selectedProperty().and(visibleProperty));

            controller.setControllers(graphicController, mapController);
        } catch (IOException ex) {
            // A load failure is printed and the remaining setup is skipped, so fields assigned
            // after the failing load keep their earlier values.
            ex.printStackTrace();
        }

    }
    
    public void refresh(){
        // Only the chart tab (index 0) is refreshed here; the map tab is left as is.
        int index = tabPane.getSelectionModel().getSelectedIndex();
        if (index == 0)
        	graphicController.refresh();
    }

    public void addToExport(Object o) {
      controller.addToExport(o);
    }
    
    public TabMapController getMapController(){
        return mapController;
    }
    public TabChartsController getGraphicController(){
        return graphicController;
    }

    public VisualizationPanelController getVizualizationPanelController(){
        return controller;
    }

    public boolean isFirstRun(){
        return firstRun;
    }

    public void setFirstRun(boolean b){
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
    
    /**
     * Marks the next run as the first and clears chart, map and export data; both controllers must
     * already have been loaded by initUI.
     */
    public void resetResults(){
    	setFirstRun(true);
    	getGraphicController().resetResults();
    	getMapController().resetResults();
        controller.resetData();
    }

}
