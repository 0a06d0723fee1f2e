/*
 * Pairs a GregorianCalendar instant with a Persian year, 1-based month and day, converting through
 * Julian day numbers with PersianCalendarUtils. Only the no-arg constructor and setPersianDate
 * update the Persian fields.
 */
package valrivio;

import java.util.GregorianCalendar;

/**
 * A GregorianCalendar that also holds its date in the Persian calendar, with a 1-based month.
 */
public class PersianCalendar extends GregorianCalendar {
    private static final long DAY = 86400000L, JULIAN_1970 = 2440588;
    private int persianYear, persianMonth, persianDay;

    public PersianCalendar() {
        // Adds the zone offset before dividing by DAY, so the count is of local days, not UTC
        // days, since the epoch. The packed result keeps the year from bit 16 up, a 0-based month
        // in the next byte and the day in the low byte.
        long date = PersianCalendarUtils.julianToPersian(JULIAN_1970 + (getTimeInMillis() + getTimeZone().getOffset(getTimeInMillis())) / DAY);
        persianYear = (int) (date >> 16);
        persianMonth = (int) (date >> 8 & 0xff) + 1;
        persianDay = (int) (date & 0xff);
    }

    public void setPersianDate(int year, int month, int day) {
        persianYear = year;
        persianMonth = month;
        persianDay = day;
        // The month is made 0-based for the utils, and subtracting the offset turns that UTC
        // midnight into local midnight.
        long utc = (PersianCalendarUtils.persianToJulian(year, month - 1, day) - JULIAN_1970) * DAY;
        setTimeInMillis(utc - getTimeZone().getOffset(utc));
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }
}
