package org.geotools.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): a transaction that keeps its changes in order. */
public class DefaultTransaction implements Transaction {

	private final List<Change> changes = new ArrayList<>();

	/**
	 * The handle is ignored; GeoTools keeps it for getHandle.
	 */
	public DefaultTransaction(String handle) {
	}

	@Override
	public void addChange(Change change) {
		changes.add(change);
	}

	@Override
	public void commit() throws IOException {
		for (Change change : changes) {
			change.make();
		}
		changes.clear();
	}

	@Override
	public void rollback() {
		changes.clear();
	}

	@Override
	public void close() {
		changes.clear();
	}
}
