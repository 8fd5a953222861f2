package de.pelvera.stuttgart.weldanor2.table;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

/**
 * TreeTableCell that formats its given number value.
 *
 * @param <S> Item type
 */
public class TreeTableCellEditDouble<S> extends TreeTableCellEditTextField<Number, S> {

    /**
     * Defaults to two decimal places.
     */
    public TreeTableCellEditDouble() {
        this(2);
    }

    /**
     * dec sets the number formatter's decimals.
     */
    public TreeTableCellEditDouble(int dec) {
        super(TextFormatters.numberFormatter(dec));
    }
}
