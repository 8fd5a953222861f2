package de.pelvera.stuttgart.weldanor2.table;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

/**
 * TreeTableCell that formats its given number value into an integer-representation.
 *
 * @param <S> Item type
 */
public class TreeTableCellEditInteger<S> extends TreeTableCellEditTextField<Number, S> {

    /**
     * Zero decimals gives the integer representation.
     */
    public TreeTableCellEditInteger() {
        super(TextFormatters.numberFormatter(0));
    }
}
