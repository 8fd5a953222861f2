/*
 * A double property that clamps every value set through set or setValue into the range held by its
 * two bound properties. The bounds are properties themselves and can change later, but changing
 * them does not re-clamp the current value.
 */
package de.pelvera.stuttgart.weldanor2.utils;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public class RangedDoubleProperty extends SimpleDoubleProperty {

	private DoubleProperty minValue;
	private DoubleProperty maxValue;
	
	
	public RangedDoubleProperty(double startValue) {
		this(startValue, -Double.MAX_VALUE, Double.MAX_VALUE);
	}
	
	public RangedDoubleProperty(double startValue, double minValue, double maxValue) {
		super(startValue);
		// A minimum above the maximum is rejected. Equal bounds pin every set value to that one
		// number.
		if(minValue > maxValue)
			throw new IllegalArgumentException();
		this.minValue = new SimpleDoubleProperty(minValue);
		this.maxValue = new SimpleDoubleProperty(maxValue);
	}
	
	
	@Override
	public void set(double d) {
		// With bounds 0 and 10, set(12) stores 10 and set(-3) stores 0.
		super.set(Math.max(minValue.get(), Math.min(d, maxValue.get())));
		super.fireValueChangedEvent();
	}
	
	@Override
	public void setValue(Number d) {
		set(d.doubleValue());
	}
	
	public DoubleProperty minValue() {
		return minValue;
	}
	
	public DoubleProperty maxValue() {
		return maxValue;
	}

	
}
