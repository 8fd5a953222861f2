/*
 * Main JavaFX window of the usage library editor: a menu bar, a tree of usage elements and a pane
 * where the selected element's editor is shown. start creates the UsageEditorController, loads the
 * FXML with this object as controller, and then calls initialize to wire the menus and tree.
 * Loading, saving and creating libraries are delegated to the controller. Selecting a tree node
 * swaps that node's editor into propertyPane and refreshes its values from the model.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.tree.FunctionTreeCell;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.tree.TreeElement;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.StandardUsageLibrary;

import java.io.File;
import java.net.URL;
import java.util.Collections;

import javafx.application.Application;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class of the JavaFX application for editing Usage library files. Contains all menu bar listeners, the tree of usage types and the panel for
 * editing the values.
 */
public class UsageEditor extends Application {

    private static final Logger logger = LoggerFactory.getLogger(UsageEditor.class);

    @FXML
    private Menu standardLibraryMenu;

    @FXML
    private TreeView<TreeElement> functionTree;

    @FXML
    private MenuItem saveAsMenu;

    @FXML
    private MenuItem closeMenu;

    @FXML
    private MenuItem loadMenuItem;

    @FXML
    private Pane propertyPane;

    @FXML
    private MenuItem newMenuItem;

    /**
     * Created in start before the FXML is loaded; the tree cells and menu actions all work through
     * it.
     */
    private UsageEditorController controller;

    private Stage stage;

    /**
     * Created lazily on the first load action and reused for later loads.
     */
    private FileChooser loadChooser;

    /**
     * Application.launch blocks until the application exits and starts this class, because it is
     * called from here.
     */
    static void startApplication(String[] args) {
        Application.launch(args);
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        stage = primaryStage;
        // The controller receives this window object so it can reach the tree and the window.
        controller = new UsageEditorController(this);
        var loader = new FXMLLoader(getClass().getResource("usageEditorMain.fxml"));
        loader.setController(this);
        Scene scene = new Scene(loader.load());
        // Called by hand after load(), because the menu items and tree it wires are only injected
        // during loading.
        initialize();
        primaryStage.setScene(scene);
        primaryStage.setTitle("Usage Library Editor");
        primaryStage.getIcons().add(UsageEditorGuiUtils.LOGO);

        primaryStage.show();
    }

    private void initialize() {
        createStandardLibraryMenuItems();

        functionTree.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Selection is single, so the pane always holds at most one editor. The editor is attached
        // first and then filled through updateValues; an empty selection just clears the pane.
        functionTree.getSelectionModel().selectedItemProperty().addListener((obs, oldV, newV) -> {
            if (newV != null) {
                propertyPane.getChildren().clear();
                TreeElement element = newV.getValue();
                propertyPane.getChildren().add(element.getEditor());
                element.updateValues();
            } else {
                propertyPane.getChildren().clear();
            }
        });

        functionTree.setCellFactory(v -> new FunctionTreeCell(controller));

        // Does nothing while no library is loaded. Cancelling the dialog returns null, and then
        // nothing is saved.
        saveAsMenu.setOnAction(event -> {
            // only save libraries which are loaded
            if (controller.getCurrentLibrary() == null) return;
            FileChooser chooser = new FileChooser();
            var xmlFiles = new FileChooser.ExtensionFilter("XML Files", "*.xml");
            chooser.getExtensionFilters().add(xmlFiles);
            chooser.setSelectedExtensionFilter(xmlFiles);
            File saveFile = chooser.showSaveDialog(stage);
            if (saveFile != null) {
                controller.saveLibrary(saveFile);
            }
        });

        closeMenu.setOnAction(event -> stage.close());

        loadMenuItem.setOnAction(event -> {
            if (loadChooser == null) {
                loadChooser = new FileChooser();
                // Only .xml files are offered in the open dialog.
                loadChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(".xml", Collections.singletonList("*.xml")));
            }
            File lib = loadChooser.showOpenDialog(stage);
            if (lib != null) {
                controller.loadLibrary(lib);
            }
        });

        newMenuItem.setOnAction(event -> controller.newLibrary());
    }

    /**
     * Creates menu item for every StandardUsageLibrary entry.
     */
    private void createStandardLibraryMenuItems() {

        // Adds one menu item per enum constant, labelled with its name. A constant whose resource
        // path cannot be found is logged and left out of the menu.
        for (var lib : StandardUsageLibrary.values()) {
            URL url = StandardUsageLibrary.class.getResource(lib.getPath());
            // skip standard library if file was not found
            if (url == null) {
                logger.warn("Could not find standard library: {}, the library is not properly installed in weldanor", lib.getPath());
                continue;
            }
            MenuItem item = new MenuItem(lib.name());
            standardLibraryMenu.getItems().add(item);

            // The item passes the enum constant itself to the controller, not the resolved URL.
            item.setOnAction(event -> controller.loadLibrary(lib));
        }
    }

    /**
     * @return the tree view used for the selection of the usage elements
     */
    public TreeView<TreeElement> getFunctionTree() {
        return functionTree;
    }

    /**
     * @return the window of the application
     */
    public Window getWindow() {
        // The primary stage, used as the owner of the file dialogs.
        return stage;
    }
}
