package de.pelvera.stuttgart.weldanor2.parsers;

import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.mapper.WeldaNorModelMapper;
import de.pelvera.stuttgart.weldanor2.utility.LodRange;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ServiceLoader;

import org.citygml4j.CityGMLContext;
import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.citygml4j.builder.jaxb.CityGMLBuilderException;
import org.citygml4j.model.citygml.CityGML;
import org.citygml4j.model.citygml.CityGMLClass;
import org.citygml4j.model.citygml.ade.ADEException;
import org.citygml4j.model.citygml.ade.binding.ADEContext;
import org.citygml4j.model.citygml.core.AbstractCityObject;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.xml.io.CityGMLInputFactory;
import org.citygml4j.xml.io.reader.CityGMLReadException;
import org.citygml4j.xml.io.reader.CityGMLReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXParseException;

/**
 * CityGML parser
 */
public class CityGMLParser {

	/**
	 * Default snapping distance used by every overload that takes no epsilon.
	 */
	public static final double STANDARD_EPSILON = 0.0005;
	private static final Logger logger = LoggerFactory.getLogger(CityGMLParser.class);

	/**
	 * Reading the stream fills progress 0 to 0.75, and processing the buildings fills 0.75 to 1.
	 * For example, half the bytes read reports 0.375.
	 */
	private static final float PARSE_PROGRESS_PART = 0.75f;

	private float progress;
	private int numberOfBuildings;
	private int totalNumberOfBuildings;

	private ProgressListener progressListener;

	/**
	 * Parses and maps file to WeldaNorModel
	 * 
	 * @param file                    to be parsed
	 * @param minLod                  see {@link LOD}
	 * @param maxLod                  see {@link LOD}
	 * @param buildingPartHandling    Building parts are treated depending on this
	 *                                parameter.
	 * @return the complete {@link WeldaNorModel}
	 * @throws InvalidGmlFileException the gml is not valid regarding the xml
	 *                          schema.
	 * @throws CityGMLReadException    an error occurred
	 */
	public static WeldaNorModel parse(File file, LOD minLod, LOD maxLod, BuildingPartHandling buildingPartHandling)
			throws InvalidGmlFileException, CityGMLReadException {

		// Defaults are no progress listener, no schema validation and STANDARD_EPSILON.
		return parse(file, null, false, minLod, maxLod, STANDARD_EPSILON, buildingPartHandling);
	}

	/**
	 * Parses and maps file to WeldaNorModel
	 *
	 * @param file                    to be parsed
	 * @param minLod                  see {@link LOD}
	 * @param maxLod                  see {@link LOD}
	 * @return the complete {@link WeldaNorModel}
	 * @throws InvalidGmlFileException the gml is not valid regarding the xml
	 *                          schema.
	 * @throws CityGMLReadException    an error occurred
	 */
	public static WeldaNorModel parse(File file, LOD minLod, LOD maxLod) throws InvalidGmlFileException, CityGMLReadException {

		// Same defaults, and building parts become separate buildings.
		return parse(file, null, false, minLod, maxLod, STANDARD_EPSILON);
	}

	/**
	 * 
	 * Parses and maps inputStream to WeldaNorModel
	 * 
	 * @param inputStream    to be parsed
	 * @param filename       name of the city
	 * @param progressListener a {@link ProgressListener}
	 * @param validate       validate the file against schema
	 * @param minLod         see {@link LOD}
	 * @param maxLod         see {@link LOD}
	 * @param epsilon        maximum distance two point may have before they are
	 *                       snapped together. Should be set to a sane value like
	 *                       {@link #STANDARD_EPSILON}. Setting to low may impact
	 *                       the accuracy of the mapped model. Setting to high may
	 *                       increase the error rate or introduce artifacts.
	 * @return the complete {@link WeldaNorModel}
	 * 
	 * @throws InvalidGmlFileException the gml is not valid regarding the xml
	 *                          schema.
	 * @throws CityGMLReadException    an error occurred
	 */
	public static WeldaNorModel parse(InputStream inputStream, ProgressListener progressListener, boolean validate, LOD minLod,
			LOD maxLod, double epsilon, String filename) throws InvalidGmlFileException, CityGMLReadException {
		CityGMLParser parser = new CityGMLParser();
		// Closing the buffered wrapper in parseFile also closes the caller's stream.
		return parser.parseFile(new ObservedInputStream(inputStream, 1), progressListener, validate, minLod, maxLod, epsilon,
				filename, 1L, BuildingPartHandling.BUILDING_PART_AS_BUILDINGS);
	}

	/**
	 * 
	 * Parses and maps inputStream to WeldaNorModel
	 * 
	 * @param inputStream    to be parsed
	 * @param filename       name of the object
	 * @param progressListener a {@link ProgressListener}
	 * @param validate       validate the file against schema
	 * @param minLod         see {@link LOD}
	 * @param maxLod         see {@link LOD}
	 * @param epsilon        maximum distance two point may have before they are
	 *                       snapped together. Should be set to a sane value like
	 *                       {@link #STANDARD_EPSILON}. Setting to low may impact
	 *                       the accuracy of the mapped model. Setting to high may
	 *                       increase the error rate or introduce artifacts.
	 * @param buildingPartHandling A way on how to parse building parts
	 * @return the complete {@link WeldaNorModel}
	 * 
	 * @throws InvalidGmlFileException the gml is not valid regarding the xml
	 *                          schema.
	 * @throws CityGMLReadException    an error occurred
	 */
	public static WeldaNorModel parse(InputStream inputStream, ProgressListener progressListener, boolean validate, LOD minLod,
									  LOD maxLod, double epsilon, String filename, BuildingPartHandling buildingPartHandling)
			throws InvalidGmlFileException, CityGMLReadException {
		CityGMLParser parser = new CityGMLParser();
		return parser.parseFile(new ObservedInputStream(inputStream, 1), progressListener, validate, minLod, maxLod, epsilon,
								filename, 1L, buildingPartHandling);
	}

	/**
	 * 
	 * Parses and maps inputStream to WeldaNorModel
	 * 
	 * @param inputStream       to be parsed
	 * @param progressListener a {@link ProgressListener}
	 * @param filename       name of the city
	 * @return the complete {@link WeldaNorModel}
	 * 
	 * @throws InvalidGmlFileException the gml is not valid regarding the xml
	 *                          schema.
	 * @throws CityGMLReadException    an error occurred
	 */
	public static WeldaNorModel parse(InputStream inputStream, ProgressListener progressListener, String filename) throws
			InvalidGmlFileException, CityGMLReadException {
		// Defaults are LOD 1 to LOD 2, no validation and STANDARD_EPSILON.
		return parse(inputStream, progressListener, false, LOD.LOD_1, LOD.LOD_2, STANDARD_EPSILON, filename);
	}

	/**
	 *
	 * Parses and maps inputStream to WeldaNorModel
	 *
	 * @param inputStream       to be parsed
	 * @param progressListener a {@link ProgressListener}
	 * @param filename       name of the city
	 * @param buildingPartHandling A way on how to parse building parts
	 * @return the complete {@link WeldaNorModel}
	 *
	 * @throws InvalidGmlFileException the gml is not valid regarding the xml
	 *                          schema.
	 * @throws CityGMLReadException    an error occurred
	 */
	public static WeldaNorModel parse(InputStream inputStream, ProgressListener progressListener, String filename, BuildingPartHandling buildingPartHandling) throws
			InvalidGmlFileException, CityGMLReadException {
		return parse(inputStream, progressListener, false, LOD.LOD_1, LOD.LOD_2, STANDARD_EPSILON, filename, buildingPartHandling);
	}

	/**
	 * 
	 * Parses and maps file to WeldaNorModel
	 * 
	 * @param file           to be parsed
	 * @param progressListener a {@link ProgressListener}
	 * @param validate       validate the file against schema
	 * @param minLod         see {@link LOD}
	 * @param maxLod         see {@link LOD}
	 * @param epsilon        maximum distance two point may have before they are
	 *                       snapped together. Should be set to a sane value like
	 *                       {@link #STANDARD_EPSILON}. Setting to low may impact
	 *                       the accuracy of the mapped model. Setting to high may
	 *                       increase the error rate or introduce artifacts.
	 * 
	 * @return the complete {@link WeldaNorModel}
	 * @throws InvalidGmlFileException the gml is not valid regarding the xml
	 *                          schema.
	 * @throws CityGMLReadException    an error occurred
	 */
	public static WeldaNorModel parse(File file, ProgressListener progressListener, boolean validate, LOD minLod, LOD maxLod,
			double epsilon) throws InvalidGmlFileException, CityGMLReadException {
		// The file stream is closed after parsing, also on error. A missing file surfaces here as
		// an IOException and is wrapped as CityGMLReadException.
		try (ObservedInputStream ois = new ObservedInputStream(file)) {
			CityGMLParser parser = new CityGMLParser();
			return parser.parseFile(ois, progressListener, validate, minLod, maxLod, epsilon, file.getName(), file.length(),
									BuildingPartHandling.BUILDING_PART_AS_BUILDINGS);
		} catch (IOException e) {
			throw new CityGMLReadException(e);
		}
	}

	/**
	 * 
	 * Parses and maps file to WeldaNorModel
	 * 
	 * @param file             to be parsed
	 * @param progressListener a {@link ProgressListener}
	 * @param validate         validate the file against schema
	 * @param minLod           see {@link LOD}
	 * @param maxLod           see {@link LOD}
	 * @param epsilon          maximum distance two point may have before they are
	 *                         snapped together. Should be set to a sane value like
	 *                         {@link #STANDARD_EPSILON}. Setting to low may impact
	 *                         the accuracy of the mapped model. Setting to high may
	 *                         increase the error rate or introduce artifacts.
	 * @param buildingPartHandling A way on how to parse building parts
	 *
	 * @return the complete {@link WeldaNorModel}
	 * @throws InvalidGmlFileException the gml is not valid regarding the xml
	 *                          schema.
	 * @throws CityGMLReadException    an error occurred
	 */
	public static WeldaNorModel parse(File file, ProgressListener progressListener, boolean validate, LOD minLod, LOD maxLod,
									  double epsilon, BuildingPartHandling buildingPartHandling) throws InvalidGmlFileException, CityGMLReadException {
		try (ObservedInputStream ois = new ObservedInputStream(file)) {
			CityGMLParser parser = new CityGMLParser();
			return parser.parseFile(ois, progressListener, validate, minLod, maxLod, epsilon, file.getName(), file.length(), buildingPartHandling);
		} catch (IOException e) {
			throw new CityGMLReadException(e);
		}
	}

	private CityGMLParser() {

	}

	private WeldaNorModel parseFile(ObservedInputStream ois, ProgressListener progressListener, boolean validate, LOD minLod,
			LOD maxLod, double epsilon, String filename, long fileSize, BuildingPartHandling buildingPartHandling)
			throws InvalidGmlFileException, CityGMLReadException {
		// Progress state belongs to this per-call parser. A null listener disables all progress
		// reporting.
		this.numberOfBuildings = 0;
		this.progress = 0;
		this.progressListener = progressListener;

		CityGMLContext ctx = CityGMLContext.getInstance();

		try {
			// register ADE contexts found via ServiceLoader if none are registered yet
			if (!ctx.hasADEContexts()) {
				// CityGMLContext is a shared instance, so contexts are only loaded on the first
				// parse and are not registered twice.
				for (ADEContext adeCtx : ServiceLoader.load(ADEContext.class))
					ctx.registerADEContext(adeCtx);
			}
			CityGMLBuilder builder = ctx.createCityGMLBuilder(getClass().getClassLoader());
			CityGMLInputFactory in = builder.createCityGMLInputFactory();
			in.setProperty("org.citygml4j.useValidation", validate);
			// ADE content without a known schema does not abort reading.
			in.setProperty("org.citygml4j.failOnMissingADESchema", false);

			try (BufferedInputStream bis = new BufferedInputStream(ois);
					CityGMLReader reader = in.createCityGMLReader(filename, bis)) {
				// Without a listener, nothing is attached to the stream.
				addStreamListener(ois, progressListener);

				// Only the first feature is read. It must be the CityModel root, or reading stops
				// with an error.
				CityGML cityGML = reader.nextFeature();

				if (!(cityGML instanceof CityModel)) {
					throw new CityGMLReadException("No CityModel as first Element in GML-File");
				}

				// This total is the denominator for building progress, so it must be set before
				// mapping starts. Only top-level members of class BUILDING are counted.
				totalNumberOfBuildings = countNumberOfBuildings((CityModel) cityGML);
				logger.info("The city model contains {} building features", totalNumberOfBuildings);

				LodRange range = new LodRange(minLod, maxLod);

				return WeldaNorModelMapper.mapCityModelToWeldaNorModel((CityModel) cityGML, epsilon, range, this, filename, fileSize,
																	   buildingPartHandling);
			}
		} catch (CityGMLReadException e) {
			// Only schema or XML errors become InvalidGmlFileException. Every other read error,
			// including the missing-CityModel error above, is rethrown unchanged.
			if (e.getCause() instanceof SAXParseException)
				throw new InvalidGmlFileException("This is not a valid GML-File:\n" + e.getCause().getMessage(), e);
			else
				throw e;
		} catch (FileNotFoundException e) {
			// This must come before IOException, because FileNotFoundException is a subclass of
			// it.
			throw new CityGMLReadException("File not found", e);
		} catch (CityGMLBuilderException | IOException | ADEException e) {
			throw new CityGMLReadException(e);
		}
	}

	private void addStreamListener(ObservedInputStream ois, ProgressListener progressListener) {
		if (progressListener == null)
			return;

		ois.addListener(fraction -> {
			// The stream fraction is scaled into the first 75 percent of progress.
			progress = fraction * PARSE_PROGRESS_PART;
			progressListener.updateProgress(progress);
		});
	}

	private int countNumberOfBuildings(CityModel cityModel) {
		int count = 0;
		for (CityObjectMember cityObjectMember : cityModel.getCityObjectMember()) {
			AbstractCityObject cityObject = cityObjectMember.getCityObject();
			// Members without an inline city object are skipped.
			if (cityObject == null) {
				continue;
			}

			if (cityObject.getCityGMLClass() == CityGMLClass.BUILDING) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Called once per processed building. Example: 3 of 12 buildings gives 0.75 + 0.25 * 0.25 =
	 * 0.8125.
	 */
	public void incrementProcessedBuildingCounter() {
		numberOfBuildings++;
		if (progressListener != null) {
			progress = PARSE_PROGRESS_PART + ((float) numberOfBuildings / totalNumberOfBuildings) * (1 - PARSE_PROGRESS_PART);
			progressListener.updateProgress(progress);
		}
	}
}
