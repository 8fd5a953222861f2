/*
 * Configures Logback in code. It reads an optional LOGGER_LEVEL property that defaults to INFO,
 * then checks whether a "color" property is defined and attaches either a highlighted or a plain
 * console appender to the root logger at that level. configure sets the context that the setup
 * helpers read, so it must run before them. It also stops Logback from running any further
 * configurator.
 */
package eu.weldanor.cli.logging;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.Configurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.tyler.TylerConfiguratorBase;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.boolex.ExpressionPropertyCondition;

import java.net.URL;

public class TylerConfigurator extends TylerConfiguratorBase implements Configurator {

    protected ConsoleAppender<ILoggingEvent> appenderConsole;
    protected ConsoleAppender<ILoggingEvent> appenderColoredConsole;
    protected ExpressionPropertyCondition colorDefinitionCondition;

    protected Boolean topScan = null;

    protected final URL topURL = null;

    /**
     * Logback calls this with its context; the helper methods read the inherited context field, so
     * setContext must come before them.
     */
    public Configurator.ExecutionStatus configure(LoggerContext loggerContext) {
        // Allow setups of all information into a single configuration method
        // For this, we pass the current logger context to the tyler configurator
        setContext(loggerContext);

        // read the optional LOGGER_LEVEL property
        // and choose default value of "INFO" if none is found
        propertyModelHandlerHelper.handlePropertyModel(this, "LOGGER_LEVEL", "INFO", "", "", "");

        colorDefinitionCondition = setupColorDefinitionCondition();
        // The condition is evaluated once here, so changing the "color" property later does not
        // switch appenders.
        if (colorDefinitionCondition.evaluate()) {
            appenderColoredConsole = setupAppenderColoredConsole();

            // Both branches set up the root logger the same way and differ only in the appender;
            // subst resolves LOGGER_LEVEL to the value stored above, INFO when it is unset.
            Logger loggerROOT = setupLogger("ROOT", subst("${LOGGER_LEVEL}"), null);
            loggerROOT.addAppender(appenderColoredConsole);
        } else {
            appenderConsole = setupAppenderConsole();

            Logger loggerROOT = setupLogger("ROOT", subst("${LOGGER_LEVEL}"), null);
            loggerROOT.addAppender(appenderConsole);
        }

        // Now, as the last step, we return if we want to deny or allow next configurators to do their work.
        return ExecutionStatus.DO_NOT_INVOKE_NEXT_IF_ANY;
    }

    /**
     * The condition looks the property up in the logger context and must be started before
     * evaluate is called.
     */
    ExpressionPropertyCondition setupColorDefinitionCondition() {
        ExpressionPropertyCondition propertyCondition = new ExpressionPropertyCondition();
        propertyCondition.setContext(context);
        propertyCondition.setExpression("isDefined(\"color\")");
        propertyCondition.setLocalPropertyContainer(context);
        propertyCondition.start();
        return propertyCondition;
    }

    ConsoleAppender<ILoggingEvent> setupAppenderColoredConsole() {
        ConsoleAppender<ILoggingEvent> appender = new ConsoleAppender<ILoggingEvent>();
        appender.setContext(context);
        appender.setName("ColoredConsole");

        PatternLayoutEncoder patternLayoutEncoder = new PatternLayoutEncoder();
        patternLayoutEncoder.setContext(context);
        // The layout is the time as hours:minutes:seconds, the level padded to five characters
        // between bars, the logger name shortened to about 36 characters, then the message and
        // thread. It is the same as the plain pattern except that %highlight colours the level
        // column.
        patternLayoutEncoder.setPattern("%d{HH:mm:ss} %highlight(|%-5level|) %logger{36} - %msg [%thread]%n");
        patternLayoutEncoder.setParent(appender);
        // The encoder is started and attached before appender.start, because the appender needs
        // its encoder when it starts.
        patternLayoutEncoder.start();

        appender.setEncoder(patternLayoutEncoder);
        appender.start();

        return appender;
    }

    ConsoleAppender<ILoggingEvent> setupAppenderConsole() {
        ConsoleAppender<ILoggingEvent> appender = new ConsoleAppender<ILoggingEvent>();
        appender.setContext(context);
        appender.setName("Console");

        PatternLayoutEncoder patternLayoutEncoder = new PatternLayoutEncoder();
        patternLayoutEncoder.setContext(context);
        // Plain counterpart of the coloured pattern, used when no "color" property is defined.
        patternLayoutEncoder.setPattern("%d{HH:mm:ss} |%-5level| %logger{36} - %msg [%thread]%n");
        patternLayoutEncoder.setParent(appender);
        patternLayoutEncoder.start();

        appender.setEncoder(patternLayoutEncoder);
        appender.start();

        return appender;
    }
}
