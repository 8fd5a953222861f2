package de.pelvera.stuttgart.weldanor2.table;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

/**
 * Table cell that can be edited and holds a year. Does display nothing, if given value equals Integer.MAX_VALUE or Integer.MIN_VALUE
 *
 * @param <S> Item type
 */
public class TableCellEditYear<S> extends TableCellEditTextField<Number, S> {

    public TableCellEditYear() {
        super(TextFormatters.yearFormatter());
    }

    /**
     * Bypasses the converter for display.
     */
    @Override
    protected void update(Number item) {
        // Null maps to MIN_VALUE, so null, MIN_VALUE and MAX_VALUE all show as empty text.
        int year = item == null ? Integer.MIN_VALUE : item.intValue();
        tf.setText(year != Integer.MIN_VALUE && year != Integer.MAX_VALUE ? String.valueOf(year) : "");
        this.setGraphic(tf);
    }
}
