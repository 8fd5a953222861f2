/*
 * Callback that receives progress reported as a float fraction.
 */
package de.pelvera.stuttgart.weldanor2.utility;

public interface ProgressListener {
	void progress(float fraction);
}
