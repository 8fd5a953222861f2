/*
 * Keeps one shared JPA entity manager and its factory in static fields for the persistence unit
 * "shadow", backed by an H2 database file. createEntityManager builds them lazily and reuses them
 * until closeConnection closes both. runDatabaseSchemaCreation fills a new database by running a
 * classpath SQL script on the manager's JDBC connection.
 */
package eu.weldanor.shadow.processor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.h2.tools.RunScript;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseUtil {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseUtil.class);

	private static EntityManager em;
	private static EntityManagerFactory factory;

	private DatabaseUtil() {
	}

	public static synchronized EntityManager createEntityManager(Path cachePath) {
		// While a manager is open, the cached instance is returned and the given path is ignored.
		if (em != null) {
			return em;
		}
		if (factory == null) {
			// create entity manager factory
			Map<String, String> persistenceMap = new HashMap<>();
			// Overriding the JDBC URL points the unit at the H2 file given by the absolute cache
			// path.
			persistenceMap.put("javax.persistence.jdbc.url", "jdbc:h2:" + cachePath.toAbsolutePath().toString());
			factory = Persistence.createEntityManagerFactory("shadow", persistenceMap);
		}
		em = factory.createEntityManager();
		return em;
	}

	public static void closeConnection() {
		if (em != null) {
			em.close();
			// Clearing the fields makes the next createEntityManager build new objects instead of
			// returning closed ones.
			em = null;
		}
		if (factory != null) {
			factory.close();
			factory = null;
		}
	}

	public static synchronized EntityManager getEntityManager() {
		return em;
	}

	public static synchronized void runDatabaseSchemaCreation(EntityManager em) {
		logger.info("Creating database");
		// Unwrapping to the Hibernate session lets doWork hand the raw JDBC connection to H2's
		// RunScript.
		Session session = em.unwrap(Session.class);
		session.doWork(DatabaseUtil::runCreateScript);
	}

	private static void runCreateScript(Connection conn) {
		try {
			RunScript.execute(conn,
					new BufferedReader(new InputStreamReader(DatabaseUtil.class.getResourceAsStream("/create.sql"))));
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
}
