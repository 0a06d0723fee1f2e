/*
 * Converts between Persian calendar dates and Julian day numbers with floored modulo arithmetic
 * over a repeating year cycle. julianToPersian calls persianToJulian three times: first for a
 * fixed reference date, then for the start of the found year, then for the start of the found
 * month. Both directions treat month as 0-based.
 */
package valrivio;

public class PersianCalendarUtils {
    /**
     * month is 0-based: each of the first six months adds 31 days and each later one 30, so month
     * 6 adds 186 and month 7 adds 216.
     */
    public static long persianToJulian(long year, int month, int day) {

        long PERSIAN_EPOCH = 1948321;
        long epbase;
        long epyear;

        epbase = year - 474;
        epyear = 474 + mod(epbase, 2820D);

        return PERSIAN_EPOCH - 1 + (1029983 * (long) Math.floor(epbase / 2820D)) + (365 * (epyear - 1))
                + (long) Math.floor(((682 * epyear) - 110) / 2816D) + (month < 7 ? (31 * month) : (30 * month) + 6)
                + day;
    }
    public static boolean isPersianLeapYear(int persianYear) {
        return mod((((mod(persianYear - 474, 2820D)) + 474) + 38) * 682, 2816D) < 682;
    }

    public static long julianToPersian(long julianDate) {

        // Convert Julian day to Persian date packed as year << 16 | month << 8 | day
        long depoch;
        long cycle;
        long cyear;
        long ycycle;
        long year;
        long doyear;
        int month;
        int day;

        depoch = julianDate - persianToJulian(475, 0, 1);
        cycle = (long) Math.floor(depoch / 1029983D);
        cyear = mod(depoch, 1029983D);
        if (cyear == 1029982) {
            ycycle = 2820;
        } else {
            ycycle = (long) Math.floor(((2816 * cyear) + 1031337) / 1028522D);
        }
        year = 474 + (2820 * cycle) + ycycle;

        doyear = 1 + julianDate - persianToJulian(year, 0, 1);
        // Example: day-of-year 187 gives ceil(181 / 30.0) - 1 = 6, the first day of the seventh
        // month; day-of-year 31 gives ceil(31 / 31.0) - 1 = 0.
        month = (int) (doyear > 186 ? Math.ceil((doyear - 6) / 30.0) - 1 : Math.ceil(doyear / 31.0) - 1);
        day = (int) (julianDate - (persianToJulian(year, month, 1) - 1));

        return (year << 16) | (month << 8) | (day);
    }


    // Modulo Function
    public static long mod(double a, double b) {
        // Floored rather than truncated remainder: mod(-1, 2820) is 2819, where Java's % would
        // give -1.
        return (long) (a - (b * Math.floor(a / b)));
    }
}
