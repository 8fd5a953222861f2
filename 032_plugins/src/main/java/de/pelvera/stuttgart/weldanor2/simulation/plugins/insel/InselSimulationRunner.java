package de.pelvera.stuttgart.weldanor2.simulation.plugins.insel;

import com.github.jknack.handlebars.Template;

import de.pelvera.stuttgart.weldanor2.simulation.plugins.SimulationUtils;
import de.pelvera.stuttgart.weldanor2.template.TemplateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that render an INSEL model from a Handlebars template, run INSEL on it and screen
 * its output. There are no instances.
 */
public class InselSimulationRunner {

    private static final String INSEL_DIDN_T_EXIT_PROPERLY = "INSEL didn't exit properly.";

    /**
     * Cached by findSimulator after the first successful lookup and shared by all threads.
     */
    private static Path inselCommand;

    private static final Logger logger = LoggerFactory.getLogger(InselSimulationRunner.class);

    private InselSimulationRunner() {
    }

    /**
     * Generates an INSEL model file then launches INSEL with that model file. The
     * name (without extension) of the template file is the input argument name.
     * The file must be present in the resources folder of the package to which
     * {@code baseClass} belongs to. If this method does not return,
     * an {@link InselError} occurred.
     *
     * @param baseClass               The class loader used to load
     *                                {@code templateName}.
     * @param templateName            The template used to generate the INSEL model
     *                                file.
     * @param parametersInselModel    The parameters in order to generate the
     *                                model.
     * @param inselModelFile          The file to write the INSEL model to.
     * @throws IOException            if an I/O error occurs reading from the stream.
     * @return A string containing standard output of INSEL if it did not crash.
     */
    public static String generateModelAndRunInsel(Class<?> baseClass, String templateName,
            Map<String, Object> parametersInselModel, Path inselModelFile)
            throws IOException {
        // All three public overloads only differ in how the template is located. They then share
        // the private method below.
        final var template = TemplateUtils.loadTemplateFromResource(baseClass, templateName);
        return generateModelAndRunInsel(template, parametersInselModel, inselModelFile);
    }

    /**
     * Generates an INSEL model file then launches INSEL with that model file. The
     * name (without extension) of the template file is the input argument
     * {@code templateName} and it must be relative to the lookup path used by {@link TemplateUtils}. If this method
     * does not return, an {@link InselError} occurred.
     *
     * @param templateName            The template used to generate the INSEL model
     *                                file.
     * @param parametersInselModel    The parameters in order to generate the
     *                                model.
     * @param inselModelFile          The file to write the INSEL model to.
     * @throws IOException            if an I/O error occurs reading from the stream.
     * @return A string containing standard output of INSEL if it did not crash.
     */
    public static String generateModelAndRunInsel(final String templateName,
            final Map<String, Object> parametersInselModel, final Path inselModelFile)
            throws IOException {
        final var template = TemplateUtils.loadTemplateFromRootResource(templateName);
        return generateModelAndRunInsel(template, parametersInselModel, inselModelFile);
    }

    /**
     * Generates an INSEL model file then launches INSEL with that model file. If
     * this method does not return, an {@link InselError} occurred.
     *
     * @param templatePath            The template used to generate the INSEL model
     *                                file.
     * @param parametersInselModel    The parameters in order to generate the
     *                                model.
     * @param inselModelFile          The file to write the INSEL model to.
     * @throws IOException            if an I/O error occurs reading from the stream.
     * @return A string containing standard output of INSEL if it did not crash.
     */
    public static String generateModelAndRunInsel(final Path templatePath,
            final Map<String, Object> parametersInselModel, final Path inselModelFile)
            throws IOException {
        final var template = TemplateUtils.loadTemplate(templatePath);
        return generateModelAndRunInsel(template, parametersInselModel, inselModelFile);
    }

    /**
     * Writes the rendered model, replacing any existing file, and then runs INSEL on it.
     * getBytes() uses the platform default charset.
     */
    private static String generateModelAndRunInsel(final Template template,
            final Map<String, Object> parametersInselModel, final Path inselModelFile)
            throws IOException {
        Files.write(inselModelFile, template.apply(parametersInselModel).getBytes());
        if (logger.isInfoEnabled()) {
            logger.info("INSEL model file '{}' generated from '{}'.", inselModelFile, template.filename());
        }
        return runInsel(inselModelFile);
    }

    /**
     * Synchronized so that concurrent first calls see one consistent cached value. The PATH lookup
     * comes first, then insel/portable_insel.bat relative to the working directory. A failed
     * lookup is not cached, so every later call searches again and throws again.
     */
    public static synchronized Path findSimulator() {
        if (inselCommand == null) {
            final var inselInPath = SimulationUtils.lookForProgramInPath("insel");
            if (inselInPath == null) {
                final var inselPortable = Path.of("insel/portable_insel.bat");
                if (Files.exists(inselPortable)) {
                    logger.info("Found INSEL in portable location: {}", inselPortable);
                    inselCommand = inselPortable;
                    return inselPortable;
                } else {
                    final var msg = "No INSEL executable found in path.";
                    logger.error(msg);
                    throw new IllegalStateException(msg);
                }
            } else {
                inselCommand = inselInPath;
                return inselInPath;
            }
        } else {
            return inselCommand;
        }
    }

    /**
     * Run an insel model file and return.
     *
     * @param inselModel
     *            The INSEL model file to run.
     * @throws IllegalStateException
     *             if something goes wrong with the running of INSEL
     * @return A string containing standard output of INSEL if it did not crash.
     */
    public static String runInsel(final Path inselModel) {
        final var pathToInsel = findSimulator();
        String inselOutput = "";
        // Both patterns are matched per line. A line counts only if it starts with the letter,
        // five digits and a space, e.g. "E01234 message".
        final var errorPattern = Pattern.compile("^E\\d{5} .*?$");
        final var warningPattern = Pattern.compile("^W\\d{5} .*?$");

        try {
            // toRealPath fails if the model file does not exist. That IOException surfaces as the
            // IllegalStateException below.
            final var pb = new ProcessBuilder(pathToInsel.toString(), inselModel.toRealPath().toString());
            // merge stderr into stdout so errors and warnings are read below
            pb.redirectErrorStream(true);
            final var proc = pb.start();
            proc.waitFor(); // wait until insel stops running

            // get the output from insel
            final var reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            final var builder = new StringBuilder();
            String line = null;
            // Analyse the output of INSEL for errors and warnings
            while ((line = reader.readLine()) != null) {
                final var warningMatcher = warningPattern.matcher(line);
                final var errorMatcher = errorPattern.matcher(line);
                // The warning check runs first. Warning lines are logged but left out of the
                // returned output.
                if (warningMatcher.find()) {
                    logger.warn("INSEL Warning. {}", line);
                } else if (errorMatcher.find()) {
                    logger.warn("INSEL Error. {}", line);
                    throw new InselError("INSEL Error. " + line);
                } else {
                    // Only ordinary lines are returned, each ending with the platform line
                    // separator.
                    builder.append(line);
                    builder.append(System.getProperty("line.separator"));
                }
            }

            inselOutput = builder.toString();
            // if insel did not exit with code 0, throw an IllegalStateException
            if (proc.exitValue() != 0) {
                throw new IllegalStateException(INSEL_DIDN_T_EXIT_PROPERLY);
            }

        } catch (final IOException e) {
            throw new IllegalStateException(INSEL_DIDN_T_EXIT_PROPERLY, e);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so callers up the stack can still see the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(INSEL_DIDN_T_EXIT_PROPERLY, e);
        }
        return inselOutput;
    }
}
