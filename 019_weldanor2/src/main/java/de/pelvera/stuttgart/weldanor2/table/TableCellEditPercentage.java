package de.pelvera.stuttgart.weldanor2.table;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

/**
 * Table cell that can be edited and displays a percentage.
 *
 * @param <S> Item type
 */
public class TableCellEditPercentage<S> extends TableCellEditTextField<Number, S> {

    /**
     * Uses the same percentage formatter as InheritedTreeTableCellPercentage.
     */
    public TableCellEditPercentage() {
        super(TextFormatters.percentageFormatter());
    }
}
