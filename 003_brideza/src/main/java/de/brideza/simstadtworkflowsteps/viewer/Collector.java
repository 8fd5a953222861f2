/*
 * Builds a configured viewer converter for each workflow input from an XML configuration file
 * whose path is held in an observable string property. stream maps every input through parseFile,
 * which reads the file anew each time. parseFile instantiates the converter class named in the
 * single Converter element by reflection, then fills it with color intervals, day-month time
 * intervals, an optional default color and an optional time step, and attaches the parsed document
 * last. The input is then set as that converter's data, so each input gets its own converter, and
 * any parse or reflection failure surfaces as an unchecked exception from the stream.
 */
package de.brideza.simstadtworkflowsteps.viewer;

import de.brideza.weldanor.viewer.ColorInterval;
import de.brideza.weldanor.viewer.MonthDayTimeInterval;
import de.brideza.weldanor.viewer.TimeStep;
import de.brideza.weldanor.viewer.converter.Converter;

import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.stream.Stream;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.paint.Color;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Collector<T> extends WorkflowStepWithWeldaNorGraphics<T, Converter<T>, Void> {

    /**
     * Holds the configuration file path; stream reads it again for every input it maps.
     */
    private StringProperty xmlFilePath = new SimpleStringProperty();

    /**
     * The converter class is resolved first and only then are colors, intervals, default color and
     * time step applied to it. Tags are found by name anywhere in the document, not only inside
     * the Converter element.
     */
    private Converter<T> parseFile(String filePath) throws ParserConfigurationException, SAXException, IOException, ParseException {
        File f = new File(filePath);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities of the configuration file
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setXIncludeAware(false);
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(f);
        // Merges adjacent text nodes so the tree is in canonical form before tags are searched.
        doc.getDocumentElement().normalize();
        NodeList nList = doc.getElementsByTagName("Converter");
        // Exactly one Converter element is accepted; zero, or two or more, stop parsing here.
        if (nList.getLength() > 1 || nList.getLength() == 0) {
            throw new IllegalArgumentException("The file " + filePath + " has no or more than 1 Converter tags");
        }
        Node n = nList.item(0);
        if (!(n instanceof Element)) {
            throw new IllegalArgumentException("The file " + filePath + " has a Converter item that is not a tag");
        }
        Element e = (Element) n;
        String attributeMatch = e.getAttribute("ConverterClass");
        // An absent ConverterClass attribute reads as empty, so it ends in the else branch and its
        // exception.
        if (!"".equals(attributeMatch)) {
            Converter<T> converter = getConverterForAttribute(attributeMatch);
            // load colors
            ArrayList<ColorInterval> colors = new ArrayList<>();
            nList = doc.getElementsByTagName("ColorInterval");
            // Every ColorInterval needs fromValue, toValue, r, g and b; a missing or non-numeric
            // attribute throws NumberFormatException, and Color.rgb rejects components outside 0
            // to 255. Example: fromValue="0" toValue="10" r="255" g="0" b="0" gives a red interval
            // from 0 to 10.
            for (int i = 0; i < nList.getLength(); i++) {
                e = (Element) nList.item(i);
                double from = Double.parseDouble(e.getAttribute("fromValue"));
                double to = Double.parseDouble(e.getAttribute("toValue"));
                int r = Integer.parseInt(e.getAttribute("r"));
                int g = Integer.parseInt(e.getAttribute("g"));
                int b = Integer.parseInt(e.getAttribute("b"));
                Color color = Color.rgb(r, g, b);
                ColorInterval interval = new ColorInterval(from, to, color);
                colors.add(interval);
            }
            converter.setColors(colors);

            // load times
            ArrayList<MonthDayTimeInterval> timeIntervals = new ArrayList<>();
            nList = doc.getElementsByTagName("TimeInterval");
            // Two-digit day, then month, e.g. from="01.06" to="31.08" parses to June 1 through
            // August 31, with no year stored.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM");
            for (int i = 0; i < nList.getLength(); i++) {
                e = (Element) nList.item(i);
                String fromString = e.getAttribute("from");
                String toString = e.getAttribute("to");
                MonthDay fromDate = MonthDay.parse(fromString, formatter);
                MonthDay toDate = MonthDay.parse(toString, formatter);
                MonthDayTimeInterval interval = new MonthDayTimeInterval(fromDate, toDate);
                timeIntervals.add(interval);
            }

            converter.setAvailableTimes(timeIntervals);

            // load DefaultColor 
            nList = doc.getElementsByTagName("DefaultColor");
            // The default color and time step are applied only when exactly one such element
            // exists; otherwise the converter keeps what it already had.
            if (nList.getLength() == 1) {
                e = (Element) nList.item(0);
                int r = Integer.parseInt(e.getAttribute("r"));
                int g = Integer.parseInt(e.getAttribute("g"));
                int b = Integer.parseInt(e.getAttribute("b"));
                Color defaultColor = Color.rgb(r, g, b);
                converter.setDefaultColor(defaultColor);
            }
            // load timestep
            nList = doc.getElementsByTagName("TimeStep");
            if (nList.getLength() == 1) {
                e = (Element) nList.item(0);
                String step = e.getAttribute("step");
                // Only the lowercase names month, day and hour are accepted; any other value
                // aborts parsing.
                switch (step) {
                    case "month":
                        converter.setTimeStep(TimeStep.MONTH);
                        break;
                    case "day":
                        converter.setTimeStep(TimeStep.DAY);
                        break;
                    case "hour":
                        converter.setTimeStep(TimeStep.HOUR);
                        break;
                    default:
                        throw new IllegalArgumentException("no timestep with the name " + step + " available");
                }
            }
            converter.setDocument(doc);
            return converter;

        } else {
            throw new IllegalArgumentException("The file " + filePath + " has to have an attribute MatchingAttribute with the Converter tag");
        }
    }

    /**
     * Loads the class by its fully qualified name and creates it through its no-argument
     * constructor. A class that is not a Converter is rejected, but the type parameter T cannot be
     * checked at runtime, so the cast is unchecked.
     */
    private Converter<T> getConverterForAttribute(String matchingAttribute) {
        try {
            Class<?> clazz = Class.forName(matchingAttribute);
            Object converterObject = clazz.newInstance();
            if (!(converterObject instanceof Converter)) {
                throw new IllegalArgumentException("Could not find converter for matching attribute: " + matchingAttribute);
            }
            Converter<T> converter = (Converter<T>) converterObject;
            return converter;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            // Reflection failures are rethrown as IllegalArgumentException with the cause kept.
            throw new IllegalArgumentException("Could not find converter for matching attribute: " + matchingAttribute, ex);
        }
    }

    @Override
    protected void display(Converter<T> unitProcessed) {
    }

    /**
     * Mapping is lazy, so the file is parsed only as each input is pulled, once per input. Checked
     * exceptions cannot leave the lambda, so every failure, including the missing-path check, is
     * wrapped in IllegalStateException with its cause.
     */
    @Override
    protected Stream<Converter<T>> stream(Stream<T> inputs) throws Exception {
        // wrap each input into a converter configured from the chosen file
        return inputs.map(processing -> {
            try {
                if (xmlFilePath.get() == null || xmlFilePath.get().isEmpty()) {
                    throw new IllegalStateException("No configuration file was chosen for the viewer");
                }
                Converter<T> con = parseFile(xmlFilePath.get());
                con.setData(processing);
                return con;
            } catch (Exception ex) {
                throw new IllegalStateException("Could not parse file", ex);
            }
        });
    }

    /**
     * Returns the live property itself, so editors and bindings share the object the stream reads.
     */
    public StringProperty getXmlFilePath() {
        return xmlFilePath;
    }

    /**
     * Replaces the property object; bindings made on the previous one no longer reach processing.
     */
    public void setXmlFilePath(StringProperty xmlFilePath) {
        this.xmlFilePath = xmlFilePath;
    }

}
