/*
 * Fills a building part's missing thermal data from a building physics library and derives each
 * zone's mean U-value. process first ensures the part has a building type the library knows, then
 * settles the physics variant, drawing one by probability from the scenario when that is enabled
 * and the stored variant is unknown. It resolves a main category from the part's year, plus roof,
 * ground, window and wall categories from component refurbishment years where given. Part-level
 * values and then zone surfaces are filled only where null, and the mean U-value comes last
 * because it reads those filled values.
 */
package de.pelvera.stuttgart.weldanor2.physprocessing;

import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlLib;
import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlScenario;
import de.pelvera.stuttgart.weldanor2.datastructure.ConstructionLayer;
import de.pelvera.stuttgart.weldanor2.datastructure.ConstructionMaterial;
import de.pelvera.stuttgart.weldanor2.datastructure.ExtraRoomHeatingType;
import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariant;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariantId;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ConstructionLib;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.WindowType;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysicsCategoryResolved;
import de.pelvera.stuttgart.weldanor2.library.ShellPropertiesResolved;
import de.pelvera.stuttgart.weldanor2.probabilisticdata.ProbabilisticCategoryAssessment;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;
import de.pelvera.stuttgart.weldanor2.workflow.exception.EntityShouldBeExcluded;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhysicsProcessor extends FunctionalWorkflowStep<WeldaNorBuildingPart> {

	/**
	 * Variant id used as the fallback whenever the part's stored variant is missing or not among
	 * the library's variant ids; a draw that returns it leaves the part on this value.
	 */
	public static final String ORIGINAL = "Original";
	/**
	 * External and internal surface resistances in m²K/W for earth-contact walls; they are
	 * subtracted from 1/U to get the construction's own resistance, which picks the soil-wall
	 * factor.
	 */
	private static final double R_SE_SOIL_WALL = 0.04;
	private static final double R_SI_SOIL_WALL = 0.13;
	/**
	 * Surface resistances for the ground case; their sum of 0.21 is taken from 1/U to choose the
	 * basement reduction factor.
	 */
	private static final double R_SE_BASEMENT = 0.04;
	private static final double R_SI_BASEMENT = 0.17;

	private static final Logger logger = LoggerFactory.getLogger(PhysicsProcessor.class);

	/**
	 * Holds the loaded library on the model; it is set once, in the constructor.
	 */
	public static final ModelAttribute<BuildingPhysics> BUILDING_PHYSICS_LIBRARY = new ModelAttribute<>(
			"BuildingPhysicsLibrary", BuildingPhysics.class);
	/**
	 * Per-part component refurbishment years; when the attribute is absent, process substitutes a
	 * freshly constructed instance.
	 */
	public static final BuildingPartAttribute<PhysicsComponentsRefurbishment> PHYSICS_COMPONENTS_REFURBISHMENT = new BuildingPartAttribute<> (
			"PhysicsComponentsRefurbishment", PhysicsComponentsRefurbishment.class, true);

	/**
	 * Called only when a part's building type is not among the library's building type ids.
	 */
	private BuildingTypeAssignment.BuildingTypeStrategy buildingTypeStrategy;
	private BuildingPhysics buildingPhysics;
	private PhysicsXmlLib dataLib;
	private boolean useScenario;
	/**
	 * Turns scenario probabilities into one variant id; it is constructed with a hash of the
	 * model's city name.
	 */
	private ProbabilisticCategoryAssessment assessment;

	/**
	 * dataLib and buildingTypeStrategy must be non-null. model is used only here, to build the
	 * assessment and to store the library under BUILDING_PHYSICS_LIBRARY. dataLib's library must
	 * be a BuildingPhysics, or the cast throws ClassCastException.
	 */
	public PhysicsProcessor(PhysicsXmlLib dataLib, BuildingTypeAssignment.BuildingTypeStrategy buildingTypeStrategy, boolean useScenario, WeldaNorModel model) {
		Objects.requireNonNull(dataLib);
		Objects.requireNonNull(buildingTypeStrategy);
		this.buildingTypeStrategy = buildingTypeStrategy;
		this.dataLib = dataLib;
		buildingPhysics = (BuildingPhysics) dataLib.getLibrary();
		this.useScenario = useScenario;
		assessment = new ProbabilisticCategoryAssessment(ProbabilisticCategoryAssessment.hash(model.getCityName()));
		model.setAttribute(BUILDING_PHYSICS_LIBRARY, buildingPhysics);
	}

	@Override
	protected void process(WeldaNorBuildingPart part) throws WorkflowStepException {

		// Any building type outside the library's ids, including a missing one, sends the part to
		// the strategy; any exception from the strategy excludes the part through
		// EntityShouldBeExcluded.
		List<String> buildingTypeIdList = listString(buildingPhysics.getBuildingTypes(), BuildingType::getId);
		if (!buildingTypeIdList.contains(part.getAttribute(BuildingPartAttribute.BUILDING_TYPE))) {
			try {
				buildingTypeStrategy.determineBuildingType(part);
			} catch (Exception ex) {
				throw new EntityShouldBeExcluded("Could not determine building type.", ex);
			}
		}
		// Valid variant ids; the scenario receives this list through setVariantIds before it
		// computes probabilities.
		List<String> possibleIds = new ArrayList<>(
				Utils.listString(((BuildingPhysics) dataLib.getLibrary()).getVariantIds(), BuildingPhysicsVariantId::getId));
		// With scenarios off, no draw happens and an unknown variant simply becomes ORIGINAL.
		Optional<PhysicsXmlScenario> profile = useScenario ? Optional.of(dataLib.getScenario()) : Optional.empty();
		String physicsVariant = ((String) part.getAttribute(BuildingPartAttribute.PHYSICS_VARIANT));
		// A known stored variant is kept as is. Otherwise the part is reset to ORIGINAL first, so
		// it stays ORIGINAL if the draw yields ORIGINAL or names a variant that the part's
		// building type and year range do not offer.
		if (physicsVariant == null || !possibleIds.contains(physicsVariant)) {
			part.setAttribute(BuildingPartAttribute.PHYSICS_VARIANT, ORIGINAL);
			profile.ifPresent(p -> {
				p.setVariantIds(possibleIds);
				// Probabilities per variant id for this building type and construction year; the
				// assessment picks one id from them.
				Map<String, Double> probabilities = p
						.result(part.getAttribute(BuildingPartAttribute.BUILDING_TYPE),
								part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION));
				String variant = assessment.probCatAssessment(probabilities);
				if (!variant.equals(ORIGINAL)) {
					Optional<BuildingPhysicsVariant> variantCat = getVariantCategory(part, variant);
					// The stored id is that of the matched variant, which equals the drawn id.
					variantCat.ifPresent(cat -> part.setAttribute(BuildingPartAttribute.PHYSICS_VARIANT, cat.getId()));
				}
			});
		}

		// Resolved from the refurbishment year when set, else from the construction year, together
		// with the variant settled above.
		BuildingPhysicsCategoryResolved mainCategory = categoryFor(part, buildingPhysics);

		PhysicsComponentsRefurbishment componentsRefurbishment = part.getAttribute(PHYSICS_COMPONENTS_REFURBISHMENT);
		if (componentsRefurbishment == null) {
			componentsRefurbishment = new PhysicsComponentsRefurbishment();
		}
		// if exists use refurbishment year for specific component, else use
		// mainCategory
		BuildingPhysicsCategoryResolved roofCategory = mainCategory;
		// Each component year replaces the main category for that component only; e.g. a roof
		// refurbished in 2010 resolves its own category with 2010 while the walls keep the main
		// one.
		if (componentsRefurbishment.getRoofRefurbishmentYear().isPresent()) {
			roofCategory = categoryFor(part, componentsRefurbishment.getRoofRefurbishmentYear(), buildingPhysics);
		}
		BuildingPhysicsCategoryResolved basementCeiling = mainCategory;
		if (componentsRefurbishment.getGroundRefurbishmentYear().isPresent()) {
			basementCeiling = categoryFor(part, componentsRefurbishment.getGroundRefurbishmentYear(), buildingPhysics);
		}
		BuildingPhysicsCategoryResolved windowCategory = mainCategory;
		if (componentsRefurbishment.getWindowRefurbishmentYear().isPresent()) {
			windowCategory = categoryFor(part, componentsRefurbishment.getWindowRefurbishmentYear(), buildingPhysics);
		}
		BuildingPhysicsCategoryResolved shellCategory = mainCategory;
		if (componentsRefurbishment.getWallRefurbishmentYear().isPresent()) {
			shellCategory = categoryFor(part, componentsRefurbishment.getWallRefurbishmentYear(), buildingPhysics);
		}

		// Part-level values are filled only when null, so values set by earlier steps survive.
		if (part.getAttribute(BuildingPartAttribute.EFFECTIVE_THERMAL_CAPACITY) == null) {		
			part.setAttribute(BuildingPartAttribute.EFFECTIVE_THERMAL_CAPACITY,mainCategory.getBuildingEffectiveThermalCapacity());
		}
		if (part.getInfiltrationRate() == null) {
			part.setInfiltrationRate(mainCategory.getInfiltrationRate());
		}
		// Must be set before applyZoneProperties, because calculateMeanUValue reads it through
		// zone.getPartOf(). It is taken from the window category, while the other part-level
		// values use the main category.
		if (part.getThermalBridgeUValue() == null) {			
			part.setThermalBridgeUValue(windowCategory.getThermalBridgeUValue());
		}
		if (part.getIndirectlyHeatedAreaRatio() == null) {			
			part.setIndirectlyHeatedAreaRatio(mainCategory.getIndirectlyHeatedAreaRatio());
		}
		// shellCategory drives walls and outer ceilings, and basementCeiling drives ground
		// surfaces.
		applyZoneProperties(part, windowCategory, shellCategory, basementCeiling, roofCategory);
	}

	/**
	 * Per zone, surface data is filled first and the mean U-value is computed only if none is set,
	 * so a preset mean U-value is kept.
	 */
	private void applyZoneProperties(WeldaNorBuildingPart part, BuildingPhysicsCategoryResolved windowCategory,
			BuildingPhysicsCategoryResolved wallCategory, BuildingPhysicsCategoryResolved groundCategory,
			BuildingPhysicsCategoryResolved roofCategory) {
		for (Zone zone : part.getZones()) {			
			assignShellPropertiesFromLibraryIfMissing(zone, windowCategory, wallCategory, groundCategory, roofCategory);
			if (zone.getMeanUValue() == null) {				
				double meanUValue = calculateMeanUValue(zone);
				logger.trace("Calculated meanUValue: {} W/m2.K", meanUValue);
				zone.setMeanUValue(meanUValue);
			}
		}
	}

	/**
	 * Finds the variant with the given id in those year ranges of the part's building type that
	 * contain its construction year, treating a null bound as open. E.g. year 1965 matches a range
	 * 1949–1968, or one with no start that ends in 1968. Empty if no type, range or variant
	 * matches.
	 */
	private Optional<BuildingPhysicsVariant> getVariantCategory(WeldaNorBuildingPart part, String variant) {
		return buildingPhysics.getBuildingTypes().stream()
				.filter(bt -> bt.getId().equals(part.getAttribute(BuildingPartAttribute.BUILDING_TYPE)))
				.flatMap(bt -> bt.getBuildingYearRange().stream())
				.filter(byr -> byr.getFromInclusive() == null ? Boolean.TRUE
						: byr.getFromInclusive()
								.getYear() <= (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION))
				.filter(byr -> byr.getToInclusive() == null ? Boolean.TRUE
						: byr.getToInclusive()
								.getYear() >= (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION))
				.flatMap(byr -> byr.getBuildingPhysicsVariant().stream())
				.filter(buildingTypeVariant -> buildingTypeVariant.getId().equals(variant)).findFirst();
	}

	/**
	 * Maps each element to its string, keeping order and duplicates.
	 */
	private static <T> List<String> listString(List<T> originalList, Function<? super T, ? extends String> mapper) {
		return originalList.stream().map(mapper).collect(Collectors.toList());
	}

	/**
	 * Computes hT, the sum of area × U × reduction factor over exterior surfaces plus window and
	 * thermal-bridge terms, and divides it by the shell area. Example: one wall of 100 m² with
	 * window ratio 0.2, U 0.5, window U 2.0 and thermal bridge 0.1 gives hT = 40 + 40 + 10 = 90
	 * and a mean of 0.9 W/m²K.
	 */
	static double calculateMeanUValue(Zone zone) {
		double hT = 0;
		double shellArea = 0;
		for (Surface surface : zone.getSurfaces()) {
			double windowRatio = surface.getWindowRatio();
			// Reduction factor for the opaque share only; window terms are never scaled by it.
			double fx = 1;
			// Missing areas count as zero.
			double thermalBoundaryAreaAboveGround = Objects.nonNull(surface.getThermalBoundaryAreaAboveGround())
					? surface.getThermalBoundaryAreaAboveGround()
					: 0;
			double thermalBoundaryAreaBelowGround = Objects.nonNull(surface.getThermalBoundaryAreaBelowGround())
					? surface.getThermalBoundaryAreaBelowGround()
					: 0;
			double surfArea;

			switch (surface.getType()) {
			case WALL:
			case OUTER_CEILING:
				surfArea = thermalBoundaryAreaAboveGround;
				// The below-ground part of a wall is treated as a soil wall: its term and area are
				// added here, and surfArea keeps only the above-ground part. E.g. U 0.5 gives 2 −
				// 0.04 − 0.13 = 1.83 > 1, so fsw is 0.6, and 10 m² adds 3.0 W/K; the soil wall
				// gets no window share.
				if (thermalBoundaryAreaBelowGround > 0) {
					double soilWallArea = thermalBoundaryAreaBelowGround;
					double rSoilWall = 1 / surface.getUValue() - R_SE_SOIL_WALL - R_SI_SOIL_WALL;
					double fsw = rSoilWall > 1 ? 0.6 : 0.4;
					shellArea += soilWallArea;
					hT += soilWallArea * surface.getUValue() * fsw;
				}
				break;
			case ROOF:
			case OUTER_FLOOR:
				surfArea = thermalBoundaryAreaAboveGround;
				// An unheated attic cuts the roof's opaque term to 80 % and drops its windows from
				// the calculation.
				boolean unheatedAttic = zone.getAtticHeatingType() == ExtraRoomHeatingType.NOT_HEATED;
				if (unheatedAttic) {
				    fx = 0.8;
				    windowRatio = 0;
				}
				break;
			case GROUND:
				ExtraRoomHeatingType cellar = zone.getBasementHeatingType();
				// For ground, surfArea is the below-ground area, reduced by an fx chosen from the
				// basement type; the above-ground area is added separately below at full U and
				// with no windows.
				surfArea = thermalBoundaryAreaBelowGround;
				// Example: U 1.0 gives rBase 1 − 0.21 = 0.79, so NO_ROOM takes 0.45 and HEATED
				// 0.3; U 0.4 gives 2.29, so 0.6 and 0.45. A null basement type makes the switch
				// throw NullPointerException.
				double rBase = 1 / surface.getUValue() - R_SE_BASEMENT - R_SI_BASEMENT;
				switch (cellar) {
				case NO_ROOM:
					fx = rBase > 1 ? 0.6 : 0.45;
					break;
				case NOT_HEATED:
					fx = 0.7;
					break;
				case HEATED:
					fx = rBase > 1 ? 0.45 : 0.3;
					break;
				default:
					throw new IllegalArgumentException(
							String.format("Unexpected enum value for basementHeating attribute of Zone %s", zone));
				}
				shellArea += thermalBoundaryAreaAboveGround;
				hT += thermalBoundaryAreaAboveGround * surface.getUValue();
				break;
			case CEILING:
			case FLOOR:
			case INTERIOR_WALL:
			case CLOSURE:
				// interior surfaces add neither a term nor shell area
				continue;
			default:
				throw new IllegalArgumentException(
						String.format("Unknown Boundary Surface Type (%s) in Zone %s", surface.getType(), zone));
			}
			
			// Shared by the wall, roof and ground cases: the opaque share is scaled by fx and the
			// window share uses the window U-value; an unheated attic's windowRatio of 0 skips the
			// window term.
			shellArea += surfArea;
			hT += surfArea * (1 - windowRatio) * surface.getUValue() * fx;
			if (windowRatio > 0) {
				hT += surfArea * windowRatio * surface.getWindowUValue();
			}
		}

		//add thermal bridging 
		hT += shellArea * zone.getPartOf().getThermalBridgeUValue();
		
		// shellArea includes soil-wall and above-ground ground areas, so the thermal-bridge term
		// and this division cover them as well; with no exterior area the result is 0/0, which is
		// NaN.
		return hT / shellArea;
	}

	/**
	 * Fills only null surface fields from the category matching each surface's type; flat roofs
	 * take top-ceiling properties and other roofs pitched-roof ones. Window properties always come
	 * from windowCategory, whichever category supplies the opaque values.
	 */
	private void assignShellPropertiesFromLibraryIfMissing(Zone zone,
			BuildingPhysicsCategoryResolved windowCategory, BuildingPhysicsCategoryResolved wallCategory,
			BuildingPhysicsCategoryResolved groundCategory, BuildingPhysicsCategoryResolved roofCategory) {
		ShellPropertiesResolved outWalls = wallCategory.getOutWalls();
		ShellPropertiesResolved ground = groundCategory.getGroundShell();
		ShellPropertiesResolved roof = zone.getRoofType() == RoofType.FLAT ? roofCategory.getTopCeiling()
				: roofCategory.getPitchedRoof();
		
		ShellPropertiesResolved windowOutWalls = windowCategory.getOutWalls();
		ShellPropertiesResolved windowGround = windowCategory.getGroundShell();
		ShellPropertiesResolved windowRoof = zone.getRoofType() == RoofType.FLAT ? windowCategory.getTopCeiling()
				: windowCategory.getPitchedRoof();

		for (Surface s : zone.getSurfaces()) {
			ShellPropertiesResolved defaultShellProps;
			ShellPropertiesResolved defaultWindowProps;
			BuildingPhysicsCategoryResolved defaultCategory;

			switch (s.getType()) {
			case GROUND:
				defaultShellProps = ground;
				defaultWindowProps = windowGround;
				defaultCategory = groundCategory;
				break;
			case OUTER_FLOOR:
			case ROOF:
				defaultShellProps = roof;
				defaultWindowProps = windowRoof;
				defaultCategory = windowCategory;
				break;
			case OUTER_CEILING:
			case WALL:
				defaultShellProps = outWalls;
				defaultWindowProps = windowOutWalls;
				defaultCategory = wallCategory;
				break;
			case CEILING:
			case FLOOR:
			case INTERIOR_WALL:
			case CLOSURE:
				// interior surfaces take no shell properties
				continue;
			default:
				throw new IllegalArgumentException(
						String.format("Unknown Boundary Surface Type (%s) in Zone %s", s.getType(), zone));
			}

			if (s.getConstructionTypeId() == null) {
				s.setConstructionTypeId(defaultShellProps.getConstructionTypeId());
			}
			if (s.getUValue() == null) {
				s.setUValue(defaultShellProps.getUValue());
			}
			if (s.getShortWaveReflectance() == null) {
				s.setShortWaveReflectance(defaultShellProps.getShortWaveReflectance());
			}
			if (s.getWindowRatio() == null) {
				s.setWindowRatio(defaultShellProps.getWindowRatio());
			}

			assignWindowPropertiesIfMissing(s, defaultWindowProps);
			
			
			// Layers are built only when the surface has none, from the library construction type
			// named by the default shell properties rather than by an id already on the surface.
			// Each layer gets the thickness plus a new material holding density, embodied and
			// disposal values and name.
			if (s.getConstructionLayers().isEmpty()) {
				ConstructionLib.ConstructionCategory.ConstructionType constructionType = defaultCategory.getBuildingPhysics()
						.constructionTypeById(defaultShellProps.getConstructionTypeId());
				for (ConstructionLib.ConstructionCategory.ConstructionType.Layer layer : constructionType.getLayer()) {
					ConstructionLayer consLayer = new ConstructionLayer();
					s.getConstructionLayers().add(consLayer);
					consLayer.setThickness(layer.getThickness());
					ConstructionLib.MaterialCategory.Material mat = defaultCategory.getBuildingPhysics()
							.materialById(layer.getMaterialId());
					
					ConstructionMaterial constructionMaterial = new ConstructionMaterial();
					consLayer.setMaterial(constructionMaterial);
					constructionMaterial.setDensity(mat.getDensity());
					constructionMaterial.setDisposalCarbon(mat.getDisposalCarbon());
					constructionMaterial.setDisposalEnergy(mat.getDisposalEnergy());
					constructionMaterial.setEmbodiedCarbon(mat.getEmbodiedCarbon());
					constructionMaterial.setEmbodiedEnergy(mat.getEmbodiedEnergy());
					constructionMaterial.setName(mat.getName());
				}
			}
			
		}
	}

	/**
	 * Does nothing when the shell properties carry no window type; otherwise fills each window
	 * field that is still null.
	 */
	private void assignWindowPropertiesIfMissing(Surface s, ShellPropertiesResolved defaultShellProps) {
		Optional<WindowType> wt = defaultShellProps.getWindowType();
		if (wt.isPresent()) {
			WindowType windowType = wt.get();
			if (s.getWindowGValue() == null) {
				s.setWindowGValue(windowType.getGValue());
			}
			if (s.getWindowFrameRatio() == null) {
				s.setWindowFrameRatio(windowType.getFrameRatio());
			}
			if (s.getWindowUValue() == null) {
				s.setWindowUValue(windowType.getUValue());
			}
			if (s.getWindowName() == null) {
				s.setWindowName(windowType.getName());
			}
			if (s.getWindowDisposalCarbon()==null) {
				s.setWindowDisposalCarbon(windowType.getDisposalCarbon());
			}
			if (s.getWindowDisposalEnergy()==null) {
				s.setWindowDisposalEnergy(windowType.getDisposalEnergy());
			}
			if (s.getWindowEmbodiedCarbon()==null) {
				s.setWindowEmbodiedCarbon(windowType.getEmbodiedCarbon());
			}
			if (s.getWindowEmbodiedEnergy()==null) {
				s.setWindowEmbodiedEnergy(windowType.getEmbodiedEnergy());
			}
			
		}
	}

	
	/**
	 * The refurbishment year takes precedence over the construction year, e.g. built 1960 and
	 * refurbished 2005 resolves with 2005; if both are missing the year is empty. The stored
	 * physics variant is passed along, empty if unset.
	 */
	static BuildingPhysicsCategoryResolved categoryFor(WeldaNorBuildingPart part, BuildingPhysics buildingPhysics) {
		
		Integer yearOfRefurbishment = part.getAttribute(BuildingPartAttribute.YEAR_OF_REFURBISHMENT);
		Optional<Integer> yoc;
		
		if (yearOfRefurbishment!=null) {
			yoc = Optional.ofNullable(yearOfRefurbishment);
		}else {
			yoc = Optional.ofNullable(part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION));
		}
		Optional<String> variant = Optional.ofNullable(part.getAttribute(BuildingPartAttribute.PHYSICS_VARIANT));
		
		return buildingPhysics.resolvedCategory((String) part.getAttribute(BuildingPartAttribute.BUILDING_TYPE),
				yoc, variant);
	}
	
	
	/**
	 * Same lookup with a caller-supplied year, used for component refurbishment years; the part's
	 * own years are ignored.
	 */
	static BuildingPhysicsCategoryResolved categoryFor(WeldaNorBuildingPart part, Optional<Integer> year, BuildingPhysics buildingPhysics) {
		
		Optional<String> variant = Optional.ofNullable(part.getAttribute(BuildingPartAttribute.PHYSICS_VARIANT));
		
		return buildingPhysics.resolvedCategory((String) part.getAttribute(BuildingPartAttribute.BUILDING_TYPE),
				year, variant);
		
	}

	@Override
	public Requirements getRequirementsFor(WeldaNorBuildingPart entity) {
		return Requirements.none();
	}

}
