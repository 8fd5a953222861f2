/*
 * Mutable holder for the refurbishment years of four building components: walls, windows, roof and
 * ground. Each field starts as an empty Optional, meaning no year is known. Getters return the
 * stored Optional and setters replace it without any check, so a null passed to a setter is stored
 * as given.
 */
package de.pelvera.stuttgart.weldanor2.physprocessing;

import java.util.Optional;

public class PhysicsComponentsRefurbishment {
	private Optional<Integer> wallRefurbishmentYear = Optional.empty();
	private Optional<Integer> windowRefurbishmentYear = Optional.empty();
	private Optional<Integer> roofRefurbishmentYear = Optional.empty();
	private Optional<Integer> groundRefurbishmentYear = Optional.empty();
	
	public Optional<Integer> getWallRefurbishmentYear() {
		return wallRefurbishmentYear;
	}

	public void setWallRefurbishmentYear(Optional<Integer> wallRefurbishmentYear) {
		this.wallRefurbishmentYear = wallRefurbishmentYear;
	}

	public Optional<Integer> getWindowRefurbishmentYear() {
		return windowRefurbishmentYear;
	}

	public void setWindowRefurbishmentYear(Optional<Integer> windowRefurbishmentYear) {
		this.windowRefurbishmentYear = windowRefurbishmentYear;
	}

	public Optional<Integer> getRoofRefurbishmentYear() {
		return roofRefurbishmentYear;
	}

	public void setRoofRefurbishmentYear(Optional<Integer> roofRefurbishmentYear) {
		this.roofRefurbishmentYear = roofRefurbishmentYear;
	}

	public Optional<Integer> getGroundRefurbishmentYear() {
		return groundRefurbishmentYear;
	}

	public void setGroundRefurbishmentYear(Optional<Integer> groundRefurbishmentYear) {
		this.groundRefurbishmentYear = groundRefurbishmentYear;
	}
}
