/*
 * Builds a table from short zone names to lists of longer usage names, then loads the standard
 * German usage library and gathers every zone usage type in it, at any depth, into a map keyed by
 * id. main fills the static table before the load, and processNewType walks each top-level type
 * and its sub-types depth first.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.StandardUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryMerger {
    /**
     * Each key maps to one or more names; the single-name entries use Collections.singletonList,
     * so those lists cannot be added to later.
     */
    private static Map<String, List<String>> zoneMapping = new HashMap<>();

    public static void main(String[] args) {
        zoneMapping.put("residential", Collections.singletonList("residential"));
        List<String> officeAndAdministration = new ArrayList<>();
        officeAndAdministration.add("administration");
        officeAndAdministration.add("office");
        zoneMapping.put("office and administration", officeAndAdministration);
        zoneMapping.put("education", Collections.singletonList("education and research"));
        List<String> eventLocList = new ArrayList<>();
        eventLocList.add("event location");
        eventLocList.add("community hall");
        eventLocList.add("exhibition hall");
        zoneMapping.put("event location", eventLocList);
        List<String> hallList = new ArrayList<>();
        hallList.add("building for stockpiling");
        hallList.add("forwarding building");
        zoneMapping.put("hall", hallList);
        zoneMapping.put("health care", Collections.singletonList("health care"));
        zoneMapping.put("hotel", Collections.singletonList("accommodation"));
        zoneMapping.put("industry", Collections.singletonList("industry"));
        zoneMapping.put("restaurant", Collections.singletonList("catering"));
        zoneMapping.put("retail", Collections.singletonList("retail"));
        zoneMapping.put("sport location", Collections.singletonList("sports facility"));
        List<String> nonHeatedList = new ArrayList<>();
        nonHeatedList.add("single garage");
        nonHeatedList.add("two-car garage");
        nonHeatedList.add("collective garage");
        zoneMapping.put("non-heated", nonHeatedList);


        // Keyed by getId; when two types share an id, the one visited later replaces the earlier
        // entry.
        Map<String, ZoneUsageType> usageMap = new HashMap<>();

        BuildingUsageLibrary newLib = BuildingUsageLibrary.loadStandardLibrary(StandardUsageLibrary.GERMANY);

        for(ZoneUsageType newType: newLib.getZoneUsageTypes()){
            processNewType(newType, usageMap);
        }


    }

    private static void processNewType(ZoneUsageType newType, Map<String, ZoneUsageType> usageMap) {
        // Returns early on null, so a null top-level entry or null child adds nothing and ends
        // that branch of the recursion.
        if(newType == null)
            return;

        usageMap.put(newType.getId(), newType);
        // The parent is stored before its children are visited, so a child with the same id as its
        // parent overwrites it in the map.
        for(ZoneUsageType child: newType.getSubUsageTypes()){
            processNewType(child, usageMap);
        }

    }
}
