/*
 * Calendar helpers for days in a month, the day of month and weekday code of an epoch-millisecond
 * instant in the default time zone, a signed month or year gap, and a compact date with a fixed
 * end-of-day suffix. getWeekdayCode turns Calendar's 1-based DAY_OF_WEEK into the private
 * two-letter table, and formatIcalDateTimeUtc builds on the private yyyyMMdd formatter.
 */
package cn.zentetec.woolapp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * month 从 1 开始
     */
    public static int getDaysInMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                // Gregorian leap rule: 2024 and 2000 give 29, while 1900 gives 28.
                return (year % 4 == 0 && year % 100 != 0)
                        || (year % 400 == 0)
                        ? 29
                        : 28;
            // A month outside 1 to 12 falls through to 30.
            default:
                return 30;
        }
    }

    public static int getDayOfMonth(long milliseconds) {
        Date date = new Date(milliseconds);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int monthsBetween(Date startDate, Date endDate) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);

        int startYear = startCalendar.get(Calendar.YEAR);
        int endYear = endCalendar.get(Calendar.YEAR);

        int startMonth = startCalendar.get(Calendar.MONTH);
        int endMonth = endCalendar.get(Calendar.MONTH);

        // Within one year this is start month minus end month, so a later end gives a negative
        // value. Across years only the year difference is returned: Jan 2023 to Dec 2024 gives -1.
        if (startYear == endYear) {
            return startMonth - endMonth;
        } else {
            return startYear - endYear;
        }
    }

    /**
     * day 从 0（周日）到 6（周六）
     */
    private static String weekdayCode(int day) {
        switch (day) {
            case 0:
                return "SU";
            case 1:
                return "MO";
            case 2:
                return "TU";
            case 3:
                return "WE";
            case 4:
                return "TH";
            case 5:
                return "FR";
            case 6:
                return "SA";
            default:
                return null;
        }
    }

    private static String formatDateCompact(long milliseconds) {
        Date date = new Date(milliseconds);

        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(date);
    }

    public static String formatIcalDateTimeUtc(long milliseconds) {
        // The date part uses the default time zone and locale, while the suffix always reads
        // 23:59:59 UTC.
        return formatDateCompact(milliseconds) + "T235959Z";
    }

    public static String getWeekdayCode(long milliseconds) {
        Date date = new Date(milliseconds);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 matches weekdayCode's 0 to 6.
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;

        return weekdayCode(day >= 0 ? day : 0);
    }
}
