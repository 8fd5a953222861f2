/*
 * Static helpers that load a building physics library or an energy system and fuel library from a
 * file path. Each returns null instead of throwing when parsing or validation fails.
 */
package de.pelvera.stuttgart.weldanor2.library.utils;

import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.library.EnergySystemAndFuels;

import java.io.File;

import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

/**
 * Stellt statische Hilfsmethoden bereit, um Wertebibliotheken einzulesen.
 */
public class WeldaNorLibraryImport {
	private WeldaNorLibraryImport() {
	}

	public static BuildingPhysics buildingPhysics(String path) {
		try {
			// A JAXB or SAX failure is swallowed and null is returned, so callers must check the
			// result.
			return new BuildingPhysics(new StreamSource(new File(path)));
		} catch (JAXBException | SAXException ex) {
			// TODO Logfile
			return null;
		}
	}

	public static EnergySystemAndFuels energySystems(String path) {
		try {
			return new EnergySystemAndFuels(new StreamSource(new File(path)));
		} catch (JAXBException | SAXException ex) {
			// TODO Logfile
			return null;
		}
	}
}
