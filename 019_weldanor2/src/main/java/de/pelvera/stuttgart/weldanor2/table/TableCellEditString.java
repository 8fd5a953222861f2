package de.pelvera.stuttgart.weldanor2.table;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

/**
 * Table cell that can be edited and displays a string.
 *
 * @param <S> item type
 */
public class TableCellEditString<S> extends TableCellEditTextField<String, S> {

    /**
     * Plain string formatter; the value is edited as text.
     */
    public TableCellEditString() {
        super(TextFormatters.stringFormatter());
    }
}
