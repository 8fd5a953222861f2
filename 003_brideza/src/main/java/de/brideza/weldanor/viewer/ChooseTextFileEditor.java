package de.brideza.weldanor.viewer;

import javafx.stage.FileChooser;

import org.controlsfx.control.PropertySheet;

/**
 * File editor whose chooser offers only files matching *.txt.
 */
public class ChooseTextFileEditor<T> extends ChooseFileEditor<T> {

    /**
     * Creates a new text file chooser editor
     * 
     * @param item
     *            The item that holds the file path
     */
    public ChooseTextFileEditor(final PropertySheet.Item item) {
        super(item, new FileChooser.ExtensionFilter("txt-Files", "*.txt"));
    }

}
