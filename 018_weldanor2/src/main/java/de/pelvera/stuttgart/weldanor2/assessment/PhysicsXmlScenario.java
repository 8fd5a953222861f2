/*
 * Turns variant shares stored per key into a probability map for one building. Each array in
 * percentagesMap is indexed like variantIds. result picks the most specific key for a building id
 * and year, gives each variant its share plus an "Original" remainder, and caches the map in
 * probabilitiesMap. setVariantIds must be called before result.
 */
package de.pelvera.stuttgart.weldanor2.assessment;

import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;

public class PhysicsXmlScenario extends GeneralXmlScenario
{
	/**
	 * Values are variant fractions lined up with variantIds by index; a null value stands for all
	 * zeros.
	 */
	private HashMap<PhysicsXmlKey, Double[]>	percentagesMap;
	public final HashMap<PhysicsXmlKey, Map<String, Double>> probabilitiesMap = new HashMap<>();
	/**
	 * All-null key, used as the fallback when nothing more specific matches.
	 */
	private final PhysicsXmlKey rootKey = new PhysicsXmlKey(null, null, null);
	private List<String> variantIds;

	public PhysicsXmlScenario()
	{
		super();
		this.percentagesMap = new HashMap<>();
		// A null value here makes result give every variant 0.0 and Original 1.0.
		this.percentagesMap.put(this.rootKey, null);
	}

	public PhysicsXmlScenario(final BuildingPhysics library)
	{
		this();
		final int n = library.getVariantIds().size();
		this.percentagesMap.put(this.rootKey, this.nullArray(n));
	}

	private Double[] nullArray(final int size)
	{
		final Double[] array = new Double[size];
		for(int i = 0; i < size; i++)
			array[i] = 0.0;
		return array;
	}

	public void setVariantIds(final List<String> ids)
	{
		this.variantIds = ids;
	}

	public Map<String, Double> result(final String buildingID, final Integer yearOfConstruction) throws InvalidParameterException{
		Objects.requireNonNull(buildingID);
		Objects.requireNonNull(yearOfConstruction);

		// Finds the first key with this id whose range contains the year; when ranges overlap,
		// which key wins depends on HashMap iteration order.
		final Optional<PhysicsXmlKey> yearRangeLevelKeyOptional = this.percentagesMap.keySet().stream()
			.filter(key -> key.getBtID()!=null)
			.filter(key -> key.getFromInclusive()!=null || key.getToInclusive()!=null)
			.filter(key -> key.getBtID().equals(buildingID))
			.filter(key -> key.getFromInclusive()==null||key.getFromInclusive()<=yearOfConstruction)
			.filter(key -> key.getToInclusive()==null||key.getToInclusive()>=yearOfConstruction)
			.findFirst();

		final PhysicsXmlKey buildingTypeLevelKey = new PhysicsXmlKey(buildingID, null, null);
		final Optional<PhysicsXmlKey> buildingTypeLevelKeyOptional = this.percentagesMap.keySet().contains(buildingTypeLevelKey)?Optional.of(buildingTypeLevelKey):Optional.empty();

		// Priority is year range, then bare building type, then root. For ("A", 1975) with keys
		// ("A", 1960, 1980) and ("A", null, null), the first key is used.
		final PhysicsXmlKey keyToUse = yearRangeLevelKeyOptional.isPresent()? yearRangeLevelKeyOptional.get() : buildingTypeLevelKeyOptional.isPresent()? buildingTypeLevelKeyOptional.get() : this.rootKey;
		// A cached map comes back as the same instance, so all callers share it.
		if(this.probabilitiesMap.containsKey(keyToUse)) return this.probabilitiesMap.get(keyToUse);

		final Double[] array = this.percentagesMap.get(keyToUse);

		final Map<String, Double> result = new HashMap<>();
		// Original gets 1 minus all the shares. Shares 0.2 and 0.3 leave 0.5, while 0.7 and 0.5
		// drive sum to -0.2 and throw.
		double sum = 1;
		for(int i=0;i<this.variantIds.size();i++){
			if(array == null) {
				result.put(this.variantIds.get(i), 0.0);
			}
			else{
				result.put(this.variantIds.get(i), array[i]);
				sum -= array[i];
			}
		}
		if(sum < 0) throw new InvalidParameterException("Invalid variant distribution");

		result.put("Original",sum);

		this.probabilitiesMap.put(keyToUse, result);
		return result;
	}

	public HashMap<PhysicsXmlKey, Double[]> getPercentagesMap()
	{
		// Creates a new map when a null one was set through setPercentagesMap.
		if(this.percentagesMap == null) this.percentagesMap = new HashMap<>();
		return this.percentagesMap;
	}

	public void setPercentagesMap(final HashMap<PhysicsXmlKey, Double[]> percentagesMap)
	{
		this.percentagesMap = percentagesMap;
	}

	@Override
	public String toString()
	{
		String t = "WRAPPED SCENARIO\n";
		final List<Entry<PhysicsXmlKey, Double[]>> list = new ArrayList<>(this.percentagesMap.entrySet());

		// Entries with a null id sort first, then by id. Within an id, entries with a null lower
		// bound come first, then by lower bound.
		final Comparator<Entry<PhysicsXmlKey, Double[]>> c = (e1, e2) -> {
			if(e1.getKey().getBtID() == null) return -1;
			if(e2.getKey().getBtID() == null) return 1;
			int id;
			id = e1.getKey().getBtID().compareTo(e2.getKey().getBtID());
			if(id == 0){
				if(e1.getKey().getFromInclusive() == null) return -1;
				if(e2.getKey().getFromInclusive() == null) return 1;
				return e1.getKey().getFromInclusive().compareTo(e2.getKey().getFromInclusive());
			} else return id;
		};

		list.sort(c);

		for(final Entry<PhysicsXmlKey, Double[]> e:list){
			final String eS = e.getKey().toString()+" = " + this.pA(e.getValue())+"\n";
			t = t+eS;
		}
		return t;
	}

	private String pA(final Double[] array){
		if(array==null) return "NULL ARRAY";
		if(array.length == 0) return "[]";
		String s = "[";
		for(final Double d:array){
			s = s+d+" | ";
		}
		// Cuts the last two characters, so two values print as "[0.1 | 0.2 ]".
		return s.substring(0, s.length()-2)+"]";
	}
}
