package de.pelvera.stuttgart.weldanor2.table;

import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;
import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * TreeTableCell that formats the cell value as a percentage.
 *
 * It takes in InheritedProperties and e.g. sets the numbers font to bold, if it is not bound.
 *
 * @param <S> Item type
 */
public class InheritedTreeTableCellPercentage<S> extends TreeTableCellEditTextField<Number, S> {

    public InheritedTreeTableCellPercentage() {
        super(TextFormatters.percentageFormatter());
    }

    @Override
    protected void update(Number item) {
        // The column must supply InheritedProperties values at this row's index, or the cast below
        // fails. The text is set first, then only the font is changed.
        super.update(item);
        // Set font of the editable property to bold, if it is not bound

        int i = this.getTableRow().getIndex();

        //noinspection unchecked
        InheritedProperties<Number> v = (InheritedProperties<Number>) getTableColumn().getCellObservableValue(i);
        // Unbound values show in bold and bound ones in normal weight. The null family keeps the
        // default family at size 12.
        tf.setFont(Font.font(null, v.isBound() ? FontWeight.NORMAL : FontWeight.BOLD, 12));
    }
}
