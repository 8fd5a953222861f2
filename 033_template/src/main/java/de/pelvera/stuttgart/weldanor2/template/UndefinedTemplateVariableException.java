/*
 * Unchecked Handlebars error whose message names the helper from the given Options and quotes its
 * block template text.
 */
package de.pelvera.stuttgart.weldanor2.template;

import com.github.jknack.handlebars.Options;

public class UndefinedTemplateVariableException extends IllegalArgumentException {

    private static final long serialVersionUID = -560742239925123733L;

    public UndefinedTemplateVariableException(Options options) {
        // For a helper named price, this gives "price is undefined in '...'." with the text of
        // options.fn between the quotes.
        super(options.helperName + " is undefined in '" + options.fn.text() + "'.");
    }
}
