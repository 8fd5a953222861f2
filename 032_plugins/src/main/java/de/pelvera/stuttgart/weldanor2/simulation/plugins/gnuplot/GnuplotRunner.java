/*
 * Finds a gnuplot executable and runs it on a script file, blocking until gnuplot ends. The static
 * block fixes the candidate paths once, when the class loads. launch asks findSimulator for the
 * first executable candidate and does nothing more if there is none. A nonzero exit turns
 * gnuplot's merged output into a logged RuntimeException.
 */
package de.pelvera.stuttgart.weldanor2.simulation.plugins.gnuplot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GnuplotRunner {

    private static final Logger logger = LoggerFactory.getLogger(GnuplotRunner.class);

    /**
     * Candidate paths, which findSimulator tries in order; filled once by the static block below.
     */
    private static Path[] POSSIBLE_SIMULATOR_LOCATIONS;
    static {
        final var binExe = "bin/gnuplot.exe";
        final var gnuplot = "gnuplot";
        final var programFiles = System.getenv("ProgramFiles");
        // A missing ProgramFiles variable is taken to mean a non-Windows system. Otherwise the
        // Program Files path is tried first, e.g. ProgramFiles=C:\Program Files gives C:\Program
        // Files\gnuplot\bin\gnuplot.exe, and /usr/bin/gnuplot after it.
        if (programFiles == null) {
            // Not windows, suppose gnuplot is in : /usr/bin/gnuplot
            POSSIBLE_SIMULATOR_LOCATIONS = new Path[] { Paths.get("/usr/bin/gnuplot") };
        } else {
            // Take for granted gnuplot is installed under C:\Program Files like this : gnuplot\bin\gnuplot.exe
            POSSIBLE_SIMULATOR_LOCATIONS = new Path[] { Paths.get(programFiles, gnuplot, binExe), Paths.get("/usr/bin/gnuplot") };
        }
    }

    private static Path findSimulator() {
        for (final var p : POSSIBLE_SIMULATOR_LOCATIONS) {
            // The first match wins; isExecutable also returns false for a missing file, so no
            // separate existence check is needed.
            if (Files.isExecutable(p)) {
                return p;
            }
        }
        // The guard avoids building the joined path list when error logging is off.
        if (logger.isErrorEnabled()) {
            logger.error("No gnuplot executable found at {}", Arrays.stream(POSSIBLE_SIMULATOR_LOCATIONS)
                .map(Path::toString).collect(Collectors.joining(" or \n")));
        }
        // Callers must handle null; launch takes it as nothing to run.
        return null;
    }

    public static void launch(Path tmpGnuplotFile) {
        final var gnuplot = findSimulator();
        if (gnuplot != null) {
            try {
                final var pb = new ProcessBuilder(gnuplot.toString(), tmpGnuplotFile.toString());
                // Merging stderr into stdout lets the single stream read below hold gnuplot's
                // error messages.
                pb.redirectErrorStream(true);
                final var proc = pb.start();
                proc.waitFor();
                if (proc.exitValue() != 0) {
                    try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                        final var gnuplotOutput = bufferedReader.lines().collect(Collectors.joining("\n"));
                        final var msg = "Something went wrong with Gnuplot :\n" + gnuplotOutput;
                        logger.error(msg);
                        throw new RuntimeException(msg);
                    }
                }
            } catch (IOException | InterruptedException ex) {
				// I/O and interrupt failures are only printed, so launch returns normally in those
				// cases.
				ex.printStackTrace();
			}
        }
    }

}
