/*
 * File helpers that give the base name of a path, show a byte count in readable units, and export
 * node snapshots as PNG through ImageIO. Write failures are logged, not thrown.
 */
package de.pelvera.stuttgart.weldanor2.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UtilsIO {

	private static final Logger logger = LoggerFactory.getLogger(UtilsIO.class);

	private UtilsIO() {
	}

	public static String fileNameWithoutExtension(Path path) {
		String name = path.getFileName().toString();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a leading dot as part of the name, so ".profile" stays ".profile" and
		// "plan.v2.csv" gives "plan.v2".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		// exp is the largest power of unit that fits: 1,500,000 bytes with si gives exp 2 and "1.5
		// MB"; without si, it gives "1.4 MiB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
	}

	/** Writes a snapshot of the nodes, one below the other, as a PNG file. */
	public static void exportPNG(File file, Node... nodes) {
		Node node = nodes[0];
		// With several nodes, each is snapshotted and stacked as an image in a new VBox, which is
		// then snapshotted once.
		if (nodes.length > 1) {
			VBox box = new VBox();
			for (Node n : nodes) {
				box.getChildren().add(new ImageView(n.snapshot(new SnapshotParameters(), null)));
			}
			node = box;
		}
		exportPNG(file, node, new SnapshotParameters());
	}

	public static void exportPNG(File file, Node node, SnapshotParameters parameters) {
		WritableImage image = node.snapshot(parameters, null);
		try {
			ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);
		} catch (IOException ex) {
			logger.error("Could not write {}", file, ex);
		}
	}
}
