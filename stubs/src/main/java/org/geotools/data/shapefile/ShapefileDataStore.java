package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.geotools.data.Transaction;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.h2gis.functions.io.dbf.internal.DbaseFileException;
import org.h2gis.functions.io.dbf.internal.DbaseFileHeader;
import org.h2gis.functions.io.dbf.internal.DbaseFileWriter;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for the GeoTools shapefile store, which no registry here serves; with the other classes under
 * org.geotools and org.opengis it has only the members the shape exporter calls. It writes the shapefile set of
 * polygons: .shp and .shx itself (a polygon record for each feature), .dbf through h2gis' dBASE writer (text,
 * number, logical and date columns; other values as their text) and .prj as the WKT of the reference system.
 */
public class ShapefileDataStore {

	private static final int FILE_CODE = 9994;
	private static final int VERSION = 1000;
	private static final int POLYGON = 5;
	private static final int HEADER_LENGTH = 100;
	private static final int RECORD_HEADER_LENGTH = 8;
	private static final int TEXT_LENGTH = 254;
	private static final int NUMBER_LENGTH = 18;
	private static final int DECIMALS = 6;

	private final File shp;
	private final Charset charset;
	private SimpleFeatureType schema;

	public ShapefileDataStore(File shp, Charset charset) {
		this.shp = shp;
		this.charset = charset;
	}

	/**
	 * Only keeps the schema, whereas GeoTools already creates the shapefile set here; this stub
	 * writes nothing until a transaction commits.
	 */
	public void createSchema(SimpleFeatureType featureType) {
		schema = featureType;
	}

	public String[] getTypeNames() {
		return new String[] { sibling("").getFileName().toString() };
	}

	/**
	 * The type name is ignored. addFeatures only queues on the transaction set before; GeoTools
	 * starts a store on Transaction.AUTO_COMMIT and writes at once.
	 */
	public SimpleFeatureSource getFeatureSource(String typeName) {
		return new SimpleFeatureStore() {
			private Transaction transaction;

			@Override
			public void setTransaction(Transaction transaction) {
				this.transaction = transaction;
			}

			@Override
			public void addFeatures(SimpleFeatureCollection features) {
				transaction.addChange(() -> write(features.getFeatures()));
			}
		};
	}

	private Path sibling(String extension) {
		String name = shp.getName().replaceFirst("(?i)\\.shp$", "");
		return shp.toPath().resolveSibling(name + extension);
	}

	/**
	 * Each queued change rewrites every file from just the features of its own call, so a second
	 * addFeatures replaces the first instead of appending as GeoTools does.
	 */
	private void write(List<SimpleFeature> features) throws IOException {
		List<ByteBuffer> records = new ArrayList<>();
		Envelope bounds = new Envelope();
		for (SimpleFeature feature : features) {
			Geometry geometry = (Geometry) feature.getAttribute(0);
			records.add(polygonRecord(geometry));
			bounds.expandToInclude(geometry.getEnvelopeInternal());
		}
		int shpLength = HEADER_LENGTH + records.stream().mapToInt(r -> RECORD_HEADER_LENGTH + r.capacity()).sum();
		ByteBuffer shp = header(shpLength, bounds);
		ByteBuffer shx = header(HEADER_LENGTH + RECORD_HEADER_LENGTH * records.size(), bounds);
		int offset = HEADER_LENGTH;
		for (int i = 0; i < records.size(); i++) {
			ByteBuffer content = records.get(i);
			shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(content.capacity() / 2).put(content.flip());
			shx.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(content.capacity() / 2);
			offset += RECORD_HEADER_LENGTH + content.capacity();
		}
		Files.write(sibling(".shp"), shp.array());
		Files.write(sibling(".shx"), shx.array());
		try {
			writeDbf(features);
		} catch (DbaseFileException ex) {
			throw new IOException(ex);
		}
		if (schema.getCoordinateReferenceSystem() != null) {
			Files.writeString(sibling(".prj"), schema.getCoordinateReferenceSystem().toWKT());
		}
	}

	private void writeDbf(List<SimpleFeature> features) throws IOException, DbaseFileException {
		DbaseFileHeader header = new DbaseFileHeader();
		List<Class<?>> types = schema.getAttributeTypes();
		Set<String> names = new HashSet<>();
		for (int i = 1; i < types.size(); i++) {
			Class<?> type = types.get(i);
			String name = schema.getAttributeNames().get(i);
			// field names are unique: a name taken already ends in a number instead
			for (int n = 1; !names.add(name); n++) {
				String base = schema.getAttributeNames().get(i);
				name = base.substring(0, Math.min(base.length(), 10 - String.valueOf(n).length())) + n;
			}
			if (Number.class.isAssignableFrom(type)) {
				boolean whole = type == Integer.class || type == Long.class || type == Short.class;
				header.addColumn(name, 'N', NUMBER_LENGTH, whole ? 0 : DECIMALS);
			} else if (type == Boolean.class) {
				header.addColumn(name, 'L', 1, 0);
			} else if (java.util.Date.class.isAssignableFrom(type)) {
				header.addColumn(name, 'D', 8, 0);
			} else {
				header.addColumn(name, 'C', TEXT_LENGTH, 0);
			}
		}
		header.setNumRecords(features.size());
		try (FileChannel dbfChannel = channel(".dbf")) {
			DbaseFileWriter writer = new DbaseFileWriter(header, dbfChannel, charset);
			for (SimpleFeature feature : features) {
				Object[] row = new Object[types.size() - 1];
				for (int i = 1; i < types.size(); i++) {
					Object value = feature.getAttribute(i);
					row[i - 1] = header.getFieldType(i - 1) == 'C' && value != null ? value.toString() : value;
				}
				writer.write(row);
			}
			writer.close();
		}
	}

	/** The 100 bytes that begin both the .shp and the .shx file, in a buffer of the file's length. */
	private static ByteBuffer header(int fileLength, Envelope bounds) {
		ByteBuffer header = ByteBuffer.allocate(fileLength).order(ByteOrder.BIG_ENDIAN);
		header.putInt(FILE_CODE).position(24);
		// The header always names polygons, while GeoTools takes the shape type from the schema's
		// geometry.
		header.putInt(fileLength / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(VERSION).putInt(POLYGON);
		header.putDouble(bounds.getMinX()).putDouble(bounds.getMinY()).putDouble(bounds.getMaxX()).putDouble(bounds.getMaxY());
		return header.position(HEADER_LENGTH);
	}

	/**
	 * The content of a polygon record: its parts are the rings of all polygons, outer rings clockwise and holes
	 * counter-clockwise; an empty geometry is a null shape.
	 */
	private static ByteBuffer polygonRecord(Geometry geometry) {
		List<Coordinate[]> rings = new ArrayList<>();
		for (int i = 0; i < geometry.getNumGeometries(); i++) {
			Polygon polygon = (Polygon) geometry.getGeometryN(i);
			rings.add(oriented(polygon.getExteriorRing().getCoordinates(), false));
			for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
				rings.add(oriented(polygon.getInteriorRingN(h).getCoordinates(), true));
			}
		}
		if (rings.isEmpty()) {
			return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0);
		}
		int points = rings.stream().mapToInt(r -> r.length).sum();
		ByteBuffer content = ByteBuffer.allocate(44 + 4 * rings.size() + 16 * points).order(ByteOrder.LITTLE_ENDIAN);
		Envelope box = geometry.getEnvelopeInternal();
		content.putInt(POLYGON).putDouble(box.getMinX()).putDouble(box.getMinY()).putDouble(box.getMaxX()).putDouble(box.getMaxY());
		content.putInt(rings.size()).putInt(points);
		int start = 0;
		for (Coordinate[] ring : rings) {
			content.putInt(start);
			start += ring.length;
		}
		for (Coordinate[] ring : rings) {
			for (Coordinate c : ring) {
				content.putDouble(c.x).putDouble(c.y);
			}
		}
		return content;
	}

	private static Coordinate[] oriented(Coordinate[] ring, boolean counterClockwise) {
		if (Orientation.isCCW(ring) != counterClockwise) {
			Coordinate[] reversed = ring.clone();
			Collections.reverse(Arrays.asList(reversed));
			return reversed;
		}
		return ring;
	}

	private FileChannel channel(String extension) throws IOException {
		return FileChannel.open(sibling(extension), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
				StandardOpenOption.TRUNCATE_EXISTING);
	}
}
