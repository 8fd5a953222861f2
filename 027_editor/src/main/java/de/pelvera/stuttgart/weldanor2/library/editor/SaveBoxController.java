package de.pelvera.stuttgart.weldanor2.library.editor;

import java.util.function.Consumer;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The box of "Save as ...": the user picks one of the opened libraries, which is then saved.
 *
 * @param <V> the libraries
 * @param <M> the memory that holds them
 */
public class SaveBoxController<V extends ItemLibrary, M extends Memory<?, V, ?, ?>> {

    private final M memory;
    private final ListView<V> list = new ListView<>();

    /**
     * @param saver saves the library picked, asking for the file
     */
    public SaveBoxController(M memory, Stage stage, Consumer<V> saver) {
        this.memory = memory;
        Button save = new Button("Save as ...");
        save.disableProperty().bind(list.getSelectionModel().selectedItemProperty().isNull());
        save.setOnAction(e -> {
            stage.close();
            saver.accept(list.getSelectionModel().getSelectedItem());
        });
        VBox box = new VBox(5, new Label("Library to save:"), list, save);
        stage.setTitle("Save a library");
        stage.setScene(new Scene(box, 300, 250));
    }

    /** Lists the libraries opened now. */
    public void updateList() {
        list.getItems().setAll(memory.libraries);
    }
}
