/*
 * Wraps a FunctionMapping as three JavaFX string properties for table binding. The function list
 * is joined with "\n" into one string, the format that FunctionEditorDialog.show splits back into
 * lines. For example, ["a", "b"] gives "a\nb" and an empty list gives "". The no-argument
 * constructor leaves all three values null.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.FunctionMapping;

import java.util.StringJoiner;

import javafx.beans.property.SimpleStringProperty;

public class FunctionMappingProperty {

    private SimpleStringProperty functionsString = new SimpleStringProperty();
    private SimpleStringProperty primaryString = new SimpleStringProperty();;
    private SimpleStringProperty secondaryString = new SimpleStringProperty();;

    public FunctionMappingProperty(FunctionMapping map) {
        StringJoiner j = new StringJoiner("\n");
        for (String func : map.getFunctions()) {
            j.add(func);
        }
        functionsString.set(j.toString());
        primaryString.set(map.getPrimaryZoneUsageTypeId());
        secondaryString.set(map.getSecondaryZoneUsageTypeId());
    }

    public FunctionMappingProperty() {
    }

    /**
     * The live property object is returned, so bindings and edits made through it change this
     * instance.
     */
    public SimpleStringProperty getFunctionsString() {
        return functionsString;
    }

    public SimpleStringProperty getPrimaryString() {
        return primaryString;
    }

    public SimpleStringProperty getSecondaryString() {
        return secondaryString;
    }

}
