package org.geotools.data.shapefile;

import java.io.File;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/** Stand-in (see {@link ShapefileDataStore}): makes a store for the shapefile named by the parameter "url". */
public class ShapefileDataStoreFactory {

	/** @param params "url" of the .shp file, "charset" of the .dbf (UTF-8 if not given) */
	public ShapefileDataStore createNewDataStore(Map<String, Serializable> params) {
		try {
			File shp = new File(((URL) params.get("url")).toURI());
			Object charset = params.get("charset");
			return new ShapefileDataStore(shp, charset == null ? Charset.forName("UTF-8") : Charset.forName(charset.toString()));
		} catch (URISyntaxException ex) {
			throw new IllegalArgumentException(ex);
		}
	}
}
