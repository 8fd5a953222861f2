/*
 * Shows the regular files of one directory in a sortable JavaFX table and keeps that table in step
 * with the disk through a shared watch service. setDirectory fills the table through the filter,
 * and registers the viewer with FileWatcherService, whose background task waits on a WatchService
 * and hands each batch of events to the application thread. There, onFileCreate, onFileDelete and
 * onFileModify add, remove or refresh rows. User actions only change the file system (copy, paste,
 * move, rename, delete, drag and drop), so the table changes only once the watcher reports them.
 */
package de.brideza.hierarchicworkflow.gui;

import de.pelvera.stuttgart.weldanor2.controls.CustomFXMLControl;
import de.pelvera.stuttgart.weldanor2.utils.UtilsIO;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Control whose table columns are injected from its FXML layout; observedDir and
 * observedDirWatchKey together describe the directory currently watched, both being replaced on
 * every successful setDirectory call.
 */
class FileViewer extends CustomFXMLControl {

    /**
     * Prefix of the per-row style class; the row factory appends the lower-cased file type, so a
     * type of "PDF" yields the class "file-type-pdf".
     */
    private static final String CSS_FILE_TYPE = "file-type-";

    private static final Logger logger = LoggerFactory.getLogger(FileViewer.class);

    /**
     * Renders the last-modified column as day/month/year hours:minutes; the cell factory formats
     * the FileTime through its milliseconds.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @FXML
    private TableView<ItemFile> fileTable;
    @FXML
    private TableColumn<ItemFile, String> nameColumn;
    @FXML
    private TableColumn<ItemFile, Long> sizeColumn;
    @FXML
    private TableColumn<ItemFile, String> typeColumn;
    @FXML
    private TableColumn<ItemFile, FileTime> lastModifiedColumn;

    /**
     * Decides which directory entries appear, both on the initial listing in setDirectory and for
     * files created later in onFileCreate.
     */
    private DirectoryStream.Filter<Path> fileFilter;

    /**
     * Modes offered to drops onto the table; the drop handler only acts on COPY and MOVE.
     */
    private final TransferMode[] inboundTransferModes;

    /**
     * Modes offered when a drag starts from any cell of this table.
     */
    private final TransferMode[] outboundTransferModes;

    // Contextual menu
    private MenuItem copyItem = new MenuItem("Copy");
    private MenuItem openFolder = new MenuItem("Open containing folder");
    private MenuItem deleteItem = new MenuItem("Delete");
    private MenuItem renameItem = new MenuItem("Rename");
    private ContextMenu contextMenu =
            new ContextMenu(copyItem, deleteItem, renameItem, openFolder);

    TextFieldDragNDropCell currentNameCell;

    /**
     * Null until a directory is set and again after setToNoDirectory; every resolve of a relative
     * or dropped file name goes against it.
     */
    private Path observedDir;

    /**
     * Key returned when the observed directory was registered with the watch service; it stays
     * null if registration failed, which makes unregister skip it.
     */
    private WatchKey observedDirWatchKey;


    /**
     * The order matters: the FXML fields are used by the setup calls, so the super constructor,
     * which loads the layout and resource bundle, must run first.
     */
    FileViewer(DirectoryStream.Filter<Path> fileFilter, TransferMode[] inboundModes, TransferMode... outboundModes) {
        super(ResourceBundle.getBundle("de.brideza.hierarchicworkflow.gui.i18n"));
        this.fileFilter = fileFilter;
        getStylesheets().add(FileViewer.class.getResource("FileViewer.css").toExternalForm());

        inboundTransferModes = inboundModes;
        outboundTransferModes = outboundModes;

        setupNameColumn();

        sizeColumn.setCellFactory(column ->
                new DragNDropCell<Long>(size -> UtilsIO.humanReadableByteCount(size, true)));
        sizeColumn.setCellValueFactory((d) -> d.getValue().sizeProperty());

        typeColumn.setCellFactory(column -> new DragNDropCell<>(type -> type));
        typeColumn.setCellValueFactory((d) -> d.getValue().fileTypeProperty());

        lastModifiedColumn.setCellFactory(column -> new DragNDropCell<FileTime>(
                datetime -> dateFormat.format(datetime.toMillis())));
        lastModifiedColumn.setCellValueFactory((d) -> d.getValue().lastModifiedProperty());

        // Contextual menu items
        copyItem.setOnAction(e -> copy());
        // Opens the observed directory itself with the desktop's default handler, not the selected
        // file.
        openFolder.setOnAction(e -> open(observedDir.toFile()));
        deleteItem.setOnAction(e -> delete());
        renameItem.setOnAction(e -> rename());

        setupFileTable();
    }

    private void setupFileTable() {
        // Sorting by name is set up front, so each later fileTable.sort() call restores name order
        // after rows are added or removed.
        fileTable.getSortOrder().add(nameColumn);

        // setup css classes to display differently depending on the file type.
        fileTable.setRowFactory(tableView -> {

            final TableRow<ItemFile> row = new TableRow<>();

            // Rows are reused for different items as the table scrolls, so the old file-type class
            // is stripped before the new one is added; when the item becomes null the previous
            // class is left on the row.
            row.itemProperty().addListener((obs, oldItem, newItem) -> {
                if (newItem != null) {
                    row.getStyleClass()
                        .removeIf(style -> style.startsWith(CSS_FILE_TYPE));
                    row.getStyleClass().add(CSS_FILE_TYPE + newItem
                            .getFileType()
                            .toLowerCase());
                }
            });

            return row;
        });

        setupFileTableKeyPressListener();

        // Multiple selection lets ENTER open several files and lets a drag carry every selected
        // file at once.
        fileTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        setupFileTableMouseClickListener();

        setupDragAndDropListener();
    }

    /**
     * Apply a drop handler to the element.
     */
    private void setupDragAndDropListener() {

        // Accepts the drag only for the configured inbound modes, so a source that offers none of
        // them cannot drop here.
        final EventHandler<DragEvent> handler = (e) -> {
            e.acceptTransferModes(inboundTransferModes);
        };

        fileTable.setOnDragOver(handler);

        // Only file contents are handled; the drop is marked completed even when no file was
        // copied or moved, or when the mode was neither COPY nor MOVE.
        final EventHandler<DragEvent> handlerDrop = (e) -> {
            final Dragboard db = e.getDragboard();
            if (db.hasFiles()) {
                TransferMode mode = e.getTransferMode();
                switch (mode) {
                    case COPY: copyFiles(db); break;
                    case MOVE: moveFiles(db); break;
                }
            }

            e.setDropCompleted(true);
        };

        fileTable.setOnDragDropped(handlerDrop);
    }

    /**
     *  Copy files in the file system.
     */
    private void copyFiles(final Dragboard db) {
        for (File f : db.getFiles()) {
            try {
                // Keeps the source file name inside the observed directory; without
                // REPLACE_EXISTING an existing target makes the copy fail, and that file is logged
                // and skipped while the loop goes on with the next one.
                Files.copy(f.toPath(), observedDir.resolve(f.getName()));
            } catch (Exception ex) {
                logger.warn("Impossible to copy the file {}", f.getName());
            }
        }
    }

    /**
     *  Move files in the file system.
     */
    private void moveFiles(final Dragboard db) {
        for (File f : db.getFiles()) {
            try {
                // As with copying, a name clash or other error only logs a warning for that file;
                // the new row then appears through the watcher's create event.
                Files.move(f.toPath(), observedDir.resolve(f.getName()));
            } catch (Exception ex) {
                logger.warn("Impossible to move the file {}", f.getName());
            }
        }
    }

    /**
     * Adds a mouse click listener to the file table.
     */
    private void setupFileTableMouseClickListener() {

        // A secondary click always re-shows the menu at the pointer, and a double primary click
        // opens only the focused selected item.
        fileTable.setOnMouseClicked(e -> {
            // hide previous context menu.
            contextMenu.hide();

            if (e.getButton() == MouseButton.SECONDARY) {
                // display the context menu.
                contextMenu.show(this, e.getScreenX(), e.getScreenY());
            } else if (e.getClickCount() == 2) {
                // open the file with double click
                final ItemFile file = fileTable.getSelectionModel().getSelectedItem();
                if (file != null) open(file.getPath().toFile());
            }
        });
    }

    /**
     *  Add a listener for the keyboard interaction.
     */
    private void setupFileTableKeyPressListener() {
        // shortcut keys.
        fileTable.setOnKeyPressed(e -> {

            switch (e.getCode()) {
                case ENTER:
                    // Opens every selected file, each on its own thread, through open.
                    for (final ItemFile ifile : fileTable.getSelectionModel().getSelectedItems()) {
                        open(ifile.getPath().toFile());
                    }
                    break;
                case C:
                    if (e.isControlDown()) {
                        copy();
                    }
                    break;
                case V:
                    if (e.isControlDown()) {
                        paste();
                    }
                    break;
                case DELETE:
                    // Delete and F2 act without modifiers, while C and V need Control so that
                    // plain typing in the table does nothing.
                    delete();
                    break;
                case F2:
                    rename();
                    break;
            }
        });
    }

    private void setupNameColumn() {
        // Every name cell can enter edit mode, but the table itself is only editable during
        // rename, so editing starts only through F2 or the menu.
        nameColumn.setCellFactory(column -> new TextFieldDragNDropCell());
        nameColumn.setEditable(true);

        // data change event handling
        nameColumn.setOnEditCommit(ev -> {

            final ItemFile rowValue = ev.getRowValue();
            final String newValue = ev.getNewValue();

            // move old file to new file
            final Path newPath = rowValue.getPath().getParent().resolve(newValue);
            try {
                // An atomic move either fully renames or fails; on failure only a warning is
                // logged and the file keeps its old name on disk.
                Files.move(rowValue.getPath(),
                        newPath,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ex) {
                if (logger.isWarnEnabled()) {
                    logger.warn("Could not move file from {} to {}",
                            rowValue.getPath(), newPath, ex);
                }
            }
        });

        // bind the text property to the name element.
        nameColumn.setCellValueFactory((d) -> d.getValue().nameProperty());
        nameColumn.setSortable(true);
    }

    private void rename() {
        // With no selection the index is -1, which is passed on to edit unchanged.
        final int selectedRow = fileTable
                .getSelectionModel()
                .getSelectedIndex();

        // temporarily set file table editable mode to start the editing of the cell.
        fileTable.setEditable(true);
        // The edit goes to whichever column comes first in the table, which the layout makes the
        // name column.
        fileTable.edit(selectedRow, fileTable.getColumns().get(0));
        fileTable.setEditable(false);
    }

    Path getObservedDir() {
        return observedDir;
    }

    WatchKey getObservedDirWatchKey() {
        return observedDirWatchKey;
    }

    void setObservedDirWatchKey(WatchKey observedDirWatchKey) {
        this.observedDirWatchKey = observedDirWatchKey;
    }

    /**
     * Handle update to a given file of the observed directory.
     *
     * @param relPath the path to the file that was modified relative to the observed directory.
     */
    void onFileModify(Path relPath) {
        // Watch events carry names relative to the registered directory, so they are resolved
        // against observedDir before being compared with the stored absolute paths.
        final Path absPath = observedDir.resolve(relPath);

        // find the file in the file table
        for (final ItemFile item : fileTable.getItems()) {
            if (item.getPath().equals(absPath)) {
                // Only the first matching row is refreshed; the loop stops there.
                item.update();
                break;
            }
        }
    }

    /**
     * Handle the creation of a new file in the observed directory.
     *
     * @param relPath the path to the file that was modified relative to the observed directory.
     */
    void onFileCreate(Path relPath) {

        final Path absPath = observedDir.resolve(relPath);

        // Directories never get a row, and entries rejected by the filter, or whose filter check
        // throws, are dropped silently, matching the initial listing.
        if (Files.isDirectory(absPath)) return;
        try {
            if (!fileFilter.accept(absPath)) return;
        } catch (IOException ex) {
            return;
        }

        final ItemFile newFile = new ItemFile(absPath);

        fileTable.getItems().add(newFile);
        // The new row is first sorted into place by name, then made the only selection, so a
        // freshly pasted or dropped file is highlighted.
        fileTable.sort();
        fileTable.getSelectionModel().clearSelection();
        fileTable.getSelectionModel().select(newFile);
    }

    /**
     * Handle the deletion of a file in the observed directory.
     *
     * @param relPath the path to the file that was modified relative to the observed directory.
     */
    void onFileDelete(Path relPath) {
        final Path absPath = observedDir.resolve(relPath);

        // find and delete the file in the file table
        for (final ItemFile item : fileTable.getItems()) {
            if (item.getPath().equals(absPath)) {
                // Removing and then breaking at once avoids iterating further over the list that
                // was just changed.
                fileTable.getItems().remove(item);
                break;
            }
        }

        fileTable.sort();
    }

    /**
     * Puts only the focused selected file on the system clipboard, even when several rows are
     * selected.
     */
    private void copy() {
        final ItemFile selected = fileTable.getSelectionModel().getSelectedItem();
        if (selected == null) return;

        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putFiles(Arrays.asList(selected
                .getPath()
                .toFile()));
        clipboard.setContent(content);
    }

    private void paste() {
        final Clipboard clipboard = Clipboard.getSystemClipboard();

        // Anything other than a list of files, such as text, is ignored; directories inside the
        // list are skipped, and each remaining file is copied through copyFileToThisDir.
        final Object files = clipboard.getContent(DataFormat.FILES);

        if (files == null) return;

        if (files instanceof List) {
            final List<?> fileList = (List<?>) files;

            for (Object o : fileList) {
                if (o instanceof File) {
                    final File f = (File) o;
                    if (!f.isDirectory()) copyFileToThisDir(f);
                }
            }
        }
    }

    private void copyFileToThisDir(final File f) {
        String name = f.getName();

        // Compared with observedDir to detect pasting a file back into its own directory.
        final Path parentFolder = f.getParentFile().toPath();

        // if pasted in the same folder rename, it so the same file is not
        // overwritten.
        if (observedDir.equals(parentFolder)) {
            // add _copy suffix
            final int index = name.lastIndexOf('.');
            if (index == -1) {
                name += "_copy";
            } else {
                final String woExtension = name.substring(0, index);
                name = woExtension + "_copy" + name.substring(index, name.length());
            }
        }

        final Path newPath = observedDir.resolve(name);

        // An existing target, including an earlier "_copy" file, is replaced only after the user
        // confirms; cancelling ends the paste for this file.
        if (newPath.toFile().exists()) {
            if (!askForOverride(newPath)) return;
        }

        try {
            // REPLACE_EXISTING is needed because overwriting has already been approved by the
            // dialog above.
            Files.copy(f.toPath(), newPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.warn("Could not copy file {}", f.getName(), ex);
        }

    }

    private boolean askForOverride(final Path newPath) {

        // Blocks until the dialog closes; closing it without pressing OK counts as a refusal.
        final Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Override file?");
        alert.setHeaderText("The file already exists, override?");
        alert.setContentText(newPath.getFileName().toString());

        final Optional<ButtonType> result = alert.showAndWait();
        return (result.isPresent() && (result.get() == ButtonType.OK));
    }

    private void delete() {
        // Deletes only the focused selected item, even when several rows are selected.
        final ItemFile file = fileTable.getSelectionModel().getSelectedItem();
        if (file == null) return;

        // ask for confirmation
        final Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Delete file?");
        alert.setHeaderText("Are you sure you want to permanently delete this file?");

        alert.setContentText(file.getName());

        final Optional<ButtonType> result = alert.showAndWait();

        if (result.isPresent() && result.get() == ButtonType.OK){

            // actually delete the file
            try {
                // The table is not changed here; the row disappears when the watcher reports the
                // deletion through onFileDelete.
                Files.delete(file.getPath());
            } catch (Exception ex) {
                logger.warn("Impossible to delete the file {}", file.getName());
            }
        }
    }

    private void open(File file) {
        try {
            if (Desktop.isDesktopSupported()) {
                // Desktop.open runs on a separate thread, so launching an external application
                // does not block the JavaFX thread; its IOException is logged from that thread.
                new Thread(() -> {
                    try {
                        Desktop.getDesktop().open(file);
                    } catch (IOException e) {
                        logger.error("Cannot open file {}", file, e);
                    }
                }).start();
            }
        } catch (Exception ex) {
            logger.error("Impossible to open the file {}", file.getName());
        }
    }

    void setToNoDirectory() {
        // Clears the watch registration before dropping observedDir, because unregister looks up
        // the viewer's stored key.
        FileWatcherService.sharedInstance().ifPresent(watcher -> watcher.unregister(this));
        fileTable.getItems().clear();
        this.observedDir = null;
    }

    void setDirectory(Path pathToDir) {

        // A null path throws at once, while a path that is not a directory leaves the current view
        // untouched.
        Objects.requireNonNull(pathToDir);

        if (!Files.isDirectory(pathToDir)) {
            return;
        }
        // Re-selecting the same directory returns here, so the table is not reloaded and the watch
        // key is not re-registered.
        if (pathToDir.equals(observedDir)) {
            // the directory is the same as the one that is already observed.
            return;
        }

        // end the observation of the former directory
        FileWatcherService.sharedInstance().ifPresent(watcher -> watcher.unregister(this));
        this.observedDir = pathToDir;
        // setup observation for the new directory
        FileWatcherService.sharedInstance().ifPresent(watcher -> watcher.register(this));

        fileTable.getItems().clear();

        // The stream applies fileFilter, so only accepted entries become rows; closing it is
        // handled by try-with-resources.
        try (final DirectoryStream<Path> ds = Files.newDirectoryStream(observedDir, fileFilter)) {
            for (final Path path : ds) {
                fileTable.getItems().add(new ItemFile(path));
            }
        } catch (IOException ex) {
            // A listing failure unregisters the new watch and clears the table, leaving the viewer
            // with no directory.
            setToNoDirectory();
        }

        fileTable.sort();
    }

    /**
     * Base cell for every column: it turns the cell value into text with the given function and
     * starts a drag from any row.
     */
    private class DragNDropCell<T> extends TableCell<ItemFile, T> {
        private Function<T, String> renderFunction;


        public DragNDropCell(final Function<T, String> renderFunction) {
            this.renderFunction = renderFunction;

            setOnDragDetected(e -> {
                // The drag carries all selected files of the table, not just the row under the
                // pointer, offered in the outbound modes.
                final Dragboard db = this.startDragAndDrop(outboundTransferModes);
                final ClipboardContent content = new ClipboardContent();
                content.putFiles(getTableView().getSelectionModel()
                        .getSelectedItems()
                        .stream()
                        .map(itemFile -> itemFile.getPath().toFile())
                        .collect(Collectors.toList()));

                db.setContent(content);
            });
        }

        @Override
        protected void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);

            // Empty and null cells are blanked so that reused cells do not keep text from an
            // earlier item.
            if ((item == null) || empty) {
                this.setText(null);
                this.setGraphic(null);
            } else {
                this.setText(renderFunction.apply(item));
            }
        }
    }

    /**
     * Name cell that swaps its label for a text field during editing and commits the typed name,
     * which triggers the rename in the column's commit handler.
     */
    private class TextFieldDragNDropCell extends DragNDropCell<String> {

        private TextField tf = null;

        public TextFieldDragNDropCell() {
            super(text -> text);
        }

        @Override
        public void startEdit() {
            super.startEdit();
            // The text field is built once per cell on first edit and reused for later edits.
            if (tf == null) createTextField();

            tf.setText(getItem());

            setText(null);
            setGraphic(tf);
            tf.requestFocus();
            // Preselects the name without its extension, so for "data.csv" only "data" is
            // highlighted.
            tf.selectRange(0, tf.getText().indexOf('.'));
        }

        private void createTextField() {
            tf = new TextField("");

            tf.setOnKeyPressed(e -> {
                switch (e.getCode()) {
                case ESCAPE:
                    cancelEdit();
                    break;
                case ENTER:
                    // Enter commits the text and hands focus back to the table so keyboard
                    // shortcuts work again.
                    commitEdit(tf.getText());
                    getTableView().requestFocus();
                    break;
                }
            });

            // Losing focus while still editing cancels, so clicking elsewhere discards the typed
            // name instead of renaming.
            tf.focusedProperty().addListener((ob, ol, ne) -> {
                if (Boolean.FALSE.equals(ne) && this.isEditing()) {
                    cancelEdit();
                }
            });
        }

        @Override
        public void cancelEdit() {
            super.cancelEdit();

            // Restores the plain text label in place of the field.
            setText(getItem());
            setGraphic(null);
            getTableView().requestFocus();
        }

        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);

            if (empty || item == null) {
                setText(null);
                setGraphic(null);
            } else {
                // A row update that arrives while editing keeps the text field shown and refreshes
                // its content to the new value.
                if (isEditing()) {
                    if (tf != null) {
                        tf.setText(item);
                    }
                    setText(null);
                    setGraphic(tf);
                } else {
                    setText(item);
                    setGraphic(null);
                }
            }
        }
    }

    /**
     * Service that listens for updates for all observed directories and notifies the respective
     * file viewers.
     */
    static class FileWatcherService extends Service<Void> {

        /**
         * Created lazily by sharedInstance and then reused by every viewer; stays empty if
         * creating the WatchService failed, so callers skip watching.
         */
        static Optional<FileWatcherService> sharedService = Optional.empty();

        private final WatchService watcher;

        /**
         * Maps each registered directory's key to its viewer; read in the event dispatch on the
         * application thread.
         */
        private final Map<WatchKey, FileViewer> watchKeyToFileViewer;

        static Optional<FileWatcherService> sharedInstance() {

            if (!sharedService.isPresent()) {
                // create and start an observer
                try {
                    FileWatcherService service = new FileWatcherService();
                    // Starting the service runs createTask's loop in the background; a JavaFX
                    // Service is started from the application thread.
                    service.start();

                    sharedService = Optional.of(service);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed start is logged and leaves the shared service empty, so the next
                    // call tries again.
                    sharedService = Optional.empty();
                }
            }

            return sharedService;
        }

        /**
         * Constructor
         * @throws IOException the watcher of the filesystem cannot be created.
         */
        private FileWatcherService() throws IOException {
            this.watcher = FileSystems.getDefault().newWatchService();
            this.watchKeyToFileViewer = new HashMap<>();
        }

        void register(FileViewer fileViewer) {

            final Path dirToObserve = fileViewer.getObservedDir();
            // The viewer must already hold its new directory; setDirectory has checked it with
            // Files.isDirectory.
            assert Files.isDirectory(dirToObserve);

            try {
                // Create, modify and delete events are requested; OVERFLOW is always delivered by
                // the WatchService without being asked for.
                WatchKey watchKey =
                        dirToObserve.register(watcher,
                                StandardWatchEventKinds.ENTRY_CREATE,
                                StandardWatchEventKinds.ENTRY_MODIFY,
                                StandardWatchEventKinds.ENTRY_DELETE);

                watchKeyToFileViewer.put(watchKey, fileViewer);
                // The key is stored on the viewer so that unregister can later cancel it and drop
                // the map entry.
                fileViewer.setObservedDirWatchKey(watchKey);
            } catch (Exception ex) {
                fileViewer.setObservedDirWatchKey(null);
                ex.printStackTrace();
            }
        }

        void unregister(FileViewer fileViewer) {
            final WatchKey watchKey = fileViewer.getObservedDirWatchKey();
            if (watchKey != null) {
                // Cancelling stops further events for the key; batches already passed to runLater
                // are dropped by the null check in the dispatcher.
                watchKey.cancel();
                watchKeyToFileViewer.remove(watchKey);
            }
        }

        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {

                @SuppressWarnings("unchecked")
                @Override
                protected Void call() throws Exception {
                    // Runs until the task is stopped: take blocks until some registered directory
                    // has events.
                    for (;;) {
                        // wait for key to be signaled
                        WatchKey key = watcher.take();
                        // The events are polled here on the background thread, while the viewer
                        // lookup and table changes run later on the application thread.
                        final List<WatchEvent<?>> events = key.pollEvents();

                        // the viewers and their table are only used on the application thread, where they are registered
                        Platform.runLater(() -> {
                            final FileViewer viewer = watchKeyToFileViewer.get(key);
                            // The viewer may have been unregistered between the event and this
                            // run, in which case the batch is dropped.
                            if (viewer == null) return; // unregistered since

                            for (WatchEvent<?> event: events) {
                                @SuppressWarnings("rawtypes")
                                WatchEvent.Kind kind = event.kind();

                                // Each event's context is the file name relative to the watched
                                // directory, which the viewer resolves itself.
                                if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
                                    Path relPath = ((WatchEvent<Path>)event).context();
                                    viewer.onFileCreate(relPath);
                                } else if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
                                    Path relPath = ((WatchEvent<Path>)event).context();
                                    viewer.onFileDelete(relPath);
                                } else if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
                                    Path relPath = ((WatchEvent<Path>)event).context();
                                    viewer.onFileModify(relPath);
                                } else if (kind == StandardWatchEventKinds.OVERFLOW) {
                                    logger.warn("Lost entries");
                                    // An overflow means events were lost; it is only logged and
                                    // the remaining events are handled.
                                    continue;
                                }
                            }
                        });

                        // Resetting re-arms the key; without it the WatchService would deliver no
                        // further events for that directory.
                        key.reset();
                    }
                }
            };
        }
    }
}
