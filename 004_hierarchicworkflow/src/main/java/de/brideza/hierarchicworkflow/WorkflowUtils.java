package de.brideza.hierarchicworkflow;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.application.Platform;

public final class WorkflowUtils {

	private WorkflowUtils() {
	}

	/**
	 * Texts of steps and their properties, read from the bundle named after the class that declares them
	 * (<code>&lt;package&gt;/&lt;SimpleName&gt;.properties</code>), with keys <code>&lt;name&gt;-LABEL</code>
	 * and <code>&lt;name&gt;-DESCR</code>. A missing bundle or key falls back to the superclasses, then to
	 * the name itself.
	 */
	public enum Resource {
		LABEL, DESCR;

		public String lookup(Class<?> declaringClass, String name) {
			String key = name + "-" + name();
			for (Class<?> c = declaringClass; c != null && c != Object.class; c = c.getSuperclass()) {
				try {
					return ResourceBundle.getBundle(c.getName(), java.util.Locale.getDefault(), c.getClassLoader())
							.getString(key);
				} catch (MissingResourceException ex) {
					// try the superclass
				}
			}
			return name;
		}

		public static String completeDescription(Class<?> declaringClass, String name) {
			String label = LABEL.lookup(declaringClass, name);
			String description = DESCR.lookup(declaringClass, name);
			return description.equals(name) ? label : label + ": " + description;
		}
	}

	/**
	 * Runs the action in the JavaFX application thread if the toolkit runs, else directly in this thread.
	 */
	public static void runInUIThreadIfExistingOrElsewhere(Runnable action) {
		if (Platform.isFxApplicationThread()) {
			action.run();
			return;
		}
		try {
			Platform.runLater(action);
		} catch (IllegalStateException toolkitNotRunning) {
			action.run();
		}
	}

	public static String formatDuration(Duration duration) {
		long seconds = duration.getSeconds();
		return String.format("%d:%02d:%02d.%03d", seconds / 3600, (seconds % 3600) / 60, seconds % 60,
				duration.toMillisPart());
	}

	public static void deleteDirectory(Path directory) throws IOException {
		if (!Files.exists(directory)) {
			return;
		}
		Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	public static String requireNonEmpty(String text) {
		if (text == null || text.trim().isEmpty()) {
			throw new IllegalArgumentException("Name must not be empty");
		}
		return text;
	}
}
