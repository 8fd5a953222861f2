/*
 * Loads stored shadow values for a model's surfaces from an H2 cache file, and creates that file
 * and its schema on first use. The constructor fixes the file path inside a cache directory.
 * process first sets hourly sun directions on the model. It then either builds the schema on a new
 * file and stops, or looks up each surface by gmlId and attaches the stored values. The shared
 * entity manager is closed on every exit from process.
 */
package eu.weldanor.shadow.processor;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import eu.weldanor.shadow.database.ShadowSurface;
import eu.weldanor.shadow.model.SunDirections;
import eu.weldanor.shadow.opencl.ShadowCalculatorInterface;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * Retrieve shadow data from the local database. If the database has not yet been
 * created, create the database with tables.
 *
 */
public class RetrieveShadowDataProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

	private Path cachePath;

	public RetrieveShadowDataProcessor(Path cachePath) {
		// A missing directory is created, while a path that already exists as a regular file fails
		// the directory check below.
		if (!Files.exists(cachePath)) {
			try {
				Files.createDirectories(cachePath);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		if (!Files.isDirectory(cachePath)) {
			throw new IllegalArgumentException("Cache must be a directory");
		}
		// From here on the field names the database file inside the directory, not the directory
		// itself.
		this.cachePath = cachePath.resolve("shadow.h2");
	}

	@Override
	protected void process(WeldaNorModel model) throws WorkflowStepException {
		boolean createDatabaseSchema = false;
		// create datbase if not exists
		if (!Files.exists(cachePath)) {
			try {
				// Creating the empty file here is what marks the database as new for this run.
				Files.createFile(cachePath);
				createDatabaseSchema = true;
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}

		// the stored values are hourly, one for each sun direction
		model.setAttribute(ShadowProcessor.SUN_DIRECTIONS,
				new SunDirections(ShadowCalculatorInterface.calculateDirections(model.getLocation(), 60)));

		try {
			EntityManager em = DatabaseUtil.createEntityManager(cachePath);
			
			if(createDatabaseSchema) {
				DatabaseUtil.runDatabaseSchemaCreation(em);
				// A freshly created database holds no rows, so lookups are skipped, and the
				// finally block still closes the connection.
				return;
			}
			
			for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
				for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
					if (part.isExcluded()) {
						continue;
					}
					// Only the first zone of each part is read, so a part with no zones would make
					// get(0) throw.
					Zone z = part.getZones().get(0);

					for (Surface s : z.getSurfaces()) {
						handleSurface(em, s);
					}
				}
			}
		} finally {
			DatabaseUtil.closeConnection();
		}
	}

	private void handleSurface(EntityManager em, Surface s) {
		TypedQuery<ShadowSurface> query = em.createQuery("FROM ShadowSurface WHERE gmlId = ?1", ShadowSurface.class);
		query.setParameter(1, s.getGmlId());
		List<ShadowSurface> resultList = query.getResultList();
		// Values are attached only when exactly one row matches, and no match or several matches
		// leave the surface without the attribute.
		if (resultList.size() == 1) {
			float[] shadowValues = resultList.get(0).getShadowValues();
			s.setAttribute(ShadowProcessor.SHADOW_PERCENTAGE, shadowValues);
		}
	}

	@Override
	public Requirements getRequirementsFor(WeldaNorModel entity) {
		return Requirements.none();
	}
}
