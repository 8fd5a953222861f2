/*
 * Occupancy density units, each holding its display text and a pair of functions converting to and
 * from the standard density, which is person/m² since that unit maps by identity.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.units;

import java.util.function.UnaryOperator;

public enum OccupancyUnit {
	
	PERSON_M2("person/m²", d -> d, d -> d),
	/**
	 * Taking the reciprocal undoes itself, so both directions use 1/d: 4 m²/person gives 0.25
	 * person/m² and back. A zero value gives Infinity, and a null one throws.
	 */
	M2_PERSON("m²/person", d -> 1/d, d -> 1/d);

	private String representation;
	private UnaryOperator<Double> fromConverter;
	private UnaryOperator<Double>toConverter;
	
	OccupancyUnit(String rep, UnaryOperator<Double> fromConverter, UnaryOperator<Double> toConverter) {
		this.representation=rep;
		this.fromConverter=fromConverter;
		this.toConverter=toConverter;
	}	
	
	public Double convertFromStandard(Double density) {
		return fromConverter.apply(density);
	}
	
	public Double convertToStandard(Double density) {
		return toConverter.apply(density);
		
	}
	
	public String getRepresentation() {
		return representation;
	}
	
	public String toString() {
		return representation;
	}
}
