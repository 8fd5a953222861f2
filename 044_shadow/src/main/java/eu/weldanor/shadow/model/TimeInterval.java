package eu.weldanor.shadow.model;

import java.time.ZonedDateTime;

/** A span of time, from its start to its end. */
public class TimeInterval {

    private final ZonedDateTime start;
    private final ZonedDateTime end;

    public TimeInterval(ZonedDateTime start, ZonedDateTime end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return start + " - " + end;
    }
}
