/*
 * Supplies the Handlebars helper named getOrDefault, which TemplateUtils registers on every
 * Handlebars instance it builds. The helper renders its first argument as text, or its single
 * parameter when that argument is null. checkOptions runs first on every call, so a malformed call
 * fails even when the value is present.
 */
package de.pelvera.stuttgart.weldanor2.template;

import com.github.jknack.handlebars.Options;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetOrDefaultHelper {

    private static final String SYNTAX_EXAMPLE = "'{{getOrDefault this.someMethod 1234}}' or '{{getOrDefault someVariable \"defaultString\"}}'";
    private static final Logger logger = LoggerFactory.getLogger(GetOrDefaultHelper.class);

    /**
     * Example: {{getOrDefault price 0}} renders "12" when price is 12 and "0" when price is null.
     */
    public String getOrDefault(Object something, Options options) {
        checkOptions(options);
        if (something == null) {
            Object defaultValue = options.params[0];
            if (logger.isInfoEnabled())
                logger.info("Using default value {} for '{}'.", defaultValue, options.fn.text());
            return String.valueOf(defaultValue);
        }
        return String.valueOf(something);
    }

    private void checkOptions(Options options) {
        // Prefixes every error message with the helper's template text so the failing expression
        // can be found.
        String originalText = String.format("Error in '%s'%n", options.fn.text());

        if (options.params.length != 1) {
            throw new IllegalArgumentException(originalText + "getOrDefault should be called with exactly one variable and one default value :\n" + SYNTAX_EXAMPLE);
        }
        // A null default typically comes from an unquoted word that Handlebars resolved as a
        // missing variable instead of a string literal.
        if (options.params[0] == null) {
            throw new IllegalArgumentException(originalText + "getOrDefault's default value should be defined. Strings need to be written between double quotes :\n" + SYNTAX_EXAMPLE);
        }
    }
}
