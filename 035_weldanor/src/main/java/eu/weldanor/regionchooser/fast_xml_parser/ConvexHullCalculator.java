package eu.weldanor.regionchooser.fast_xml_parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Area of the convex hull of all coordinates of a CityGML file, read as a stream.
 */
public class ConvexHullCalculator {

	private ConvexHullCalculator() {
	}

	/**
	 * @param citygml CityGML file in a projected coordinate reference system
	 * @return area in square units of the file's coordinate reference system (m² for metric systems)
	 */
	public static double calculateArea(Path citygml) throws IOException, XMLStreamException {
		List<Coordinate> coordinates = new ArrayList<>();
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		try (InputStream in = Files.newInputStream(citygml)) {
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			while (reader.hasNext()) {
				if (reader.next() == XMLStreamConstants.START_ELEMENT
						&& (reader.getLocalName().equals("posList") || reader.getLocalName().equals("pos"))) {
					String dimension = reader.getAttributeValue(null, "srsDimension");
					int step = dimension == null ? 3 : Integer.parseInt(dimension);
					String[] values = reader.getElementText().trim().split("\\s+");
					for (int i = 0; i + 1 < values.length; i += step) {
						coordinates.add(new Coordinate(Double.parseDouble(values[i]), Double.parseDouble(values[i + 1])));
					}
				}
			}
			reader.close();
		}
		return new GeometryFactory().createMultiPointFromCoords(coordinates.toArray(new Coordinate[0])).convexHull().getArea();
	}
}
