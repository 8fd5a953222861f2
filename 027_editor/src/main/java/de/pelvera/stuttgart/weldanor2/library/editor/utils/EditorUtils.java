package de.pelvera.stuttgart.weldanor2.library.editor.utils;

import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/** Small helpers of the library editors. */
public final class EditorUtils {

	private static final int ICON_SIZE = 12;

	private EditorUtils() {
	}

	/** @return a new view of a warning mark: an orange triangle */
	public static ImageView warning() {
		WritableImage image = new WritableImage(ICON_SIZE, ICON_SIZE);
		for (int y = 0; y < ICON_SIZE; y++) {
			int halfWidth = y / 2;
			for (int x = ICON_SIZE / 2 - halfWidth - 1; x <= ICON_SIZE / 2 + halfWidth; x++) {
				image.getPixelWriter().setColor(x, y, Color.ORANGE);
			}
		}
		return new ImageView(image);
	}
}
