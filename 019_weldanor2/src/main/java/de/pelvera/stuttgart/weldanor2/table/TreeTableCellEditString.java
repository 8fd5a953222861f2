package de.pelvera.stuttgart.weldanor2.table;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

/**
 * TreeTableCell that formats its given string.
 *
 * @param <S> Item type
 */
public class TreeTableCellEditString<S> extends TreeTableCellEditTextField<String, S> {

    /**
     * Plain string formatter; the value is edited as text.
     */
    public TreeTableCellEditString() {
        super(TextFormatters.stringFormatter());
    }
}
