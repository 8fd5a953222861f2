/*
 * Static helpers for coordinates: turning reference system names into proj4j systems, making a
 * filename tag from latitude and longitude, computing a spherical distance and finding GML files.
 * Reference systems are built by one shared CRSFactory.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

public class GeoUtils {
	private static final String EPSG = "EPSG:";
	private static final CRSFactory CRS_FACTORY = new CRSFactory();
	public static final CoordinateReferenceSystem WGS84 = CRS_FACTORY.createFromName(EPSG + 4326);
	private static Map<String, CoordinateReferenceSystem> referenceCache = new HashMap<>();

	static {
		referenceCache.put(EPSG + 4326, WGS84);
	}

	private GeoUtils() {
		// Util class
	}

	/**
	 * The sign becomes N/S or E/W and dots become underscores, with at most six decimals: 48.5 and
	 * -9.25 give N48_5__W9_25.
	 */
	public static String coordinatesForFilename(double latitude, double longitude) {
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		// Forcing '.' as the separator makes the later dot replacement work under any default
		// locale.
		symbols.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("+#.######;-#.######", symbols);
		String lat = df.format(latitude).replace('-', 'S').replace('+', 'N');
		String lon = df.format(longitude).replace('-', 'W').replace('+', 'E');
		return (lat + "__" + lon).replace('.', '_');
	}

	/**
	 * Formats are tried in order: an exact EPSG:<digits> name, then an OGC URN whose last number
	 * is the code, then two adv URN forms. Anything else throws IllegalArgumentException.
	 */
	public static CoordinateReferenceSystem crsFromSrsName(String srsName) {
		Pattern pEPSG = Pattern.compile("^(EPSG:\\d+)$");
		Matcher mEPSG = pEPSG.matcher(srsName);
		if (mEPSG.find()) {
			return CRS_FACTORY.createFromName(srsName);
		}

		// For urn:ogc:def:crs:EPSG::25832, group 1 is 25832, which gives EPSG:25832.
		Pattern pOGC = Pattern.compile("urn:ogc:def:crs(?:,crs)?:EPSG:[\\d\\.]*:([\\d]+)\\D*");
		Matcher mOGC = pOGC.matcher(srsName);
		if (mOGC.find()) {
			return CRS_FACTORY.createFromName(EPSG + mOGC.group(1));
		}

		Pattern pURN = Pattern.compile("urn:adv:crs:([^\\*]+)");
		Matcher mURN = pURN.matcher(srsName);
		if (mURN.find()) {
			String shortSrsName = mURN.group(1);
			if (shortSrsName.startsWith("DE_DHDN_3GK")) {
				int gaussKruegerBaseEPSG = 31464;
				// The digits after the 11-character prefix are added to the base: DE_DHDN_3GK3
				// gives 31464 + 3, which is EPSG:31467. Non-numeric trailing text throws
				// NumberFormatException.
				int gaussKruegerId = Integer.parseInt(shortSrsName.substring(11));
				return CRS_FACTORY.createFromName(EPSG + (gaussKruegerBaseEPSG + gaussKruegerId));
			} else if (shortSrsName.startsWith("ETRS89_UTM")) {
				int utmBaseEPSG = 25800;
				int utmId = Integer.parseInt(shortSrsName.substring(10));
				return CRS_FACTORY.createFromName(EPSG + (utmBaseEPSG + utmId));
			}
		}
		throw new IllegalArgumentException("Unknown srsName format: " + srsName);
	}

	/**
	 * Haversine formula on a sphere of radius 6371, with inputs in degrees and the result in
	 * kilometres; two points one degree of latitude apart give about 111.19. Null arguments throw
	 * NullPointerException when unboxed.
	 */
	public static Double greatCircleDistance(Double latitude1, Double longitude1, Double latitude2, Double longitude2) {

		int earthRadius = 6371; //Radius of the earth in km

		double latDistance = Math.toRadians(latitude2 - latitude1);
		double lonDistance = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
				* Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return earthRadius * c;
	}
	/**
	 * Walks at most two levels below the repository and sorts by path. It keeps regular files
	 * ending in .gml, in any case, whose parent path ends in .proj. The Files.walk stream holds
	 * directory handles until it is closed.
	 */
	public static Stream<Path> everyCityGML(Path repository) throws IOException {
		return Files.walk(repository, 2, new FileVisitOption[0]).sorted().filter(p->{
			return Files.isRegularFile(p) && p.getParent().toString().endsWith(".proj") && p.toString().toLowerCase().endsWith(".gml");
		});
	}

}
