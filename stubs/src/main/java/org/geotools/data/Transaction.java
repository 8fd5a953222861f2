package org.geotools.data;

import java.io.IOException;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): changes to a store, made at commit. */
public interface Transaction {

	/** @param change a change to be made at commit */
	void addChange(Change change);

	void commit() throws IOException;

	void rollback() throws IOException;

	void close() throws IOException;

	/** A change to a store. */
	interface Change {
		void make() throws IOException;
	}
}
