/*
 * Converts between epoch milliseconds and text, and computes day boundaries and relative day
 * labels for task and notification views. Two conventions meet here: real instants formatted in
 * the device zone, and offset-shifted values, where a local date's midnight has the zone and DST
 * offsets added so it reads as that date at 00:00 in UTC. The *OffsetMillis methods produce the
 * shifted form, and the *Utc formatters read it back as a local date. Localized patterns and label
 * strings come from the context returned by IOCApplication.getAppContext().
 */
package com.valrovel.helpers;

import android.content.Context;
import android.text.format.DateFormat;

import com.fendeno.R;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.infrastructure.IOCApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    //region date functions

    public static String toIsoString(Long date) {

        // Writes seconds-precision ISO 8601 text in UTC with no zone suffix; milliseconds are
        // dropped, and a null input gives an empty string rather than null.
        String dateString = "";

        if (date != null) {
            // The ENGLISH locale keeps the digits ASCII whatever the device locale, and creating
            // one formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
            // between callers.
            SimpleDateFormat tz = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            tz.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateString = tz.format(date);
        }

        return dateString;
    }

    /**
     * Inverse of toIsoString: reads the text as UTC and returns epoch milliseconds, or null for
     * null input or text that doesn't match. DateFormat.parse(String) only needs a match from the
     * start, so trailing text such as fractional seconds or a zone designator is ignored rather
     * than rejected.
     */
    public static Long parseIsoDate(String dateString) {

        Long dateTime = null;

        if (dateString != null) {
            SimpleDateFormat tz = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            tz.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // Catching ParseException makes malformed text indistinguishable from null input:
                // both return null.
                dateTime = tz.parse(dateString).getTime();
            } catch (ParseException ignored) {
            }
        }

        return dateTime;
    }

    /**
     * Formats in the device's default zone and locale with the caller's pattern; null gives an
     * empty string, and an invalid pattern throws IllegalArgumentException from the constructor.
     */
    public static String formatDate(Long date, String pattern) {

        String dateString = "";

        if (date != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            dateString = simpleDateFormat.format(date);
        }

        return dateString;
    }

    /**
     * Same as formatDate but in UTC, which is how offset-shifted values are read back as their
     * local calendar date.
     */
    public static String formatDateUtc(Long date, String pattern) {

        String dateString = "";

        if (date != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateString = simpleDateFormat.format(date);
        }

        return dateString;
    }

    /**
     * Shifts an instant by the device zone's raw and DST offsets at that instant: at UTC+2 with no
     * DST, 22:00 UTC becomes 00:00 UTC the next day, so formatting in UTC shows the local
     * wall-clock time. Null stays null.
     */
    public static Long addZoneOffset(Long date) {

        Long utc = null;

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            utc = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        }

        return utc;
    }

    /**
     * Subtracts the device zone's raw and DST offsets read at the given value, turning a
     * wall-clock-as-UTC value back into an instant; null stays null.
     */
    public static Long removeZoneOffset(Long date) {

        Long utc = null;

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            utc = calendar.getTimeInMillis() - (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        }

        return utc;
    }

    /**
     * Local midnight today as a Calendar. HOUR_OF_DAY is set after HOUR, so it is the most
     * recently set hour field and Calendar resolves the hour to 0 whatever the AM/PM state.
     */
    public static Calendar startOfToday() {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR, 0);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        return date;
    }

    public static Calendar startOfTomorrow() {
        Calendar date = Calendar.getInstance();
        // Moves forward a fixed 86,400,000 ms (24 hours) before the time fields are cleared,
        // landing on the next local midnight.
        date.add(Calendar.MILLISECOND, 86400000);
        date.set(Calendar.HOUR, 0);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        return date;
    }

    /**
     * Current epoch milliseconds with the millisecond part cleared, e.g. 1,000,456 becomes
     * 1,000,000.
     */
    public static Long currentSecondUtc() {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.set(Calendar.MILLISECOND, 0);

        return date.getTimeInMillis();
    }

    /**
     * Same truncation to the whole minute: 125,456 ms becomes 120,000.
     */
    public static Long currentMinuteUtc() {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        return date.getTimeInMillis();
    }

    //endregion

    //region date patterns

    public static String weekdayDatePattern() {
        // Prepends the full weekday name (EEEE) and a comma to the device's short date pattern.
        // The cast requires DateFormat.getDateFormat to return a SimpleDateFormat, otherwise
        // ClassCastException.
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateFormat(IOCApplication.getAppContext());
        String localizedPattern = "";
        localizedPattern += "EEEE";
        localizedPattern += ", ";
        localizedPattern += simpleDateFormat.toLocalizedPattern();
        return localizedPattern;
    }

    /**
     * The device's short date pattern, which is the date part of every label built below.
     */
    public static String localizedDatePattern() {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateFormat(IOCApplication.getAppContext());
        return simpleDateFormat.toLocalizedPattern();
    }

    /**
     * Epoch milliseconds of local midnight today, with no offset added; this is the reference for
     * alert, completion and notification day distances.
     */
    public static Long todayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Local midnight plus the zone and DST offsets: at UTC+2 with no DST, local midnight is 22:00
     * UTC the day before, and adding 7,200,000 ms gives 00:00 UTC of the local date. daysBetween
     * against this counts whole days for values stored in the same shifted form.
     */
    public static Long todayStartOffsetMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * Next local midnight, reached by adding 24 hours, in the same offset-shifted form as
     * todayStartOffsetMillis.
     */
    public static Long tomorrowStartOffsetMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, 86400000);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * Offset-shifted midnight of the local day days away; days may be negative, and DAY_OF_MONTH
     * addition rolls over months, e.g. adding 7 on the 28th of a 30-day month gives the 5th of the
     * next month.
     */
    public static Long dayStartOffsetMillis(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * Adds calendar days in UTC. A UTC calendar has zero zone and DST offsets, so the result is
     * date plus days × 86,400,000; a null date throws NullPointerException on unboxing.
     */
    public static Long addDaysUtc(Long date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * Offset-shifted midnight days days in the past: daysAgoStartMillis(3) equals
     * dayStartOffsetMillis(-3).
     */
    public static Long daysAgoStartMillis(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * Range start for a dates list: TODAY and WEEK both begin at today's offset midnight, TOMORROW
     * at tomorrow's; any other type gives null.
     */
    public static Long startMillisForType(DatesListType datesListType) {
        if (datesListType == DatesListType.TODAY) {
            return todayStartOffsetMillis();
        } else if (datesListType == DatesListType.TOMORROW) {
            return tomorrowStartOffsetMillis();
        } else if (datesListType == DatesListType.WEEK) {
            return todayStartOffsetMillis();
        }
        return null;
    }

    /**
     * Range end counted from today: TODAY ends at the next midnight, TOMORROW one day later, WEEK
     * seven days out, so the ranges span 1, 1 and 7 days. Other types give null.
     */
    public static Long endMillisForType(DatesListType datesListType) {
        if (datesListType == DatesListType.TODAY) {
            return dayStartOffsetMillis(1);
        } else if (datesListType == DatesListType.TOMORROW) {
            return dayStartOffsetMillis(2);
        } else if (datesListType == DatesListType.WEEK) {
            return dayStartOffsetMillis(7);
        }
        return null;
    }


    /**
     * The device's short time pattern, which follows the user's 12/24-hour setting.
     */
    public static String localizedTimePattern() {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getTimeFormat(IOCApplication.getAppContext());
        return simpleDateFormat.toLocalizedPattern();
    }

    /**
     * Weekday, date and time joined with commas: "EEEE, " + date pattern + ", " + time pattern.
     */
    public static String localizedDateTimePattern() {
        Context context = IOCApplication.getAppContext();
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateFormat(context);
        SimpleDateFormat simpleTimeFormat = (SimpleDateFormat) DateFormat.getTimeFormat(context);

        String localizedPattern = "";
        localizedPattern += "EEEE";
        localizedPattern += ", ";
        localizedPattern += simpleDateFormat.toLocalizedPattern();
        localizedPattern += ", ";
        localizedPattern += simpleTimeFormat.toLocalizedPattern();
        return localizedPattern;
    }

    /**
     * Whole days from startDate to finishDate, rounded toward negative infinity: 36 hours gives 1,
     * and 1 ms before start gives -1 rather than 0, so with a midnight start any time on the
     * previous day counts as yesterday. Either argument null gives 0, the same as today.
     */
    public static int daysBetween(Long startDate, Long finishDate) {
        if (startDate != null && finishDate != null) {
            return (int) Math.floor((finishDate - startDate) / 86400000.0);
        }
        return 0;
    }

    /**
     * Label for a distance the caller already computed: 0, -1 and 1 map to the localized today,
     * yesterday and tomorrow strings. Any other distance shows the date formatted in UTC, which
     * suits due dates held in offset-shifted form. A null date gives an empty string.
     */
    public static String dayLabel(Long date, int days) {

        if (date == null) {
            return "";
        }

        String datePattern = localizedDatePattern();
        Context context = IOCApplication.getAppContext();

        if (days == 0) {
            return context.getString(R.string.today);
        } else if (days == -1) {
            return context.getString(R.string.yesterday);
        } else if (days == 1) {
            return context.getString(R.string.tomorrow);
        } else {
            return formatDateUtc(date, datePattern);
        }
    }

    /**
     * Like dayLabel with the time appended, but formatted in the device zone, so it suits real
     * instants such as alert and creation times.
     */
    public static String dayWithTimeLabel(Long date, int days) {
        if (date == null) {
            return "";
        }

        String datePattern = localizedDatePattern();
        String timePattern = localizedTimePattern();

        Context context = IOCApplication.getAppContext();
        if (days == -1) {
            return context.getString(R.string.yesterday) + " " + formatDate(date, timePattern);
        } else if (days == 0) {
            return context.getString(R.string.today) + " " + formatDate(date, timePattern);
        } else if (days == 1) {
            return context.getString(R.string.tomorrow) + " " + formatDate(date, timePattern);
        } else {
            return formatDate(date, datePattern) + " " + formatDate(date, timePattern);
        }
    }

    /**
     * Two-part label split by "|". Before the bar is a relative word (tomorrow, today, yesterday,
     * or "N days ago" for cycle below -1 using the absolute value, so -3 gives "3 " + days_ago).
     * After the bar is the weekday and date, formatted in UTC.
     */
    public static String relativeDayLabelUtc(Long date, int cycle) {
        if (date == null) {
            return "";
        }

        String pattern = "EEEE " + localizedDatePattern();
        Context context = IOCApplication.getAppContext();

        if (cycle == 1) {
            return context.getString(R.string.tomorrow) + "|" + formatDateUtc(date, pattern);
        } else if (cycle == 0) {
            return context.getString(R.string.today) + "|" + formatDateUtc(date, pattern);
        } else if (cycle == -1) {
            return context.getString(R.string.yesterday) + "|" + formatDateUtc(date, pattern);
        } else if (cycle < -1) {
            return Math.abs(cycle) + " " + context.getString(R.string.days_ago) + "|" + formatDateUtc(date, pattern);
        } else {
            // For cycle 2 and above there is no relative word, so the weekday fills the first part
            // and its first letter is uppercased. The "|" is not a pattern letter, so
            // SimpleDateFormat copies it unchanged.
            String value = formatDateUtc(date, "EEEE|" + localizedDatePattern());
            return value.substring(0, 1).toUpperCase() + value.substring(1);
        }
    }

    /**
     * Same layout as relativeDayLabelUtc, but formatted in the device zone, for plain instants
     * such as completion dates.
     */
    public static String relativeDayLabel(Long date, int cycle) {
        if (date == null) {
            return "";
        }

        String pattern = "EEEE " + localizedDatePattern();
        Context context = IOCApplication.getAppContext();

        if (cycle == 1) {
            return context.getString(R.string.tomorrow) + "|" + formatDate(date, pattern);
        } else if (cycle == 0) {
            return context.getString(R.string.today) + "|" + formatDate(date, pattern);
        } else if (cycle == -1) {
            return context.getString(R.string.yesterday) + "|" + formatDate(date, pattern);
        } else if (cycle < -1) {
            return Math.abs(cycle) + " " + context.getString(R.string.days_ago) + "|" + formatDate(date, pattern);
        } else {
            String value = formatDate(date, "EEEE|" + localizedDatePattern());
            return value.substring(0, 1).toUpperCase() + value.substring(1);
        }
    }

    //endregion
}
