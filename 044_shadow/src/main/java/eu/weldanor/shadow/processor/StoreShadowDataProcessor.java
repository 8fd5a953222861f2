/*
 * Stores the shadow arrays that ShadowProcessor attached to building surfaces in an H2 database
 * file named shadow.h2 inside a cache directory, one ShadowSurface entity per surface. The
 * constructor makes sure the directory exists. process creates the database file and schema the
 * first time, writes a model's surfaces in one transaction, and closes the connection in a finally
 * block.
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

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class StoreShadowDataProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

    private Path cachePath;
    private boolean clearPreviousData;

    /**
     * Creates the directory tree when it is missing; a path that exists but is not a directory is
     * rejected with IllegalArgumentException.
     */
    public StoreShadowDataProcessor(Path cachePath, boolean clearPreviousData) {
        this.clearPreviousData = clearPreviousData;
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

        // For the H2 implementation, the cachePath must point to a file, not a directory:
        this.cachePath = cachePath.resolve("shadow.h2");
    }

    @Override
    protected void process(WeldaNorModel model) throws WorkflowStepException {
        // The schema is created only when this call created the database file; an existing file is
        // used as it is.
        boolean createDatabaseSchema = false;
        if (!Files.exists(cachePath)) {
            try {
                Files.createFile(cachePath);
                createDatabaseSchema = true;
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        try {
            // Get reference to entity manager
            EntityManager em = DatabaseUtil.createEntityManager(cachePath);

            // Create database schema if necessary:
            if (createDatabaseSchema) {
                DatabaseUtil.runDatabaseSchemaCreation(em);
            }

            // Store the shadow values of all surfaces in one transaction.
            storeData(model, em);

        } finally {
            DatabaseUtil.closeConnection();
        }
    }

    /**
     * Commits once after all surfaces. Any exception in the loop, from persist or from the delete
     * query, rolls back every write for this model and is rethrown as WorkflowStepException.
     */
    private void storeData(WeldaNorModel model, EntityManager em)
            throws WorkflowStepException {
        try {
            em.getTransaction().begin();

            for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
                for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                    if (part.isExcluded()) {
                        continue;
                    }
                    // Only the first zone is read, the same zone ShadowProcessor fills with
                    // values.
                    Zone z = part.getZones().get(0);
                    for (Surface s : z.getSurfaces()) {
                        handleSurface(em, s);
                    }
                }
            }

            em.getTransaction().commit();
        } catch (Exception ex) {
            em.getTransaction().rollback();
            throw new WorkflowStepException(ex);
        }
    }

    /**
     * Surfaces without shadow values are skipped. With clearPreviousData, old rows for the same
     * GML id are deleted in the same transaction before the new entity is persisted.
     */
    private void handleSurface(EntityManager em, Surface s) {
        float[] shadow = s.getAttribute(ShadowProcessor.SHADOW_PERCENTAGE);
        if (shadow == null) {
            return;
        }
        if (clearPreviousData) {
            dropSurfaceIfExisting(s, em);
        }
        ShadowSurface surface = new ShadowSurface();
        surface.setGmlId(s.getGmlId());
        surface.setShadowValues(shadow);

        em.persist(surface);

    }

    private void dropSurfaceIfExisting(Surface s, EntityManager em) {
        // The positional parameter ?1 is bound to the surface's GML id, so only rows for that id
        // are deleted.
        Query q = em.createQuery("DELETE FROM ShadowSurface WHERE gmlId = ?1");
        q.setParameter(1, s.getGmlId());
        q.executeUpdate();
    }

    @Override
    public Requirements getRequirementsFor(WeldaNorModel entity) {
        return Requirements.none();
    }
}
