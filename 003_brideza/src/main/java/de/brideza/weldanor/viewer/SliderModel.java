/*
 * Holds a slider's current value and visibility as observable JavaFX properties, so an editor can
 * bind or listen to them. Its range, block increment and tick layout are plain ints that notify no
 * one when changed.
 */
package de.brideza.weldanor.viewer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * The settings and the value of a slider, as the {@link SliderEditor} shows it in the property sheet.
 */
public class SliderModel {

    /**
     * The getter returns this property object itself, so callers share and change this one
     * instance; nothing keeps the value between min and max.
     */
    private final DoubleProperty value = new SimpleDoubleProperty();
    /**
     * Starts true, so a new slider is shown.
     */
    private final BooleanProperty visible = new SimpleBooleanProperty(true);
    private int min;
    private int max;
    private int blockIncrement;
    private int majorTickUnits;
    private int minorTickCount;

    public DoubleProperty getValue() {
        return value;
    }

    public BooleanProperty getVisible() {
        return visible;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getBlockIncrement() {
        return blockIncrement;
    }

    public void setBlockIncrement(int blockIncrement) {
        this.blockIncrement = blockIncrement;
    }

    public int getMajorTickUnits() {
        return majorTickUnits;
    }

    public void setMajorTickUnits(int majorTickUnits) {
        this.majorTickUnits = majorTickUnits;
    }

    public int getMinorTickCount() {
        return minorTickCount;
    }

    public void setMinorTickCount(int minorTickCount) {
        this.minorTickCount = minorTickCount;
    }
}
