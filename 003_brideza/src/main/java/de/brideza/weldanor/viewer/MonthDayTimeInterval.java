package de.brideza.weldanor.viewer;

import java.time.MonthDay;

/**
 * Interval of days of a year that is valid for every year.
 * 
 */
public class MonthDayTimeInterval {

    private MonthDay from;
    private MonthDay to;

    /**
     * 
     * @param from
     *            The first matching day (with month and day).
     * @param to
     *            The last matching day (with month and day).
     * @throws IllegalArgumentException
     *             If to is before from
     */
    public MonthDayTimeInterval(MonthDay from, MonthDay to) {
        this.from = from;
        this.to = to;
        // Both ends count as matching, and from equal to to is one day. A span across the new
        // year, such as December to January, is rejected.
        if (from.isAfter(to)) {
            throw new IllegalArgumentException("from time may not be after the to time");
        }
    }

    public MonthDay getFrom() {
        return this.from;
    }

    public MonthDay getTo() {
        return this.to;
    }

}
