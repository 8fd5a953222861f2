package de.pelvera.stuttgart.weldanor2.refurbishment;

import de.pelvera.stuttgart.weldanor2.datastructure.ExclusionReason;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.WeldaNorLibraryAccessException;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageAssignment;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageAssignmentAccessor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZoneName;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.StandardUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

/**
 * Simulates refurbishments for each year from startingYear up to, but not including, the current
 * year. Each year some residential parts whose last construction or refurbishment is older than
 * ageOfRefurbishment years get YEAR_OF_REFURBISHMENT set to that year.
 */
public class HistoricRefurbishmentProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

	private int startingYear = 1995;
	private int ageOfRefurbishment = 40;
	/**
	 * Percentage of the initial pool refurbished per year, so 1 means one percent.
	 */
	private double refurbishmentRate = 1;

	public HistoricRefurbishmentProcessor(int startingYear, int ageOfRefurbishment, double refurbishmentRate) {
		this.startingYear = startingYear;
		this.ageOfRefurbishment = ageOfRefurbishment;
		this.refurbishmentRate = refurbishmentRate;
	}

	/**
	 * Checks if the passed part can be refurbished.
	 *
	 * @param part the building part that should be checked.
	 * @param usagesAccs the current usage accessor -> {@link #process(WeldaNorModel)}.
	 * @param usageNameMap the map from usages to names -> {@link #process(WeldaNorModel)}.
	 * @return Whether the building part is able to be refurbished.
	 */
	private boolean canBeRefurbished(WeldaNorBuildingPart part, UsageAssignmentAccessor usagesAccs, Map<String, UsageZoneName> usageNameMap) {
		// Only residential usages qualify. A missing building function, an unknown primary usage
		// or a library lookup failure all count as not refurbishable.
		try {
			final String alkisCodeString = (String) part.getAttribute(BuildingPartAttribute.BUILDING_FUNCTION);
			if (alkisCodeString == null) {
				return false;
			}
			final UsageAssignment usageAssignment = usagesAccs.resolveBuildingFunction(alkisCodeString);
			final ZoneUsageType primaryUsageType = usageAssignment.getPrimaryUsageType();
			final UsageZoneName usageZoneName = usageNameMap.get(primaryUsageType.getId());
			if (usageZoneName == null) {
				return false;
			}
			if (!usageZoneName.isType("residential")) {
				return false;
			}
		} catch (WeldaNorLibraryAccessException ex) {
			return false;
		}
		return true;
	}

	@Override
	protected void process(WeldaNorModel model) throws WorkflowStepException {
		BuildingUsageLibrary lib  = BuildingUsageLibrary.loadStandardLibrary(StandardUsageLibrary.GERMANY);
		UsageAssignmentAccessor usagesAccs = new UsageAssignmentAccessor(lib);
		BuildingUsageLibrary library = usagesAccs.getBuildingUsages();

		Map<String, UsageZoneName> usageNameMap = new HashMap<>();
		buildUsageNameMap(library, usageNameMap);

		// The end year comes from the date of the run, so a later run simulates more years.
		final int endYear = LocalDate.now().getYear();

		// Seeding from the city name makes repeated runs on the same city pick the same parts. A
		// null city name fails in hash.
		Random r = new Random(hash(model.getCityName()));
		int poolSize = 0;

		// Iterate over all buildings and their parts.
		for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
				if(!canBeRefurbished(part, usagesAccs, usageNameMap)) {
					continue;
				}

				Optional<Integer> optionalYoc = extractYearOfConstructionOrRefurbishment(part);
				if (optionalYoc.isEmpty()) {
					part.exclude(new ExclusionReason("Year of construction or refurbishment is missing."));
					continue;
				}

				// The pool is counted once here and not per year, so the yearly quota stays fixed
				// while the eligible pool changes.
				poolSize++;
			}
		}

		// The number of refurbishments per year is split in two parts: a floored fraction, and fractionChance
		// for the decimal places
		double refurbishmentFraction = poolSize * refurbishmentRate / 100;
		double flooredFraction = java.lang.Math.floor(refurbishmentFraction);

		// Years must run in ascending order. A part marked in year i reports i as its year from
		// then on, so it stays out of the pool until ageOfRefurbishment years later.
		for(int i = startingYear; i < endYear; ++i) {
			// Add fractionChance to account for the decimal places
			int numberOfBuildingsToRenovate = (int) flooredFraction + fractionChance(r, refurbishmentFraction - flooredFraction);
			List<WeldaNorBuildingPart> potentialRefurbishments = getRefurbishmentPool(i, model, r, usagesAccs, usageNameMap);

			// If the pool is not larger than the number of buildings to renovate, just renovate all the ones in the pool instead of generating random numbers
			if(numberOfBuildingsToRenovate >= potentialRefurbishments.size()) {
				for(WeldaNorBuildingPart part: potentialRefurbishments) {
					part.setAttribute(BuildingPartAttribute.YEAR_OF_REFURBISHMENT, i);
				}
				continue;
			}

			// Shuffling with the seeded generator keeps the choice reproducible. The first
			// numberOfBuildingsToRenovate parts after the shuffle are taken.
			Collections.shuffle(potentialRefurbishments, r);
			for(int j = 0; j < numberOfBuildingsToRenovate; ++j) {
				potentialRefurbishments.get(j).setAttribute(BuildingPartAttribute.YEAR_OF_REFURBISHMENT, i);
			}
		}
	}

	/**
	 * Builds a map from usage names to their UsageZoneName.
	 *
	 * @param library the building usage library.
	 * @param usageNameMap the map that is asigned.
	 */
	private void buildUsageNameMap(BuildingUsageLibrary library, Map<String, UsageZoneName> usageNameMap) {
		for (ZoneUsageType zut : library.getZoneUsageTypes()) {
			UsageZoneName uzn = new UsageZoneName(zut.getId());
			// A later usage with the same name replaces the earlier entry.
			usageNameMap.put(uzn.getName(), uzn);
			handleChildUsageZoneType(zut, uzn, usageNameMap);
		}
	}

	/**
	 * Recursively calls itself for all child usage zones to also build the usage map of all sub usages.
	 *
	 * @param zut current zone usage from library.
	 * @param parent parent usage zone name.
	 * @param usageNameMap current map.
	 */
	private void handleChildUsageZoneType(ZoneUsageType zut, UsageZoneName parent, Map<String, UsageZoneName> usageNameMap) {
		for (ZoneUsageType child : zut.getSubUsageTypes()) {
			UsageZoneName childName = new UsageZoneName(parent, child.getId());
			usageNameMap.put(childName.getName(), childName);
			handleChildUsageZoneType(child, childName, usageNameMap);
		}
	}

	/**
	 * Randomly decides to return either 1 or 0.
	 * 
	 * @param r Random generator.
	 * @param fraction A value from 0 to 1 (exclusive). Describes the chance to randomly return 1.
	 * @return A randomly generated number that is either 1 or 0.
	 */
	private int fractionChance(Random r, double fraction) {
		if (r.nextDouble() < fraction) {
			return 1;
		}
		return 0;
	}

	/**
	 * Generates a list of building parts that can be refurbished and didn't have a refurbishment in the near past.
	 *
	 * @param yearOfRefurbishments the year to refurbish some buildings.
	 * @param model the WeldaNor model used to process.
	 * @param r Random generator.
	 * @param userAssessor The usage assignment accessor to get the usage for building parts.
	 * @param usageNameMap The map that maps strings to usages.
	 * @return A pool of building parts that could get refurbished.
	 */
	private List<WeldaNorBuildingPart> getRefurbishmentPool(int yearOfRefurbishments, WeldaNorModel model, Random r, UsageAssignmentAccessor userAssessor, Map<String, UsageZoneName> usageNameMap) {
		List<WeldaNorBuildingPart> pool = new ArrayList<>();

		for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
				if(!canBeRefurbished(part, userAssessor, usageNameMap)) {
					continue;
				}

				Optional<Integer> optionalYoc = extractYearOfConstructionOrRefurbishment(part);
				if (optionalYoc.isEmpty()) {
					part.exclude(new ExclusionReason("Year of construction or refurbishment is missing."));
					continue;
				}

				int yoc = optionalYoc.get();
				// The check is strict. For year 2000 and age 40, only parts last built or
				// refurbished in 1959 or earlier qualify.
				if (yoc < (yearOfRefurbishments - ageOfRefurbishment)) {
					pool.add(part);
				}
			}
		}
		return pool;
	}
	
	/**
	 * Extracts the year of refurbishment if possible if not returns the year of construction.
	 *
	 * @param part the part to get the year for.
	 * @return year of construction or refurbishment.
	 */
	private Optional<Integer> extractYearOfConstructionOrRefurbishment(WeldaNorBuildingPart part) {
		// A refurbishment year takes precedence, so a refurbished part is aged from its last
		// refurbishment.
		Integer yoc = (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_REFURBISHMENT);
		if (yoc != null) {
			return Optional.of(yoc);
		}
		yoc = (Integer) part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION);
		return Optional.ofNullable(yoc);
	}

	// 64-bit string hash, used as a deterministic seed for the random generator
	private long hash(String string) {
		long h = 1125899906842597L;
		int len = string.length();

		for (int i = 0; i < len; i++) {
			// Overflow wraps silently, and the same name still always yields the same seed.
			h = 31*h + string.charAt(i);
		}
		return h;
	}

	@Override
	public Requirements getRequirementsFor(WeldaNorModel model) {
		return Requirements.none();
	}
}
