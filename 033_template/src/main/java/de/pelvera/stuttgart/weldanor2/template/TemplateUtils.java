/*
 * Compiles Handlebars templates from a file path, from a templates folder beside a class's package
 * on the classpath, from the classpath root, or from an inline string. Each loader creates a fresh
 * Handlebars instance and registers the same helpers before compiling: getOrDefault and a
 * missing-helper handler that throws. getContext builds the rendering context that supplies a
 * model's values to a compiled template.
 */
package de.pelvera.stuttgart.weldanor2.template;

import com.github.jknack.handlebars.Context;
import com.github.jknack.handlebars.Handlebars;
import com.github.jknack.handlebars.Template;
import com.github.jknack.handlebars.context.JavaBeanValueResolver;
import com.github.jknack.handlebars.context.MethodValueResolver;
import com.github.jknack.handlebars.io.ClassPathTemplateLoader;
import com.github.jknack.handlebars.io.FileTemplateLoader;
import com.github.jknack.handlebars.io.TemplateLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

public class TemplateUtils {

    public static final String TEMPLATE_SUFFIX = ".hbs";
    public static final String TEMPLATE_FOLDER = "templates";

    private TemplateUtils() {
    }

    /**
     * Example: /data/report.hbs is checked, the loader is rooted at /data, and "report" is
     * compiled, since the loader appends ".hbs" itself.
     */
    public static Template loadTemplate(Path templatePath) throws IOException {
        String filename = checkTemplatePath(templatePath);
        Path baseDir = templatePath.toAbsolutePath().getParent();
        String basename = removeTemplateExtension(filename);

        TemplateLoader loader = new FileTemplateLoader(baseDir.toFile(), TEMPLATE_SUFFIX);
        Handlebars handlebars = new Handlebars(loader);
        addExceptionAndDefaultHelpers(handlebars);
        return handlebars.compile(basename);
    }

    public static Template loadTemplateFromResource(Class<?> clazz, String filename) throws IOException {
        String basename = removeTemplateExtension(filename);

        // Example: a class in de.pelvera.stuttgart.weldanor2.template yields
        // "/de/pelvera/stuttgart/weldanor2/template/templates".
        String packageName = clazz.getPackage().getName();
        String folderName = "/" + packageName.replace(".", "/") + "/" + TEMPLATE_FOLDER;
        TemplateLoader loader = new ClassPathTemplateLoader(folderName, TEMPLATE_SUFFIX);
        Handlebars handlebars = new Handlebars(loader);

        addExceptionAndDefaultHelpers(handlebars);
        return handlebars.compile(basename);
    }

    /**
     * The name is passed on unchanged and resolved by a loader using its default prefix and
     * suffix.
     */
    public static Template loadTemplateFromRootResource(String filename) throws IOException {
        TemplateLoader loader = new ClassPathTemplateLoader();
        Handlebars handlebars = new Handlebars(loader);

        addExceptionAndDefaultHelpers(handlebars);
        return handlebars.compile(filename);
    }

    /**
     * No template loader is configured here; the given string itself is the template source.
     */
    public static Template defineTemplate(String inlineInput) throws IOException {
        Handlebars handlebars = new Handlebars();
        addExceptionAndDefaultHelpers(handlebars);
        return handlebars.compileInline(inlineInput);
    }

    /**
     * The dot is escaped and the match anchored at the end, so only a trailing literal ".hbs" is
     * removed: "a.hbs.hbs" becomes "a.hbs", and "report" is returned unchanged.
     */
    public static String removeTemplateExtension(String filename) {
        return filename.replaceFirst("\\" + TEMPLATE_SUFFIX + "$", "");
    }

    private static String checkTemplatePath(Path templatePath) throws IOException {
        // A missing path or a directory gives an IOException, while a wrong suffix gives an
        // IllegalArgumentException.
        if (!Files.isRegularFile(templatePath)) {
            throw new IOException(
                    String.format(
                            "Template should be created from an existing template file. \"%s\" doesn't appear to be an existing file.",
                            templatePath));
        }
        String filename = templatePath.getFileName().toString();
        if (!filename.endsWith(TEMPLATE_SUFFIX)) {
            throw new IllegalArgumentException(String.format("'%s' should end with '%s'.", templatePath, TEMPLATE_SUFFIX));
        }
        return filename;
    }

    private static void addExceptionAndDefaultHelpers(Handlebars handlebars) {
        handlebars.registerHelpers(new GetOrDefaultHelper());
        // Replaces the default missing-helper behaviour so that an unresolved name raises
        // UndefinedTemplateVariableException instead of rendering.
        handlebars.registerHelperMissing((context, options) -> {
            throw new UndefinedTemplateVariableException(options);
        });
    }

    public static Context getContext() {
        // Starts from an empty map, so any lookup other than a helper call finds nothing.
        return getContext(new HashMap<>());
    }

    public static Context getContext(Object model) {
        // Only getter-style properties and public methods by name are resolved, which is what lets
        // templates write this.someMethod.
        return Context.newBuilder(model).resolver(JavaBeanValueResolver.INSTANCE, MethodValueResolver.INSTANCE).build();
    }
}
