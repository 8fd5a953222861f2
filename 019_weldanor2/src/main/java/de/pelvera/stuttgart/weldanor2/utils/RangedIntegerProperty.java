/*
 * An int property that clamps each value given to set or setValue into the range of its minValue
 * and maxValue properties, rejecting a minimum above the maximum.
 */
package de.pelvera.stuttgart.weldanor2.utils;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class RangedIntegerProperty extends SimpleIntegerProperty {

	private IntegerProperty minValue;
	private IntegerProperty maxValue;
	
	
	public RangedIntegerProperty(int startValue, int minValue, int maxValue) {
		super(startValue);
		if(minValue > maxValue)
			throw new IllegalArgumentException();
		this.minValue = new SimpleIntegerProperty(minValue);
		this.maxValue = new SimpleIntegerProperty(maxValue);
	}
	
	
	@Override
	public void set(int d) {
		// With bounds 1 and 5, set(9) stores 5. setValue(2.9) is first truncated by intValue to 2.
		super.set(Math.max(minValue.get(), Math.min(d, maxValue.get())));
		super.fireValueChangedEvent();
	}
	
	@Override
	public void setValue(Number d) {
		set(d.intValue());
	}
	
	public IntegerProperty minValue() {
		return minValue;
	}
	
	public IntegerProperty maxValue() {
		return maxValue;
	}

	
}
