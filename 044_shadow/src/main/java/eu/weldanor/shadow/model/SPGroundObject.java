/*
 * Marks a city object as ground; SPCity keeps these separately but processes them alike.
 */
package eu.weldanor.shadow.model;

public class SPGroundObject extends SPCityObject {
	
	/**
	 * Leaves the inherited id null.
	 */
	public SPGroundObject() {
		super();
	}
	
	public SPGroundObject(String gmlID) {
		super(gmlID);
	}
	
}
