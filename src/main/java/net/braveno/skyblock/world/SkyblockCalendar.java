/*
 * Derives an in-game date, clock and event from the real clock, counting whole 20-minute days
 * since a fixed epoch. Each value is recomputed from the current time on every call, so nothing is
 * stored.
 */
package net.braveno.skyblock.world;

/**
 * In-game calendar.
 *
 * Calendar units: 1 day = 20 minutes real, 31 days = 1 month = 10.3 hours,
 * 12 months = 1 year = 5.2 days.
 */
public final class SkyblockCalendar {

    private static final long DAY_MILLIS = 20L * 60L * 1000L;
    private static final int DAYS_PER_MONTH = 31;
    private static final int MONTHS_PER_YEAR = 12;

    /** Real time at which day 1 of Early Spring, Year 1 began. */
    private static final long EPOCH = 1_560_275_700_000L;

    private SkyblockCalendar() {}

    private static long millis() {
        return System.currentTimeMillis();
    }

    public static final String[] MONTHS = {
            "Early Spring", "Spring", "Late Spring",
            "Early Summer", "Summer", "Late Summer",
            "Early Autumn", "Autumn", "Late Autumn",
            "Early Winter", "Winter", "Late Winter"
    };

    private static long dayIndex() {
        // Clamped at 0, so any time before the epoch reads as day 1 of the first month of year 1.
        return Math.max(0, (millis() - EPOCH) / DAY_MILLIS);
    }

    public static int year() {
        // A year is 31 × 12 = 372 days; day index 400 is year 2, month index 0, day 29.
        return (int) (dayIndex() / (DAYS_PER_MONTH * MONTHS_PER_YEAR)) + 1;
    }

    public static int month() {
        return (int) ((dayIndex() / DAYS_PER_MONTH) % MONTHS_PER_YEAR);
    }

    public static int day() {
        return (int) (dayIndex() % DAYS_PER_MONTH) + 1;
    }

    public static String seasonName() {
        return MONTHS[month()];
    }

    /** e.g. "Late Winter 4th, Year 3" */
    public static String dateString() {
        return seasonName() + " " + ordinal(day()) + ", Year " + year();
    }

    /** In-game clock, e.g. 3:40pm. */
    public static String timeString() {
        long intoDay = (millis() - EPOCH) % DAY_MILLIS;
        // A real day maps onto 24 in-game hours, so an in-game hour is 50 real seconds. Minutes
        // are then rounded down to tens; 900,000 ms into the day is 18.0 hours, shown as 6:00pm.
        double hours = (intoDay / (double) DAY_MILLIS) * 24.0;
        int h = (int) hours;
        int m = (int) ((hours - h) * 60.0);
        m = (m / 10) * 10;
        String ap = h < 12 ? "am" : "pm";
        int hh = h % 12;
        if (hh == 0) hh = 12;
        return String.format("%d:%02d%s", hh, m, ap);
    }

    private static String ordinal(int n) {
        // 11 to 13 take th whatever their last digit; 21, 22 and 23 get st, nd and rd.
        if (n >= 11 && n <= 13) return n + "th";
        return switch (n % 10) {
            case 1 -> n + "st";
            case 2 -> n + "nd";
            case 3 -> n + "rd";
            default -> n + "th";
        };
    }

    /** The in-game event running today, or null when none is. */
    public static String activeEvent() {
        // Month indices are 0-based into MONTHS, so 11 is Late Winter, 7 is Autumn and 6 is Early
        // Autumn. Checks run in order, so day 1 of Early Autumn reports Traveling Zoo rather than
        // New Month.
        int m = month();
        int d = day();
        if (m == 11 && d >= 24 && d <= 26) return "Season of Jerry";
        if (m == 7 && d >= 29) return "Spooky Festival";
        if (m == 6 && d <= 3) return "Traveling Zoo";
        if (d == 1) return "New Month";
        return null;
    }
}
