/*
 * Declares attributes that describe a whole loaded model rather than a single building part, keyed
 * apart from building-part attributes by their class.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

public class ModelAttribute<T> extends WeldaNorAttribute<T> {

	public static final ModelAttribute<String> FILE_NAME = new ModelAttribute<>("fileName", String.class, true);
	public static final ModelAttribute<Long> FILE_SIZE = new ModelAttribute<>("fileSize", Long.class, true);
	public static final ModelAttribute<String> CITY_NAME = new ModelAttribute<>("cityName", String.class, true);

	public ModelAttribute(String name, Class<T> type, boolean isNullable) {
		super(name, type, isNullable);
	}

	/**
	 * The two-argument form passes false for the nullable flag.
	 */
	public ModelAttribute(String name, Class<T> type) {
		super(name, type);
	}
}
