/*
 * Assigns refurbishment physics variants to building parts according to a strategy, then reruns
 * physics processing on them. Parts whose current variant is Original, or is listed as
 * renovatable, are grouped by a probability array chosen per detail mode: global, typology
 * (building type plus year range) or top-level usage. With a time horizon, each array of yearly
 * rates is first turned into absolute shares by yearlyToAbsolute. A group whose shares give a
 * single fraction gets that variant directly; otherwise a probabilistic category assessment splits
 * its parts across the variants. Every part not filtered out as kept-as-is then goes through
 * PhysicsStrategyProcessor.
 */
package de.pelvera.stuttgart.weldanor.refurbishment;

import de.pelvera.stuttgart.weldanor.refurbishment.strategy.StrategyObjectXml;
import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlKey;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariant;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariantId;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.physprocessing.PhysicsProcessor;
import de.pelvera.stuttgart.weldanor2.physprocessing.PhysicsStrategyProcessor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZoneName;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;
import de.pelvera.stuttgart.weldanor2.probabilisticdata.ProbabilisticBuilding;
import de.pelvera.stuttgart.weldanor2.probabilisticdata.ProbabilisticCategoryAssessment;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class RefurbishmentProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

	/**
	 * Must not be null; process sets its global strategy when it is absent, and that change stays
	 * on this shared object for later calls.
	 */
	private StrategyObjectXml strategy;

	public RefurbishmentProcessor(StrategyObjectXml strategy) {
		this.strategy = Objects.requireNonNull(strategy);
	}

	@Override
	protected void process(WeldaNorModel model) throws WorkflowStepException {
		// The physics library must already be attached to the model; its variant id list fixes the
		// length and order of every probability array.
		BuildingPhysics library = (BuildingPhysics) model.getAttribute(PhysicsProcessor.BUILDING_PHYSICS_LIBRARY);
		PhysicsStrategyProcessor phyProc = new PhysicsStrategyProcessor(library);
		// An all-zero global array yields no variant fractions, so parts falling back to it get
		// only an Original share of 1.
		if (strategy.getGlobalStrategy() == null)
			strategy.setGlobalStrategy(new double[library.getVariantIds().size()]);

		List<WeldaNorBuildingPart> buildingsNotToRenovate = new ArrayList<>();
		// Keys are the arrays themselves, compared by identity in the HashMap, so only parts
		// mapped to the same array instance form one group.
		Map<double[], List<WeldaNorBuildingPart>> subCategories = generateSubcategories(model, strategy,
				buildingsNotToRenovate);

		for (Entry<double[], List<WeldaNorBuildingPart>> entry : subCategories.entrySet()) {
			// ProbabilisticCategoryAssessment
			ArrayList<ProbabilisticBuilding> buildings = new ArrayList<ProbabilisticBuilding>();
			for (WeldaNorBuildingPart part : entry.getValue()) {
				String id = part.getGmlId(); // id
				Double weightFactor = strategy.getWeightFactor().from(part); // weightfactor
				Double priorityIndex = strategy.getPriorityIndex().from(part); // priorityIndex

				ProbabilisticBuilding probBuilidng = new ProbabilisticBuilding(id, weightFactor, priorityIndex);
				buildings.add(probBuilidng);
			}
			// Typology entries that matched no parts produce empty groups, which are skipped here.
			if (buildings.isEmpty())
				continue;

			// Refurbishment: Multiple Variants
			// remove all variants less 0.05%
			LinkedHashMap<String, Double> fractions = new LinkedHashMap<>();
			int i = 0;
			double sum = 0;
			// Index i walks each key in the library's variant order, so a key needs at least as
			// many entries as there are variant ids. Shares at or below 0.0005 are dropped from
			// the fractions but still counted in sum; {0.3, 0.0002, 0.5} gives fractions for the
			// first and third variants and sum 0.8002.
			for (BuildingPhysicsVariantId id : library.getVariantIds()) {
				if (entry.getKey()[i] * 100 > 0.05)
					fractions.put(id.getId(), entry.getKey()[i]);
				sum += entry.getKey()[i];
				i++;
			}
			// Below 99.9 percent the rest is kept as Original; with sum 0.8002 that share is
			// 0.1998.
			if (sum * 100 < 99.9) {
				fractions.put("Original", 1 - sum);
			}

			// With a single fraction no sampling is needed, but a part only gets the variant if
			// the library defines it for the part's building type and construction year.
			if (fractions.size() == 1) {
				String variant = new ArrayList<String>(fractions.keySet()).get(0);
				for (WeldaNorBuildingPart ssb : entry.getValue()) {
					Optional<BuildingPhysicsVariant> variantCat = getPhysicsForVariant(library, variant, ssb);
					variantCat.ifPresent(v -> ssb.setAttribute(BuildingPartAttribute.PHYSICS_VARIANT, variant));

				}
			} else {
				// Stat. Cat. Assessment
				ProbabilisticCategoryAssessment assessment = new ProbabilisticCategoryAssessment(
						ProbabilisticCategoryAssessment.hash(model.getCityName()));
				// The assessment is built from a hash of the city name and returns the buildings
				// grouped by fraction key.
				Map<String, ArrayList<ProbabilisticBuilding>> map = assessment.statCatAssessment(fractions, buildings);

				for (Entry<String, ArrayList<ProbabilisticBuilding>> category : map.entrySet()) {
					for (ProbabilisticBuilding probBuilding : category.getValue()) {
						WeldaNorBuildingPart part = model.getWeldaNorBuildingPartById(probBuilding.getBuildingGMLID());
						// Parts drawn for Original keep whatever variant they already had.
						if (!category.getKey().equals("Original")) {
							Optional<BuildingPhysicsVariant> variantCat = getPhysicsForVariant(library, category.getKey(),
									part);
							variantCat.ifPresent(
									v -> part.setAttribute(BuildingPartAttribute.PHYSICS_VARIANT, category.getKey()));
						}
					}
				}
			}
		}
		// Parts filtered out as not to renovate keep their physics; the filter puts excluded parts
		// in neither list, so they are processed here too.
		List<WeldaNorBuilding> buildings = new ArrayList<>(model.getWeldaNorBuildings());
		for (WeldaNorBuilding b : buildings) {
			for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts())
				if (!buildingsNotToRenovate.contains(part)) {
					phyProc.executeFor(part);
				}
		}

	}

	/**
	 * Searches the year ranges of the part's building type whose bounds contain its construction
	 * year, treating a null bound as open, for a variant with the given id. It returns empty when
	 * the type, range or variant is not found. The year attribute is unboxed whenever a bound is
	 * set.
	 */
	private Optional<BuildingPhysicsVariant> getPhysicsForVariant(BuildingPhysics library, String variant,
			WeldaNorBuildingPart part) {
		return library.getBuildingTypes().stream()
				.filter(bt -> bt.getId().equals(part.getAttribute(BuildingPartAttribute.BUILDING_TYPE)))
				.flatMap(bt -> bt.getBuildingYearRange().stream())
				.filter(byr -> byr.getFromInclusive() == null
						|| byr.getFromInclusive().getYear()
								<= (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION))
				.filter(byr -> byr.getToInclusive() == null
						|| byr.getToInclusive().getYear()
								>= (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION))
				.flatMap(byr -> byr.getBuildingPhysicsVariant().stream()).filter(v -> v.getId().equals(variant))
				.findFirst();
	}

	private BuildingUsageLibrary getUsageReference(WeldaNorModel model) {
		return (BuildingUsageLibrary) model.getAttribute(BuildingUsageLibrary.BUILDING_USAGE_LIBRARY);
	}

	/**
	 * Fills buildingsNotToRenovate as a side effect and returns the renovatable parts grouped by
	 * probability array.
	 */
	private Map<double[], List<WeldaNorBuildingPart>> generateSubcategories(WeldaNorModel model,
			StrategyObjectXml strategy, List<WeldaNorBuildingPart> buildingsNotToRenovate) {
		Map<double[], List<WeldaNorBuildingPart>> result = new HashMap<>();
		List<WeldaNorBuildingPart> buildingsToRenovate = new ArrayList<>();
		filterBuildingsNotToRenovate(model, strategy, buildingsNotToRenovate, buildingsToRenovate);
		double[] globalStrategy = strategy.getGlobalStrategy();

		switch (strategy.getDetailMode()) {
		case NO_DETAIL:
			result.put(globalStrategy, buildingsToRenovate);
			break;
		case TYPOLOGY:
			handleTypologyDetailMode(strategy, result, buildingsToRenovate);
			break;

		case USAGE:
			List<String> knownUsages = Utils.listString(getUsageReference(model).getZoneUsageTypes(),
					ZoneUsageType::getId);
			for (WeldaNorBuildingPart building : buildingsToRenovate) {
				// USAGE mode reads the usage of the single zone and throws for parts with zero
				// zones or several zones.
				if (building.getZones().size() != 1) {
					throw new IllegalStateException(
							"Refurbishment only works with one zone model");
				}
				Zone zone = building.getZones().get(0);
				UsageZones usages = zone.getAttribute(UsageZone.USAGE_ZONES);
				String usage = getTopLevelUsage(usages.get(0).getUsageType());
				// Usages missing from the library or from the strategy's usage map fall back to
				// the global array. Parts of the same usage share one array instance and so one
				// group.
				if (knownUsages.contains(usage) && strategy.getProbabilitiesUsagesMap().containsKey(usage)) {
					double[] probabilities = strategy.getProbabilitiesUsagesMap().get(usage);
					addBuildingToProbabilities(result, probabilities, building);
				} else {
					addBuildingToProbabilities(result, globalStrategy, building);
				}
			}
			break;
		}

		// Yearly rates are converted over horizon year minus base year; base 2020 and horizon 2030
		// give 10 years.
		if (strategy.isTimeHorizont()) {
			int years = strategy.getHorizontYear() - strategy.getBaseYear();
			Map<double[], List<WeldaNorBuildingPart>> result2 = new HashMap<>();
			for (Entry<double[], List<WeldaNorBuildingPart>> e : result.entrySet()) {
				result2.put(yearlyToAbsolute(e.getKey(), years), e.getValue());
			}
			return result2;
		} else
			return result;
	}

	/**
	 * Follows parent links to the root, so a nested usage is grouped under its top-level name.
	 */
	private String getTopLevelUsage(UsageZoneName name) {
		while (name.getParentName() != null) {
			name = name.getParentName();
		}
		return name.getName();
	}

	/**
	 * Creates the list on the first use of a key, appends the part and returns the group.
	 */
	private List<WeldaNorBuildingPart> addBuildingToProbabilities(Map<double[], List<WeldaNorBuildingPart>> result,
			double[] globalStrategy, WeldaNorBuildingPart building) {
		return result.compute(globalStrategy, (k, v) -> {
			if (v == null) {
				v = new ArrayList<WeldaNorBuildingPart>();
			}
			v.add(building);
			return v;
		});
	}

	/**
	 * Entries with any year bound are applied before entries that give only a building type. Each
	 * match is removed from buildingsToRenovate, so a part lands in at most one group and a
	 * matching year range wins over the plain type. Among overlapping entries, the first in map
	 * iteration order wins. Leftover parts go to the global array, and the caller's list itself
	 * becomes that group.
	 */
	private void handleTypologyDetailMode(StrategyObjectXml strategy,
			Map<double[], List<WeldaNorBuildingPart>> result, List<WeldaNorBuildingPart> buildingsToRenovate) {
		List<Entry<PhysicsXmlKey, double[]>> yearKeys = new ArrayList<>();
		List<Entry<PhysicsXmlKey, double[]>> btKeys = new ArrayList<>();
		for (Entry<PhysicsXmlKey, double[]> e : strategy.getProbabilitiesTypologyMap().entrySet())
			if (e.getKey().getFromInclusive() == null && e.getKey().getToInclusive() == null)
				btKeys.add(e);
			else
				yearKeys.add(e);

		for (Entry<PhysicsXmlKey, double[]> e : yearKeys) {
			// Year bounds are checked against getYoc, so a refurbishment year takes precedence
			// over the construction year here.
			List<WeldaNorBuildingPart> corresponding = buildingsToRenovate.stream()
					.filter(b -> b.getAttribute(BuildingPartAttribute.BUILDING_TYPE)
							.equals(e.getKey().getBtID()))
					.filter(b -> e.getKey().getFromInclusive() == null
							|| e.getKey().getFromInclusive() <= getYoc(b))
					.filter(b -> e.getKey().getToInclusive() == null
							|| e.getKey().getToInclusive() >= getYoc(b))
					.collect(Collectors.toList());
			// Groups are stored even when empty. An array instance that is already a key has its
			// group replaced.
			result.put(e.getValue(), corresponding);
			buildingsToRenovate.removeAll(corresponding);
		}

		for (Entry<PhysicsXmlKey, double[]> e : btKeys) {
			List<WeldaNorBuildingPart> corresponding = buildingsToRenovate.stream()
					.filter(b -> b.getAttribute(BuildingPartAttribute.BUILDING_TYPE)
							.equals(e.getKey().getBtID()))
					.collect(Collectors.toList());
			result.put(e.getValue(), corresponding);
			buildingsToRenovate.removeAll(corresponding);
		}

		if (!buildingsToRenovate.isEmpty())
			result.put(strategy.getGlobalStrategy(), buildingsToRenovate);
	}

	/**
	 * Falls back to the construction year when no refurbishment year is set.
	 */
	private Integer getYoc(WeldaNorBuildingPart part) {
		Integer yoc = (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_REFURBISHMENT);
		if (yoc == null)
			return (Integer)part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION);
		return yoc;
	}

	private void filterBuildingsNotToRenovate(WeldaNorModel model, StrategyObjectXml strategy,
			List<WeldaNorBuildingPart> buildingsNotToRenovate, List<WeldaNorBuildingPart> buildingsToRenovate) {
		for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
				if (part.isExcluded())
					continue;
				String variant = part.getAttribute(BuildingPartAttribute.PHYSICS_VARIANT);
				// Each non-excluded part must carry a variant, because equals is called on it.
				if (variant.equals("Original") || strategy.getVariantsRenovation().contains(variant))
					buildingsToRenovate.add(part);
				else
					buildingsNotToRenovate.add(part);

			}
		}
	}

	/**
	 * Turns per-year rates into the shares reached after the given number of years, never letting
	 * the total exceed 1.
	 */
	public static double[] yearlyToAbsolute(double[] yearRatioTable, int years) {
		double[] absoluteRatioTable = new double[yearRatioTable.length];
		double totalRefurbishmentPercentage = 0.0;
		for (double d : yearRatioTable) {
			totalRefurbishmentPercentage += d;
		}

		// A zero total returns all zeros, which also avoids dividing by zero below.
		if (totalRefurbishmentPercentage == 0.0) {
			for (int i = 0; i < absoluteRatioTable.length; i++) {
				absoluteRatioTable[i] = 0.0;
			}
			return absoluteRatioTable;
		}

		// Whole years that fit before the total reaches 100 percent; a total of 0.3 gives
		// floor(3.33) = 3.
		int enoughYears = (int) Math.floor(1.0 / totalRefurbishmentPercentage);

		// For a longer horizon, each entry gets its rate times those years. The leftover 1 -
		// years*total is then handed out in array order, each entry taking at most its own rate.
		// For {0.2, 0.1} over 10 years the leftover is about 0.1, giving 0.6 + 0.1 = 0.7 and 0.3 +
		// 0 = 0.3.
		if (enoughYears < years) {
			double remaining = 1 - (enoughYears * totalRefurbishmentPercentage);
			for (int i = 0; i < yearRatioTable.length; i++) {
				double yearRatio = yearRatioTable[i];

				absoluteRatioTable[i] = yearRatio * enoughYears;
				if (yearRatio < remaining) {
					absoluteRatioTable[i] += yearRatio;
					remaining -= yearRatio;
				} else {
					absoluteRatioTable[i] += remaining;
					remaining = 0;
				}

			}
		} else {
			// Otherwise the rates scale linearly; {0.2, 0.1} over 2 years gives {0.4, 0.2}.
			for (int i = 0; i < yearRatioTable.length; i++) {
				absoluteRatioTable[i] = yearRatioTable[i] * years;
			}
		}
		return absoluteRatioTable;
	}

	@Override
	public Requirements getRequirementsFor(WeldaNorModel model) {
		return Requirements.none();
	}


}
