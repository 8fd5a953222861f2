package de.pelvera.stuttgart.weldanor2.parsers;

import java.util.EventListener;

/**
 * A listener for an {@link ObservedInputStream}.
 */
public interface InputStreamListener extends EventListener {
	/**
	 * Receives bytes read divided by the length given to the stream.
	 */
	public void updateProgress(float progress);
}
