/*
 * Holds one tree species entry that JAXB binds through its fields; unset numeric values fall back
 * to the class defaults, and the alias list is created on first access.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing.greendb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

@XmlAccessorType(XmlAccessType.FIELD)
public class Tree {

	public static final double DEFAULT_MAX_INTERCEPTION_RATE = 1.0;
	public static final double DEFAULT_SPECIES_FACTOR = 0.5;

	private String name;
	/**
	 * Boxed so that a value absent from the XML stays null, which the getter can tell apart from
	 * an explicit 0.0.
	 */
	private Double speciesFactor;
	private Double maxInterceptionRate;
	@XmlElement(name = "alias", required = false)
	@XmlElementWrapper(name = "aliases")
	private List<String> aliases;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSpeciesFactor(double speciesFactor) {
		this.speciesFactor = speciesFactor;
	}

	/**
	 * Returns 0.5 when no factor was read or set; otherwise returns the stored value.
	 */
	public double getSpeciesFactor() {
		if (speciesFactor == null) {
			return DEFAULT_SPECIES_FACTOR;
		} else {
			return speciesFactor;
		}
	}

	/**
	 * Has no setter in this class, so a value missing from the XML yields 1.0.
	 */
	public double getMaxInterceptionRate() {
		if (maxInterceptionRate == null) {
			return DEFAULT_MAX_INTERCEPTION_RATE;
		} else {
			return maxInterceptionRate;
		}
	}

	/**
	 * Returns the stored list itself, so entries a caller adds become this tree's aliases.
	 */
	public List<String> getAliases() {
		if (aliases == null) {
			aliases = new ArrayList<>();
		}
		return aliases;
	}
}
