/*
 * Wires the editor's File menu items to import, save, save-as and quit actions on the main
 * controller's window. The constructor binds each item's action and its Ctrl shortcut. Importing
 * goes through importLibrary, which shows an XML file chooser and hands the chosen file to a
 * consumer; the Import menu item passes it to importLibFromPath with replace set to false.
 * Subclasses supply saving, both kinds of import and the controller field that saveAs relies on.
 */
package de.pelvera.stuttgart.weldanor2.library.editor;

import java.io.File;
import java.util.function.Consumer;

import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

abstract public class FileStore<V extends ItemLibrary,
        M extends Memory<?, V, MG, B>,
        MG extends MainGuiController<?, V, M, ?>,
        B, L> {

    protected MenuItem newLibraryItem = new MenuItem("New library");
    protected MenuItem importMenuItem = new MenuItem("Import library ...");
    protected MenuItem saveMenuItem = new MenuItem("Save");
    protected MenuItem saveAsMenuItem = new MenuItem("Save as ...");
    protected MenuItem closeMenuItem = new MenuItem("Quit");
    protected Menu importStandardMenuItem = new Menu("Import standard library");
    protected MG displayer;
    /**
     * One utility stage is reused for every Save as; saveAs shows it after refreshing the
     * controller's list.
     */
    protected final Stage saveStage = new Stage(StageStyle.UTILITY);
    /**
     * Must be set before Save as is chosen, because saveAs calls updateList on it before showing
     * the stage.
     */
    protected SaveBoxController<V, M> controller;

    public static final Label IMPORT_LABEL = new Label();

    /**
     * Creates the menu items for importing, saving and quitting and binds
     * their actions and shortcuts.
     */
    public FileStore(Menu fileMenu, MG displayer) {
        this.displayer = displayer;
        importMenuItem.setOnAction(e -> importLibrary(file -> importLibFromPath(file.getPath(), false)));
        saveMenuItem.setOnAction(e -> save());
        saveAsMenuItem.setOnAction(e -> saveAs());
        closeMenuItem.setOnAction(e -> quit());

        closeMenuItem.setAccelerator(new KeyCodeCombination(KeyCode.Q, KeyCombination.CONTROL_DOWN));
        importMenuItem.setAccelerator(new KeyCodeCombination(KeyCode.O, KeyCombination.CONTROL_DOWN));
        saveMenuItem.setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN));
          /*
        Returns the focus to the tree table after an action
        of the file menu.
         */
        fileMenu.setOnAction(e -> displayer.focusOnTreeTable());
    }

    private void quit() {
        // Closes the stage that holds the main window, as returned by the displayer.
        displayer.getStage().close();
    }

    protected abstract void save();

    private void saveAs() {
        controller.updateList();
        saveStage.show();
    }

    protected void importLibrary(Consumer<File> consumer) {
        FileChooser fileChooser = new FileChooser();

        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("XML files (*.xml)", "*.xml");
        fileChooser.getExtensionFilters().add(extFilter);

        //Show import dialog
        File file = fileChooser.showOpenDialog(displayer.getStage());
        // A null file means the dialog was cancelled, so the consumer is not called.
        if (file != null) {
            // The check is case-sensitive: "lib" becomes "lib.xml", "a.xml" stays as it is, and
            // "LIB.XML" becomes "LIB.XML.xml".
            if (!file.getPath().endsWith(".xml")) {
                file = new File(file.getPath() + ".xml");
            }
            consumer.accept(file);
        }
    }

    protected abstract void importStandard(L library);

    protected abstract void continueImport(B base, boolean replace, File file);

    protected abstract void importLibFromPath(String path, boolean replace);

}
