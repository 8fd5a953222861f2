/*
 * Carries mesh data for the viewer: point coordinates, int arrays of faces, colors and a
 * two-dimensional array of feature objects, plus a move offset in X, Y and Z. The constructor
 * keeps the given arrays themselves, so later changes made by the caller show through the getters,
 * and no check ties the array lengths together.
 */
package de.brideza.weldanor.viewer;

import javafx.scene.paint.Color;

public class JavafxViewerData {
	/**
	 * Solid has the points and one array of faces
	 */
	private double[][] points;
	private int[][] faces;
	private Color[] colors;
	private Object[][] features;
	private double moveX;
	private double moveY;
	private double moveZ;
	
	public double getMoveX() {
		return moveX;
	}

	public void setMoveX(double moveX) {
		this.moveX = moveX;
	}

	public double getMoveY() {
		return moveY;
	}

	public void setMoveY(double moveY) {
		this.moveY = moveY;
	}
	
	public double getMoveZ() {
		return moveZ;
	}

	public void setMoveZ(double moveZ) {
		this.moveZ = moveZ;
	}

	public JavafxViewerData(double[][] points, int[][] faces, Color[] colors, Object[][] features) {
		this.points = points;
		this.faces = faces;
		this.colors = colors;
		this.features = features; 
	}
	
	 public Object[][] getFeatures() {
		 return features;
	 }
	 
	 public int[][] getFaces() {
		 return faces;
	 }
	 
	 public double[][] getPoints() {
		 return points;
	 }
	 
	 public Color[] getColors() {
		 return colors;
	 }

}
