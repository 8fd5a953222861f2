/*
 * Hands out integer ids from static counters shared by all callers, with one counter per kind of
 * object, so ids of different kinds can repeat each other. Each generator uses incrementAndGet,
 * which makes the first id 1 and keeps concurrent calls from getting the same id. reset sets the
 * counters it names back to zero, so their next id is 1 again.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import java.util.concurrent.atomic.AtomicInteger;

public class InternalIdGenerator {
	private InternalIdGenerator() {
	}

	/**
	 * Counters are paired with methods by the code below, not by their names: for example,
	 * generateWeldaNorBuildingId reads coiid and generateWeldaNorModelId reads smiid.
	 */
	private static AtomicInteger viid = new AtomicInteger(0);
	private static AtomicInteger eiid = new AtomicInteger(0);
	private static AtomicInteger piid = new AtomicInteger(0);
	private static AtomicInteger giid = new AtomicInteger(0);
	private static AtomicInteger biiid = new AtomicInteger(0);
	private static AtomicInteger bpiid = new AtomicInteger(0);
	private static AtomicInteger bsiid = new AtomicInteger(0);
	private static AtomicInteger biid = new AtomicInteger(0);
	private static AtomicInteger coiid = new AtomicInteger(0);
	private static AtomicInteger smiid = new AtomicInteger(0);
	private static AtomicInteger lrid = new AtomicInteger(0);
	private static AtomicInteger vegid = new AtomicInteger(0);
	private static AtomicInteger zid = new AtomicInteger(0);
	private static AtomicInteger openingId = new AtomicInteger(0);
	private static AtomicInteger uniqueId = new AtomicInteger(0);
	private static AtomicInteger landId = new AtomicInteger(0);
	private static AtomicInteger transportationId = new AtomicInteger(0);

	public static int generatePolygonId() {
		// After Integer.MAX_VALUE the counter wraps to negative values.
		return piid.incrementAndGet();
	}

	public static int generateVertexId() {
		return viid.incrementAndGet();
	}

	public static int generateEdgeId() {
		return eiid.incrementAndGet();
	}

	public static int generateGeometryId() {
		return giid.incrementAndGet();
	}

	public static int generateWeldaNorBuildingId() {
		return coiid.incrementAndGet();
	}

	public static int generateWeldaNorModelId() {
		return smiid.incrementAndGet();
	}

	public static int generateBuildingId() {
		return biid.incrementAndGet();
	}

	public static int generateWeldaNorBuildingPartId() {
		return bpiid.incrementAndGet();
	}

	public static int generateBuildingInstallationId() {
		return biiid.incrementAndGet();
	}

	public static int generateBoundarySurfaceId() {
		return bsiid.incrementAndGet();
	}

	public static int generateUniqueId() {
		return uniqueId.incrementAndGet();
	}

	public static int generateLinearRingId() {
		return lrid.incrementAndGet();
	}

	public static int generateVegetationId() {
		return vegid.incrementAndGet();
	}

	public static int generateOpeningId() {
		return openingId.incrementAndGet();
	}

	public static int generateZoneId() {
		return zid.incrementAndGet();
	}

	/**
	 * Ids handed out before a reset are handed out again after it.
	 */
	public static void reset() {
		viid.set(0);
		eiid.set(0);
		piid.set(0);
		giid.set(0);
		biiid.set(0);
		bpiid.set(0);
		bsiid.set(0);
		biid.set(0);
		coiid.set(0);
		lrid.set(0);
		uniqueId.set(0);
		vegid.set(0);
		openingId.set(0);
		landId.set(0);
		transportationId.set(0);
	}

	public static int generateLandId() {
		return landId.incrementAndGet();
	}

	public static int generateTransportationId() {
		return transportationId.incrementAndGet();
	}
}
