package de.brideza.weldanor.viewer;

import javafx.stage.FileChooser;

import org.controlsfx.control.PropertySheet;

/**
 * File editor whose chooser offers only files matching *.xml.
 */
public class ChooseXMLFileEditor<T> extends ChooseFileEditor<T> {

    /**
     * Creates a new XML file chooser editor
     * 
     * @param item
     *            The item that holds the file path
     */
    public ChooseXMLFileEditor(final PropertySheet.Item item) {
        super(item, new FileChooser.ExtensionFilter("xml-Files", "*.xml"));
    }

}
