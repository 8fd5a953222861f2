package de.pelvera.stuttgart.weldanor2.table;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

/**
 * Table cell for numbers that has a long value and can be edited.
 *
 * @param <S> Item type
 */
public class TableCellEditLong<S> extends TableCellEditTextField<Number, S> {

    /**
     * Uses the number formatter with zero decimals, as TreeTableCellEditInteger does.
     */
    public TableCellEditLong() {
        super(TextFormatters.numberFormatter(0));
    }
}
