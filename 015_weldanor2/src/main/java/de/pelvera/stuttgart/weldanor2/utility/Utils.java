/*
 * String helpers for labels and ids: a surface id fallback, mapping lists to strings, and turning
 * camelCase names, enum constants and integer ranges into display text.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Utils {
    private Utils() {
    }

    /**
     * Falls back to the first polygon's gml id when the surface id is null or empty. A surface
     * without polygons then throws IndexOutOfBoundsException.
     */
    public static String getBoundarySurfaceUnitId(Surface surface) {
        String bsId = surface.getGmlId();

        if (bsId == null || bsId.isEmpty()) {
            return surface.getPolygons().get(0).getGmlId();
        } else {
            return bsId;
        }
    }

    public static String getPolygonIdForBoundarySurfaceUnit(Surface surface) {
        List<Polygon> polygons = surface.getPolygons();

        return polygons.get(0).getGmlId();
    }


    public static <T> List<String> listString(List<T> originalList, Function<? super T, ? extends String> mapper) {
        return originalList.stream().map(mapper).collect(Collectors.toList());
    }

    /**
     * "zone" becomes "Zone". For an empty string or null, the catch returns the input unchanged.
     */
    public static String firstLetterUp(String s) {
        try {
            String upper = s.substring(0, 1).toUpperCase() + s.substring(1);
            return upper;
        } catch (Exception ex) {

            return s;
        }
    }

    /**
     * Splits a camelCase string without spaces into lowercase words and capitalises the first
     * word: heatingDemandKwh collects heating, demand and kwh and gives "Heating demand kwh".
     * Every capital starts a new word, so ABC gives "A b c". A string that contains a space only
     * gets its first letter capitalised.
     */
    public static String makeItReadable(String s) {
        if (s.equals("")) {
            return "";
        } else if (!s.contains(" ")) {
            List<String> list = new ArrayList<>();
            String current = "";
            // For the case that there is no gap to seperate words.
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                } else {
                    if (!Character.isUpperCase(s.charAt(i))) {
                        current += s.charAt(i);
                    } else {
                        list.add(new String(current));
                        current = "" + s.substring(i, i + 1).toLowerCase();
                    }
                }
            }
            list.add(current);
            String result = "";
            for (String t : list) {
                if (!t.equals("")) {
                    result += t + " ";
                }
            }
            result = result.substring(0, 1).toUpperCase() + result.substring(1);
            // Drops the trailing space added after the last word.
            return result.substring(0, result.length() - 1);
        } else {
            // for cases where there is gap to seperate words.
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        }
    }

    /**
     * Integer.MIN_VALUE as from and MAX_VALUE as to mark open ends: (MIN_VALUE, 5) gives "Before
     * 5", (3, MAX_VALUE) gives "After 3", both together give "Global", and (3, 5) gives "3 - 5".
     */
    public static String displayer(int from, int to) {
        if (from == (Integer.MIN_VALUE)) {
            if (to == (Integer.MAX_VALUE)) {
                return "Global";
            } else {
                return "Before " + to;
            }
        } else {
            if (to == (Integer.MAX_VALUE)) {
                return "After " + from;
            } else {
                return from + " - " + to;
            }
        }
    }

    /**
     * Recurses on the text after the first underscore, so HEAT_PUMP gives Heat +
     * enumReadable(PUMP) = "Heat Pump". Text that contains a space is not split.
     */
    public static String enumReadable(String rawName) {
        // splits at underscores and capitalises each word
        if(rawName.contains("_") && !rawName.contains(" ")) {
            int index = rawName.indexOf("_");
            String formattedFirstWord = proper(rawName.substring(0, index));
            String left = rawName.substring(index + 1);
            return formattedFirstWord + " " + enumReadable(left);
        }else {
            return proper(rawName);
        }
    }

    /**
     * Lower-cases everything after the first letter. An empty string throws
     * StringIndexOutOfBoundsException, so a leading, trailing or doubled underscore makes
     * enumReadable throw.
     */
    public static String proper(String rawName) {
        return rawName.substring(0, 1).toUpperCase() + rawName.substring(1).toLowerCase();
    }
}
