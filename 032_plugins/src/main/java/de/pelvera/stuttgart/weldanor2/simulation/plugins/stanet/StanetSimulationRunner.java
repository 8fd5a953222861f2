/*
 * Finds a STANET executable and runs it in batch mode on a CSV model, blocking until STANET ends.
 * STANET's console output goes to this JVM's own streams. Its log and results land in the model's
 * app-data directory, where StanetModel reads them afterward.
 */
package de.pelvera.stuttgart.weldanor2.simulation.plugins.stanet;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StanetSimulationRunner {

	private static final Logger logger = LoggerFactory.getLogger(StanetSimulationRunner.class);

	/**
	 * When an environment variable is unset, string concatenation yields the text "null", so that
	 * path just fails the isFile check.
	 */
	private static final String[] possible_simulator_locations = {
			System.getenv("ProgramFiles(X86)") + "/STANET/BIN/STANET32.exe",
			System.getenv("ProgramFiles") + "/STANET/BIN/STANET64.exe", "/usr/local/bin/stanet" };

	public static String findSimulator() {
		String found_simulator = null;
		// The loop does not stop at a match, so the last existing path wins: /usr/local/bin/stanet
		// over STANET64 over STANET32.
		for (final String s : possible_simulator_locations) {
			if (new File(s).isFile()) {
				found_simulator = s;
			}
		}
		return found_simulator;
	}

	public static void runStanetwithCSV(final CSVStanetModel stanetModel) throws IOException {
		final ProcessBuilder pb = new ProcessBuilder(findSimulator(), "/X=\"$StanetCSV\"", "/M=F", "/MED=01.01.2016_03:00",
				"/F=\"" + stanetModel.csvModelPath.toString() + "\"","/N=\"" + stanetModel.getModelPath().toAbsolutePath().toString()+"\"",
				"/AppData=\""+stanetModel.getAppDataPath().toString()+"\"","/B");
		pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		final Process proc = pb.start();
		try {
			proc.waitFor();
		} catch (final InterruptedException ex) {
	        // Restoring the interrupt flag keeps the interruption visible to callers, since the
	        // method then returns normally.
	        Thread.currentThread().interrupt();
	        logger.warn("Interrupted while waiting for STANET process", ex);
		}
	}

}
