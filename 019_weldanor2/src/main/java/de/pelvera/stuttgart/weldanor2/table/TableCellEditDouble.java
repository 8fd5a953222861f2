package de.pelvera.stuttgart.weldanor2.table;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

/**
 * Table cell that can be edited and holds a number. The number will be rounded, depending on the given decimals amount.
 *
 * @param <S> Item type
 */
public class TableCellEditDouble<S> extends TableCellEditTextField<Number, S> {

    /**
     * Defaults to two decimal places.
     */
    public TableCellEditDouble() {
        this(2);
    }

    /**
     * decimals is passed to the number formatter that does the rounding.
     */
    public TableCellEditDouble(int decimals) {
        super(TextFormatters.numberFormatter(decimals));
    }
}
