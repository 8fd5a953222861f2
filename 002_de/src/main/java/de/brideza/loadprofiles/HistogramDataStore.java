/*
 * Loads nine HistogramData sets from the configured resources and picks one for each calendar
 * date. Months 12, 1 and 2 use the winter set, 6 to 8 the summer set, and the rest the transition
 * set. Within each season Monday to Friday share one instance, while Saturday and Sunday each have
 * their own. createCurveForDateInterval builds one daily curve per date from start to end
 * inclusive and joins them in date order. All files are read in the constructor, so a built store
 * covers every month and weekday.
 */
package de.brideza.loadprofiles;

import java.io.IOException;
import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HistogramDataStore {

    /**
     * Keyed by LocalDate month value 1 to 12, then by weekday; it is filled once in the
     * constructor and only read afterwards.
     */
    private Map<Integer, Map<DayOfWeek, HistogramData>> monthDayDataMap = new HashMap<>();

    public static HistogramDataStore createHistogramDataStore(HistogramDataConfig config) throws IOException, ParseException {
        return new HistogramDataStore(config);
    }

    /**
     * An unreadable or malformed file propagates its exception, and no store is created.
     */
    private HistogramDataStore(HistogramDataConfig config) throws IOException, ParseException {

        final Map<DayOfWeek, HistogramData> winterMap = new EnumMap<>(DayOfWeek.class);
        {
            final HistogramData winterWeekDay = HistogramData.createDataFromFile(config.getWinterWeekDayFile());
            final HistogramData winterSat = HistogramData.createDataFromFile(config.getWinterSatFile());
            final HistogramData winterSun = HistogramData.createDataFromFile(config.getWinterSunFile());
            // The same weekday object is stored five times, so Monday to Friday draw from
            // identical rows.
            winterMap.put(DayOfWeek.MONDAY, winterWeekDay);
            winterMap.put(DayOfWeek.TUESDAY, winterWeekDay);
            winterMap.put(DayOfWeek.WEDNESDAY, winterWeekDay);
            winterMap.put(DayOfWeek.THURSDAY, winterWeekDay);
            winterMap.put(DayOfWeek.FRIDAY, winterWeekDay);
            winterMap.put(DayOfWeek.SATURDAY, winterSat);
            winterMap.put(DayOfWeek.SUNDAY, winterSun);
        }

        final Map<DayOfWeek, HistogramData> transMap = new EnumMap<>(DayOfWeek.class);
        {
            final HistogramData transWeekDay = HistogramData.createDataFromFile(config.getTransWeekDayFile());
            final HistogramData transSat = HistogramData.createDataFromFile(config.getTransSatFile());
            final HistogramData transSun = HistogramData.createDataFromFile(config.getTransSunFile());
            transMap.put(DayOfWeek.MONDAY, transWeekDay);
            transMap.put(DayOfWeek.TUESDAY, transWeekDay);
            transMap.put(DayOfWeek.WEDNESDAY, transWeekDay);
            transMap.put(DayOfWeek.THURSDAY, transWeekDay);
            transMap.put(DayOfWeek.FRIDAY, transWeekDay);
            transMap.put(DayOfWeek.SATURDAY, transSat);
            transMap.put(DayOfWeek.SUNDAY, transSun);
        }

        final Map<DayOfWeek, HistogramData> summerMap = new EnumMap<>(DayOfWeek.class);
        {
            final HistogramData summerWeekDay = HistogramData.createDataFromFile(config.getSummerWeekDayFile());
            final HistogramData summerSat = HistogramData.createDataFromFile(config.getSummerSatFile());
            final HistogramData summerSun = HistogramData.createDataFromFile(config.getSummerSunFile());
            summerMap.put(DayOfWeek.MONDAY, summerWeekDay);
            summerMap.put(DayOfWeek.TUESDAY, summerWeekDay);
            summerMap.put(DayOfWeek.WEDNESDAY, summerWeekDay);
            summerMap.put(DayOfWeek.THURSDAY, summerWeekDay);
            summerMap.put(DayOfWeek.FRIDAY, summerWeekDay);
            summerMap.put(DayOfWeek.SATURDAY, summerSat);
            summerMap.put(DayOfWeek.SUNDAY, summerSun);
        }

        // Every month 1 to 12 gets an entry, so getDataForDate always finds its month.
        monthDayDataMap.put(1, winterMap);
        monthDayDataMap.put(2, winterMap);
        monthDayDataMap.put(3, transMap);
        monthDayDataMap.put(4, transMap);
        monthDayDataMap.put(5, transMap);
        monthDayDataMap.put(6, summerMap);
        monthDayDataMap.put(7, summerMap);
        monthDayDataMap.put(8, summerMap);
        monthDayDataMap.put(9, transMap);
        monthDayDataMap.put(10, transMap);
        monthDayDataMap.put(11, transMap);
        monthDayDataMap.put(12, winterMap);
    }

    /**
     * Erstellt eine Lastkurve für das Zeitinterval [start, end].
     * @param start Start des Intervals (inklusive)
     * @param end Ende des Intervals (inklusive)
     * @param r Random zum simulieren
     * @param goalConsumption Ziel-Verbrauch des Tages
     * @return Lastkurve
     */
    public float[] createCurveForDateInterval(LocalDate start, LocalDate end, Random r, double goalConsumption) {
        // start equal to end is allowed and yields a single day's curve.
        if (end.isBefore(start)) {
            throw new IllegalArgumentException("end cannot be before start");
        }

        final List<float[]> dailyCurves = new ArrayList<>();

        // One Random serves every day in date order, so a seeded Random reproduces the whole
        // interval.
        for (LocalDate ld = start; ld.isBefore(end) || ld.isEqual(end); ld = ld.plusDays(1)) {
            // Each day receives the same goalConsumption, so every day is scaled by the same
            // factor.
            dailyCurves.add(getDataForDate(ld).createCurve(r, goalConsumption));
        }

        return concat(dailyCurves);
    }

    /**
     * Erstellt eine Lastkurve für das Zeitinterval [start, end].
     * Der Verbrauch entspricht der normalen Verteilung (4320).
     * @param start Start des Intervals (inklusive)
     * @param end Ende des Intervals (inklusive)
     * @param r Random zum simulieren
     * @return Lastkurve
     */
    public float[] createCurveForDateInterval(LocalDate start, LocalDate end, Random r) {
        if (end.isBefore(start)) {
            throw new IllegalArgumentException("end cannot be before start");
        }

        final List<float[]> dailyCurves = new ArrayList<>();

        for (LocalDate ld = start; ld.isBefore(end) || ld.isEqual(end); ld = ld.plusDays(1)) {
            // Without a goal each day keeps the unscaled histogram values, a factor of 1.
            dailyCurves.add(getDataForDate(ld).createCurve(r));
        }

        return concat(dailyCurves);
    }

    /**
     * Sizes the result first, then copies each day at its running offset. Days may differ in
     * length when their histogram files have different row counts, and an empty list gives an
     * empty array.
     */
    private static float[] concat(List<float[]> dailyCurves) {
        int total = 0;
        for (float[] day : dailyCurves) {
            total += day.length;
        }
        final float[] result = new float[total];
        int pos = 0;
        for (float[] day : dailyCurves) {
            System.arraycopy(day, 0, result, pos, day.length);
            pos += day.length;
        }
        return result;
    }

    /**
     * Only month and weekday matter, so two dates that share both draw from the same
     * HistogramData.
     */
    private HistogramData getDataForDate(LocalDate date) {
        final int month = date.getMonthValue();
        final DayOfWeek dow = date.getDayOfWeek();
        return monthDayDataMap.get(month).get(dow);
    }

}
