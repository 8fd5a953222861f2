/*
 * Property-sheet editor that shows a button labelled with the current file's name; clicking it
 * opens a file dialog with the given extension filters. The chosen absolute path is written back
 * into the item's StringProperty. The separate value property served by getValue and setValue is
 * not linked to that path.
 */
package de.brideza.weldanor.viewer;

import java.io.File;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.FileChooser;

import org.controlsfx.control.PropertySheet;
import org.controlsfx.property.editor.PropertyEditor;

public class ChooseFileEditor<T> implements PropertyEditor<T> {

    private Button button;

    /**
     * The actual value of the editor
     */
    private final ObjectProperty<T> value = new SimpleObjectProperty<>();

    /**
     * Creates a new file chooser editor
     * 
     * @param item
     *            The item that holds the file path
     */
    public ChooseFileEditor(final PropertySheet.Item item,
            FileChooser.ExtensionFilter... elements) {
    	// The item's value must be a StringProperty, otherwise this cast throws
    	// ClassCastException. A null or empty path gives the "Select File" label.
    	final StringProperty property = (StringProperty) item.getValue();
        final String text = property.get();
        if (text == null || text.length() == 0) {
        	button = new Button("Select File");
        }
        else {
        	File f = new File(text);
        	button = new Button(f.getName());
        }
        
        button.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent ae) {
				FileChooser chooser = new FileChooser();
				chooser.setTitle("Choose viewer configuration file");
				chooser.getExtensionFilters().addAll(elements);
				// No owner window is passed. A cancelled dialog returns null and leaves both the
				// label and the path unchanged.
				File selectedFile = chooser.showOpenDialog(null);
				if (selectedFile != null) {
					button.setText(selectedFile.getName());
					property.set(selectedFile.getAbsolutePath());
				}
			}
		});
    }

    @Override
	public Node getEditor() {
        return button;
    }

    @Override
    public T getValue() {
        return value.get();
    }

    @Override
    public void setValue(T value) {
        this.value.set(value);
    }

}
