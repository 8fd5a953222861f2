/*
 * Pairs a color with a half-open numeric range: contains accepts from inclusively and to
 * exclusively, so for 0 to 10 the value 10 is outside.
 */
package de.brideza.weldanor.viewer;

import javafx.scene.paint.Color;

public class ColorInterval {
	private double from;
	private double to;
	private Color color;
	
	public ColorInterval(double from, double to, Color color) {
		this.from = from;
		this.to = to;
		this.color = color;
	}
	
	public boolean contains(double value) {
		if (value >= from && value < to) {
			return true;
		}
		return false;
	}
	
	public Color getColor() {
		return color;
	}
}
