package de.pelvera.stuttgart.weldanor2.simulation.plugins.sra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates the SRA executable. There are no instances.
 */
public class SRARunner {
    
    private static final Logger logger = LoggerFactory.getLogger(SRARunner.class);

    /**
     * Probed in order, and the first executable one wins. On Windows the 32-bit Program Files
     * folder is tried before the native one, then the Linux path.
     */
    private static Path[] POSSIBLE_SIMULATOR_LOCATIONS;
    static {
        final var sraExe = "shortwave_integer.exe";
        final var simplifiedRadiosity = "SimplifiedRadiosity";
        final var programFilesEnv = System.getenv("ProgramFiles");
        final var programFiles86Env = System.getenv("ProgramFiles(X86)");
        if (programFilesEnv == null) {
            // Not Windows, suppose linux
            POSSIBLE_SIMULATOR_LOCATIONS = new Path[] { Paths.get("/usr/local/bin/citysim_sra") };
        } else {
            // Take for granted SRA is installed under C:\Program Files like this : SimplifiedRadiosity\shortwave_integer.exe
            POSSIBLE_SIMULATOR_LOCATIONS = new Path[] { Paths.get(programFiles86Env, simplifiedRadiosity, sraExe),
                Paths.get(programFilesEnv, simplifiedRadiosity, sraExe), Paths.get("/usr/local/bin/citysim_sra") };
        }
    }

    private SRARunner() {
    }

    /**
     * Looks for the SRA executable in predefined locations.
     *
     * @return the {@link Path} pointing to it or <code>null</code> if not found
     */
    public static Path findSimulator() {
        for (final var p : POSSIBLE_SIMULATOR_LOCATIONS) {
            if (Files.isExecutable(p)) {
                return p;
            }
        }
        final var triedLocations = Arrays.stream(POSSIBLE_SIMULATOR_LOCATIONS).map(Path::toString).collect(Collectors.joining(" or \n"));
        logger.error("No SRA executable found at {}", triedLocations);
        // Null tells the caller that SRA is unavailable. Every tried location has been logged just
        // before.
        return null;
    }
}
