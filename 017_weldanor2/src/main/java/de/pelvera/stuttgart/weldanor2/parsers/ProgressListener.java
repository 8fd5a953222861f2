package de.pelvera.stuttgart.weldanor2.parsers;

/**
 * A listener for the parsing progress.
 */
public interface ProgressListener {
	/**
	 * Receives overall parse progress, with stream reading covering the first 0.75.
	 */
	public void updateProgress(float progress);
}
