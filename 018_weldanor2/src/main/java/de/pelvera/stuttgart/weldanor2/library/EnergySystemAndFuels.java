/*
 * Holds the fuel and energy system definitions read from an XML library file and looks each one up
 * by its integer id. The constructor hands the source to the parent library loader with a schema
 * name and a JAXB package, then indexes the loaded fuels and energy systems in two maps. The
 * nested enum gives each predefined library file one shared, lazily built instance.
 */
package de.pelvera.stuttgart.weldanor2.library;

import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.EnergySystem;
import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;
import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.Fuel;

import java.io.File;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

public class EnergySystemAndFuels extends DefaultDataLibrary<EnergySystemAndFuelLibrary> {

	/**
	 * Each constant names a bundled library file and keeps the single instance built from it.
	 */
	public static enum Library implements LibraryEnum<EnergySystemAndFuels> {

		ENERGY_SYSTEM_STANDARD("EnergySystemAndFuelLibrary.xml");

		private String fileName;
		private EnergySystemAndFuels energySystemAndFuels;

		private Library(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public EnergySystemAndFuels get() {

			// The instance is built on the first call. If reading fails, the error is logged, null
			// is returned, and the next call tries again.
			if (energySystemAndFuels == null) {

				try {
					energySystemAndFuels = new EnergySystemAndFuels(standardLibraryStreamSource(fileName));
				} catch (JAXBException | SAXException ex) {
					logger.error("Cannot read predefined physics library named {}!", fileName);
				}
			}

			return energySystemAndFuels;
		}

		@Override
		public File getFile() {
			return file(fileName);
		}

	}

	/**
	 * Both maps are filled once in the constructor and only read afterwards.
	 */
	private final HashMap<Integer, Fuel> fuelById = new HashMap<>();
	private final HashMap<Integer, EnergySystem> energySystemById = new HashMap<>();

	public EnergySystemAndFuels(StreamSource esfLibXML) throws JAXBException, SAXException {
		super(esfLibXML, EnergySystemAndFuelLibrary.class, "EnergySystemAndFuelLibraries.xsd",
				"de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel");

		// If two entries share an id, the later one replaces the earlier one in the map.
		for (Fuel fuel : library.getFuel()) {
			fuelById.put(fuel.getId(), fuel);
		}

		for (EnergySystem system : library.getEnergySystem()) {
			energySystemById.put(system.getId(), system);
		}
	}

	public Fuel getFuelById(Integer id) {
		return fuelById.get(id);
	}

	public EnergySystem getEnergySystemById(Integer id) {
		return energySystemById.get(id);
	}
}
