/*
 * Loads a building physics library from XML through the validating superclass, then indexes its
 * materials, construction types, window types and shading types by id so each ...ById lookup is
 * one map read that throws WeldaNorLibraryAccessException when the id is absent. resolvedCategory
 * merges layers into a BuildingPhysicsCategoryResolved in a fixed order: building type, then the
 * year range holding the year, then a variant taken from that range, or from the type when no
 * range matched. The merged result is cached per type/year/variant key. The id maps are filled
 * only in the constructor and only read afterwards.
 */
package de.pelvera.stuttgart.weldanor2.library;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsLibrary;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariant;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariantId;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingYearRange;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ConstructionLib;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ShadingLib;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.WindowType;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

public class BuildingPhysics extends DefaultDataLibrary<BuildingPhysicsLibrary> {

	/**
	 * One entry per bundled library file; get loads the file on first use and keeps the instance.
	 * If loading fails, the error is logged, null is returned and the field stays null, so the
	 * next call tries the file again.
	 */
	public enum Library implements LibraryEnum<BuildingPhysics> {
		GERMAN_BUILDING_TYPOLOGY("GermanBuildingTypologyLibrary_IWU_v2.xml"),
		NYC_BUILDING_TYPOLOGY("NYCTypologyLibrary.xml");

		private String		  fileName;
		private BuildingPhysics buildingPhysics;

		private Library(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public BuildingPhysics get() {
			if (buildingPhysics == null) {
				try {
					buildingPhysics = new BuildingPhysics(standardLibraryStreamSource(fileName));
				} catch (JAXBException | SAXException ex) {
					logger.error("Cannot read predefined physics library named {}!", fileName, ex);
				}
			}
			return buildingPhysics;
		}

		@Override
		public File getFile() {
			return file(fileName);
		}
	}

	/**
	 * Returns obj unchanged or throws WeldaNorLibraryAccessException with msg; package-visible so
	 * the resolved category's getters report missing values the same way.
	 */
	static <T> T requireNonNull(T obj, String msg) {
		if (obj == null) {
			throw new WeldaNorLibraryAccessException(msg);
		}
		return obj;
	}

	/**
	 * With duplicate ids, a later put replaces an earlier one, so the last entry in document order
	 * wins.
	 */
	private final Map<Integer, ConstructionLib.MaterialCategory.Material>				  materialsById		 = new HashMap<>();
	private final Map<String, ConstructionLib.ConstructionCategory.ConstructionType>	  constructionTypesById = new HashMap<>();
	private final Map<String, WindowType>								  windowTypesById		 = new HashMap<>();
	private final Map<String, ShadingLib.ShadingType>					  shadingTypesById		 = new HashMap<>();
	/**
	 * Cache of merged categories; every distinct year is its own key, so 1970 and 1975 get
	 * separate entries even when both fall in one year range.
	 */
	private final Map<BuildingPhysicsCategoryKey, BuildingPhysicsCategoryResolved>	bpCategories		 = new ConcurrentHashMap<>();

	public BuildingPhysics(StreamSource physicsLibXML) throws JAXBException, SAXException {
		super(physicsLibXML, BuildingPhysicsLibrary.class, "BuildingPhysicsLibraries.xsd",
				"de.pelvera.stuttgart.weldanor2.jaxb.physics");
		// Uses the library object the superclass constructor has already unmarshalled and
		// validated.
		for (ConstructionLib.MaterialCategory mc : library.getConstructionLib().getMaterialCategory()) {
			for (ConstructionLib.MaterialCategory.Material m : mc.getMaterial()) {
				materialsById.put(m.getId(), m);
			}
		}
		for (ConstructionLib.ConstructionCategory cc : library.getConstructionLib().getConstructionCategory()) {
			for (ConstructionLib.ConstructionCategory.ConstructionType ct : cc.getConstructionType()) {
				constructionTypesById.put(ct.getId(), ct);
			}
		}
		for (WindowType wt : library.getWindowLib().getWindowType()) {
			windowTypesById.put(wt.getId(), wt);
		}
		for (ShadingLib.ShadingType st : library.getShadingLib().getShadingType()) {
			shadingTypesById.put(st.getId(), st);
		}
	}

	/**
	 * Unknown type ids throw before the cache is touched, and a null or blank id is rejected by
	 * the key constructor. Example: type T, year 1975, variant "x", with a range 1969–1978 holding
	 * variant x: the result has T's values, overwritten by the range's non-null values, then by
	 * x's. Without a year, or with no matching range, x is looked up among T's own variants
	 * instead; an unmatched variant id adds nothing.
	 */
	public BuildingPhysicsCategoryResolved resolvedCategory(String buildingTypeId, Optional<Integer> buildingYear,
			Optional<String> buildingPhysicsVariantId) {
		BuildingPhysicsCategoryKey bpck = new BuildingPhysicsCategoryKey(buildingTypeId, buildingYear,
				buildingPhysicsVariantId);
		BuildingType buildingType = findBuildingType(buildingTypeId);
		return bpCategories.computeIfAbsent(bpck, key -> {
			// The constructor has already applied the building type's own values.
			BuildingPhysicsCategoryResolved cat = new BuildingPhysicsCategoryResolved(this, buildingType);
			BuildingYearRange range = findYearRange(buildingType, buildingYear);
			if (range != null) {
				cat.overrideWith(range);
				cat.overrideWith(findBuildingVariant(range, buildingPhysicsVariantId));
			} else {
				cat.overrideWith(findVariant(buildingType, buildingPhysicsVariantId));
			}
			return cat;
		});
	}

	public ConstructionLib.MaterialCategory.Material materialById(Integer id) {
		return requireNonNull(materialsById.get(id), String.format("Material with id=%s not found!", id));
	}

	public ConstructionLib.ConstructionCategory.ConstructionType constructionTypeById(String id) {
		return requireNonNull(constructionTypesById.get(id), String.format("Construction type with id=%s not found!", id));
	}

	public WindowType windowTypeById(String id) {
		return requireNonNull(windowTypesById.get(id), String.format("Window type with id=%s not found!", id));
	}

	public ShadingLib.ShadingType shadingTypeById(String id) {
		return requireNonNull(shadingTypesById.get(id), String.format("Shading type with id=%s not found!", id));
	}

	/**
	 * A missing bound prints as dots; from 1969 with no end gives "1969 - ...", no start with end
	 * 1978 gives " ... - 1978".
	 */
	public String printableYearRange(BuildingYearRange range) {
		return new StringBuilder()
				.append(range.getFromInclusive() == null ? " ..." : range.getFromInclusive().getYear())
				.append(" - ")
				.append(range.getToInclusive() == null ? "..." : range.getToInclusive().getYear()).toString();
	}

	/**
	 * Lists each type id, its type-level variants, then each year range with that range's variants
	 * indented beneath it.
	 */
	public String printableBuildingPhysicsCategories() {
		StringBuilder result = new StringBuilder("Tree of Building Physics Categories:\n");

		for (BuildingType type : library.getBuildingType()) {
			result.append(type.getId());

			for (BuildingPhysicsVariant variant : type.getBuildingPhysicsVariant()) {
				result.append(String.format("  ├——— variant: %s%n", variant.getId()));
			}

			for (BuildingYearRange range : type.getBuildingYearRange()) {
				result.append(String.format("  ├——— %s%n", printableYearRange(range)));

				for (BuildingPhysicsVariant variant : range.getBuildingPhysicsVariant()) {
					result.append(String.format("  │  └——— variant: %s%n", variant.getId()));
				}
			}
		}

		return result.toString();
	}

	/**
	 * Linear search; the first type with an equal id is returned.
	 */
	private BuildingType findBuildingType(String buildingTypeId) {
		return library.getBuildingType().stream()
				.filter(bt -> bt.getId().equals(buildingTypeId))
				.findFirst()
				.orElseThrow(() -> new WeldaNorLibraryAccessException(
						String.format("Building type with id=%s not found!", buildingTypeId)));
	}

	/**
	 * Returns null when no id is given or no variant of the range matches; overrideWith treats
	 * null as nothing to apply.
	 */
	private BuildingPhysicsVariant findBuildingVariant(BuildingYearRange range, Optional<String> variantId) {
		if (variantId.isPresent()) {
			for (BuildingPhysicsVariant v : range.getBuildingPhysicsVariant()) {
				if (v.getId().equals(variantId.get())) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Same search as findBuildingVariant but over the type's own variants, used when no year range
	 * applied.
	 */
	private BuildingPhysicsVariant findVariant(BuildingType bt, Optional<String> variantId) {
		if (variantId.isPresent()) {
			for (BuildingPhysicsVariant v : bt.getBuildingPhysicsVariant()) {
				if (v.getId().equals(variantId.get())) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first range in document order whose bounds hold the year; both bounds are
	 * inclusive, only their year fields are compared, and a null bound is open. Example: 1978
	 * matches a range 1969–1978, and also a range with start 1969 and no end, whichever comes
	 * first.
	 */
	private BuildingYearRange findYearRange(BuildingType bt, Optional<Integer> buildingYear) {
		if (buildingYear.isPresent()) {
			for (BuildingYearRange range : bt.getBuildingYearRange()) {
				XMLGregorianCalendar fromCal = range.getFromInclusive();
				XMLGregorianCalendar toCal = range.getToInclusive();
				if (((fromCal == null) || (buildingYear.get() >= fromCal.getYear())) && ((toCal == null) || (buildingYear.get() <= toCal.getYear()))) {
					return range;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return library.getName();
	}

	/**
	 * Renames the underlying library in place, which also changes what toString returns.
	 */
	public void setName(String s) {
		this.library.setName(s);
	}

	/**
	 * Read-only view over the library's own list, not a copy.
	 */
	public List<BuildingType> getBuildingTypes() {
		return Collections.unmodifiableList(library.getBuildingType());
	}

	public List<BuildingPhysicsVariantId> getVariantIds() {
		return Collections.unmodifiableList(library.getBuildingPhysicsVariantId());
	}
}
