package de.pelvera.stuttgart.weldanor2.probabilisticdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class ProbabilisticCategoryAssessment {

	/**
	 * The same seed gives the same shuffles and random picks, so results are reproducible.
	 */
	private final Random random;

	public ProbabilisticCategoryAssessment(long seed) {
		this.random = new Random(seed);
	}

	/**
	 * Polynomial string hash over 64 bits. Multiplication overflow wraps silently. A null string
	 * throws.
	 */
	public static long hash(String string) {
		long h = 1125899906842597L; // prime
		int len = string.length();
		for (int i = 0; i < len; i++) {
			h = 31 * h + string.charAt(i);
		}
		return h;
	}

	/**
	 * Distributes a list of buildings (each consisting of a GMLID, a weight
	 * factor and a priority index) to categories according to the desired
	 * fraction quotas.
	 * 
	 * <ol>
	 * <li>Buildings without a weight factor get the weight factor one.</li>
	 * <li>If priority indexes are provided, the buildings are sorted by them,
	 * otherwise they are shuffled.</li>
	 * <li>The categories are filled one after the other in the order of the
	 * given map until the summed weight factors exceed the share of the
	 * category.</li>
	 * <li>Buildings left over after all categories are full are assigned to
	 * randomly chosen categories.</li>
	 * </ol>
	 * 
	 * @param catFractions
	 *            the categories with their fractions
	 * @param totalBuildingList
	 *            the list of buildings to assign
	 * @return a map from category to list of belonging buildings
	 */
	public Map<String, ArrayList<ProbabilisticBuilding>> statCatAssessment(LinkedHashMap<String, Double> catFractions,
			ArrayList<ProbabilisticBuilding> totalBuildingList) {

		HashMap<String, ArrayList<ProbabilisticBuilding>> buildingListOfAllCategories = new HashMap<>();

		double sumCatFraction = 0.0;

		for (Map.Entry<String, Double> entry : catFractions.entrySet()) {

			sumCatFraction += entry.getValue();

		}

		// After the loop these flags hold the state of the last building only.
		Boolean providedWeightFactors = null;
		Boolean providedPriorityIndexes = false;
		Boolean firstBuilding = true;

		double sumWeightFactor = 0.0;

		for (ProbabilisticBuilding b : totalBuildingList) {
			// Missing weight factors are written back into the caller's objects.
			if (b.getBuildingWeightFactor() == null) {

				if (!firstBuilding && providedWeightFactors) {
				}

				providedWeightFactors = false;

				b.setBuildingWeightFactor(1.0);

				sumWeightFactor += 1.0;

			} else {

				if (!firstBuilding && !providedWeightFactors) {
				}

				providedWeightFactors = true;

				sumWeightFactor += b.getBuildingWeightFactor();

			}

			if (b.getBuildingPriorityIndex() == null) {

				if (!firstBuilding && providedPriorityIndexes) {
				}

				providedPriorityIndexes = false;

			} else {

				if (!firstBuilding && !providedPriorityIndexes) {
				}

				providedPriorityIndexes = true;

			}
			firstBuilding = false;
		}

		// copy list
		List<ProbabilisticBuilding> shuffledOrSortedBuildingList = new LinkedList<>(totalBuildingList);

		if (!providedPriorityIndexes) {

			Collections.shuffle(shuffledOrSortedBuildingList, random);

		} else {

			Collections.sort(shuffledOrSortedBuildingList);

		}

		Iterator<Map.Entry<String, Double>> it = catFractions.entrySet().iterator();
		// catFractions must not be empty, or next() throws.
		Map.Entry<String, Double> entry = it.next();

		double sum = 0.0;

		ArrayList<ProbabilisticBuilding> buildingListOfCategory = new ArrayList<ProbabilisticBuilding>();

		boolean allCatFull = false;

		int buildingListSize = shuffledOrSortedBuildingList.size();

		buildingLoop: for (ProbabilisticBuilding b : shuffledOrSortedBuildingList) {

			if (!allCatFull) {
				sum += b.getBuildingWeightFactor();

				// Quota = total weight * fraction / sum of fractions. With 10 buildings of weight
				// 1 and fractions A 0.3 and B 0.7, A takes 3 and B takes 7. A building that
				// overflows the quota starts the next category. A heavy building can skip
				// categories, and each skipped category is stored with an empty list.
				while (sum > (sumWeightFactor * entry.getValue() / sumCatFraction)) {

					buildingListOfAllCategories.put(entry.getKey(), buildingListOfCategory);

					if (!it.hasNext()) {

						allCatFull = true;
						// Once the last category overflows, this building and all following ones
						// go to random categories that are already stored.
						randomCatAssignment(buildingListOfAllCategories, b);

						continue buildingLoop;

					}
					entry = it.next();
					sum = b.getBuildingWeightFactor();
					buildingListOfCategory = new ArrayList<ProbabilisticBuilding>();

				}

				// Stores copies, so later changes to the input objects do not alter the result.
				buildingListOfCategory.add(new ProbabilisticBuilding(b.getBuildingGMLID(), b.getBuildingWeightFactor(),
						b.getBuildingPriorityIndex()));

				// final step, for not increasing Entry the map is filled with
				// the last buildings
				if (shuffledOrSortedBuildingList.indexOf(b) == (buildingListSize - 1)) {

					buildingListOfAllCategories.put(entry.getKey(), buildingListOfCategory);

				}
			} else {
				randomCatAssignment(buildingListOfAllCategories, b);
			}

		}

		return buildingListOfAllCategories;
	}

	/**
	 * adds an element to the list of a randomly chosen category
	 * 
	 * @param listOfAllCategories
	 *            a map from category to its list of elements
	 * @param t
	 *            the element to assign
	 */

	public <T> void randomCatAssignment(Map<String, ArrayList<T>> listOfAllCategories, T t) {
		// The map must not be empty; nextInt(0) throws.
		Set<String> keys = listOfAllCategories.keySet();
		String randomKey = (String) keys.toArray()[random.nextInt(keys.size())];

		listOfAllCategories.get(randomKey).add(t);
		listOfAllCategories.put(randomKey, listOfAllCategories.get(randomKey));

	}

	/**
	 * Roulette-based approach to choose one category according to the
	 * probabilistic fractions.
	 * 
	 * @param catFractions
	 *            categories with probabilistic fraction values
	 * @return the chosen category, or null if the fractions sum up to zero
	 */
	public <T> T probCatAssessment(Map<T, Double> catFractions) {

		Double sumCatFraction = 0.0;
		for (T cat : catFractions.keySet()) {
			sumCatFraction = sumCatFraction + catFractions.get(cat);
		}

		// An empty map also sums to zero and yields null.
		if (sumCatFraction == 0.0)
			return null;

		HashMap<T, Double> perFractions = new HashMap<T, Double>();
		for (T cat : catFractions.keySet()) {
			perFractions.put(cat, catFractions.get(cat) / sumCatFraction);
		}

		ValueComparator<T> bvc = new ValueComparator<T>(perFractions);
		TreeMap<T, Double> sortedMap = new TreeMap<>(bvc);
		sortedMap.putAll(perFractions);

		Double catValue = random.nextDouble();
		Double sortedValue = 0.0;
		T returnCat = null;
		for (Map.Entry<T, Double> entry : sortedMap.entrySet()) {
			sortedValue = sortedValue + entry.getValue();
			// A category is picked once the random value exceeds 1 minus the running total. With
			// shares 0.2 then 0.8, r = 0.9 picks the first and r = 0.5 picks the second. With r =
			// 0.0 nothing is picked and null is returned.
			if (catValue > (1.0 - sortedValue)) {
				returnCat = entry.getKey();
				break;
			}

		}
		return returnCat;
	}

}
