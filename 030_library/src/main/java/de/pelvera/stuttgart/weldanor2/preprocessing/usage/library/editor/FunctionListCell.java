package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

/**
 * List cell that does not allow to edit the last entry.
 */
public class FunctionListCell extends ListEditCell<String> {

    public FunctionListCell() {
        super(ListEditCell.IDENTITY_CONVERTER);
    }

    @Override
    public void startEdit() {
        // The last row is the placeholder, so editing it is refused. Every other row edits
        // normally.
        if (getIndex() == getListView().getItems().size() - 1) {
            // can't edit the last item that is used for displaying an empty
            // function string
            return;
        }
        super.startEdit();
    }

}
