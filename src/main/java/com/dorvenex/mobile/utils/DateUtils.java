package com.dorvenex.mobile.utils;

import android.content.Context;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.business.model.ReminderBusinessModel;
import com.dorvenex.mobile.data.resources.Reminder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Date helpers built on Joda-Time. Every string input goes through
 * ISODateTimeFormat.dateTimeParser(), so a null or non-ISO string throws instead of giving a
 * default.
 */
public class DateUtils
{

    /**
     * Gives the "today" or "tomorrow" string for 0 or 1 days ahead. Any other value, past dates
     * included, gets the day number and the month name, with the month name in the JVM default
     * locale.
     */
    public static String convertDateAccordingLocale(Context ctx, String isoDate)
    {
        String result = "";
        int daysBetween = DateUtils.daysTillDate(isoDate);

        // Relative date between today and tomorrow
        if (daysBetween >= 0 && daysBetween < 2)
        {
            switch (daysBetween)
            {
                case 0:
                    result = ctx.getString(R.string.my_pets_birthday_today_format);
                    break;

                case 1:
                    result = ctx.getString(R.string.my_pets_birthday_tomorrow_format);
                    break;
            }
        }

        // Day month format
        else
        {
            DateTimeFormatter dateTimeParser = ISODateTimeFormat.dateTimeParser();
            DateTime dateObjectTime = dateTimeParser.parseDateTime(isoDate);
            result = dateObjectTime.dayOfMonth().getAsText() + " "
                            + dateObjectTime.monthOfYear().getAsText();

            // English language: month before day
            Locale current = ctx.getResources().getConfiguration().locale;
            // Only the language is compared, so every English region puts the month first, while
            // other languages keep the day first.
            if (current.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage()))
            {
                result = dateObjectTime.monthOfYear().getAsText() + " "
                                + dateObjectTime.dayOfMonth().getAsText();
            }
        }
        return result;
    }

    /**
     * Age text counts days until the count passes the number of days in the start date's month. It
     * then counts months until that passes 12, and after that years. Example: 40 days from a date
     * in a 31-day month gives 40 > 31, so months are shown instead.
     */
    public static String convertDateToAgeOld(Context context, String strDate)
    {
        String stringResult = "";

        // Get the datetime object from string
        DateTimeFormatter dateTimeParser = ISODateTimeFormat.dateTimeParser();
        DateTime dateObjectTime = dateTimeParser.parseDateTime(strDate);
        DateTime nowDate = new DateTime();

        String unitString = "";

        // Number of days between original date and now
        int diff = Days.daysBetween(dateObjectTime, nowDate).getDays();
        // Between 28 and 31, depending on the month of the start date.
        int delta_max = dateObjectTime.dayOfMonth().getMaximumValue();
        // Both 0 and 1 take the singular, because only counts above 1 use the plural.
        if (diff > 1)
        {
            unitString = context.getString(R.string.generic_days);
        }
        else
        {
            unitString = context.getString(R.string.generic_day);
        }

        // Build string from locale (format)
        stringResult = String.format(context.getString(R.string.generic_age_old), diff,
                        unitString);

        // Position of the number in the string
        int digitIndex = stringResult.indexOf(String.valueOf(diff));

        if (diff > delta_max)
        {
            diff = Months.monthsBetween(dateObjectTime, nowDate).getMonths();
            delta_max = dateObjectTime.monthOfYear().getMaximumValue();

            if (diff > 1)
            {
                unitString = context.getString(R.string.generic_months);
            }
            else
            {
                unitString = context.getString(R.string.generic_month);
            }

            // Build string from locale (format)
            stringResult = String.format(context.getString(R.string.generic_age_old), diff,
                            unitString);

            // Position of the number in the string
            digitIndex = stringResult.indexOf(String.valueOf(diff));

            // Number of years between original date and now
            if (diff > delta_max)
            {
                diff = Years.yearsBetween(dateObjectTime, nowDate).getYears();
                if (diff > 1)
                {
                    unitString = context.getString(R.string.generic_years);
                }
                else
                {
                    unitString = context.getString(R.string.generic_year);
                }

                // Build string from locale (format)
                stringResult = String.format(context.getString(R.string.generic_age_old), diff,
                                unitString);

                // Position of the number in the string
                digitIndex = stringResult.indexOf(String.valueOf(diff));
            }
        }

        // Put the number and what follows on a new line
        if (digitIndex > 0)
        {
            // The line break goes before the first place the number's digits appear. When the
            // number opens the string (index 0), or is not found, no break is added.
            String firstPart = stringResult.substring(0, digitIndex);
            String secondPart = stringResult.substring(digitIndex);
            stringResult = String.format("%s\n%s", firstPart, secondPart);
        }
        return stringResult;
    }

    /** @brief Convert date members to a date formatted with the locale date format */
    public static String convertDateAccordingLocaleFulldate(Context ctx, int year, int month, int day)
    {

        String isoDate = year + "-" + month + "-" + day;
        return convertDateAccordingLocaleFulldate(ctx, isoDate);
    }

    /** @brief Convert date members to an ISO 8601 date string */
    public static String convertDateMemberToISODate(Context ctx, int year, int month, int day)
    {

        // Midnight in the default zone, with the month 1-based as in Joda. toString gives ISO 8601
        // with the zone offset.
        DateTime dateTime = new DateTime(year, month, day, 0, 0);
        return dateTime.toString();
    }

    public static String convertDateAccordingLocaleFulldate(Context ctx, String isoDate)
    {
        // Get the datetime object from string
        DateTimeFormatter dateTimeParser = ISODateTimeFormat.dateTimeParser();
        DateTime dateObjectTime = dateTimeParser.parseDateTime(isoDate);

        // The pattern comes from a string resource, so each locale sets its own field order.
        return dateObjectTime.toLocalDateTime().toString(
                        ctx.getString(R.string.generic_date_format));
    }

    public static String convertDateAccordingLocaleFulldateRelative(Context ctx, int year,
                    int month, int day)
    {
        String isoDate = year + "-" + month + "-" + day;
        return convertDateAccordingLocaleFulldateRelative(ctx, isoDate);
    }

    /**
     * Convert an ISO date to today, tomorrow or the full date formatted with the locale
     */
    public static String convertDateAccordingLocaleFulldateRelative(Context ctx, String isoDate)
    {
        String result = "";
        // Unlike convertDateAccordingLocale, a past date falls through to the default branch and
        // shows the full date.
        int daysBetween = DateUtils.daysTillDate(isoDate);

        // Relative date between today and tomorrow
        switch (daysBetween)
        {
            case 0:
                result = ctx.getString(R.string.my_pets_birthday_today_format);
                break;

            case 1:
                result = ctx.getString(R.string.my_pets_birthday_tomorrow_format);
                break;

            default:
                result = DateUtils.convertDateAccordingLocaleFulldate(ctx, isoDate);
                break;
        }
        return result;
    }

    /**
     * True only for days before today; today itself is not expired.
     */
    public static boolean isExpired(Context ctx, String isoDate)
    {
        return (daysTillDate(isoDate) < 0);
    }

    /**
     * Counts today as well as past days.
     */
    public static boolean isExpiredOrToday(Context ctx, String isoDate)
    {
        return (daysTillDate(isoDate) < 1);
    }

    /**
     * Signed whole days from today to the date, negative for the past. Both sides are cut to the
     * start of the day, so an instant at 00:10 tomorrow, read at 23:50 today, counts as 1 and not
     * 0.
     */
    public static int daysTillDate(String isoDate)
    {
        DateTimeFormatter dateTimeParser = ISODateTimeFormat.dateTimeParser();

        // Get the datetime object from string with the hours at the beginning of the day
        DateTime dateObjectTime = dateTimeParser.parseDateTime(isoDate).withTimeAtStartOfDay();
        DateTime nowDate = new DateTime().withTimeAtStartOfDay();

        // Calculate difference between now and original date
        return Days.daysBetween(nowDate, dateObjectTime).getDays();
    }

    /**
     * Overwrites end_date on each item in place. Dates that do not repeat, or are not yet past,
     * keep their value, written back out through toString.
     */
    public static void calculateDateIfRecurrenceBM(List<ReminderBusinessModel> reminders)
    {
        for (ReminderBusinessModel reminder : reminders)
        {

            // Calculate the date
            reminder.end_date = getNextOccurrence(reminder);
        }
    }

    public static void calculateDateIfRecurrence(List<Reminder> reminders)
    {
        for (Reminder reminder : reminders)
        {

            // Calculate the date
            reminder.end_date = getNextOccurrence(reminder);
        }
    }

    public static void sortRemindersBM(List<ReminderBusinessModel> reminderList)
    {
        // Compare 2 reminders by date/type
        Collections.sort(reminderList, new Comparator<ReminderBusinessModel>()
        {
            @Override
            public int compare(ReminderBusinessModel reminderLeft,
                            ReminderBusinessModel reminderRight)
            {
                // Compare date/type
                return compareDateThenType(reminderLeft.end_date, reminderRight.end_date,
                                reminderLeft.type, reminderRight.type);
            }
        });
    }

    // Compare date and type
    private static int compareDateThenType(String date1, String date2, String type1, String type2)
    {
        // The earlier end date sorts first. Only when the instants are equal do the type strings
        // decide, so a null type throws only on a date tie.
        DateTimeFormatter dateTimeParser = ISODateTimeFormat.dateTimeParser();
        DateTime dateObjectTime1 = dateTimeParser.parseDateTime(date1);
        DateTime dateObjectTime2 = dateTimeParser.parseDateTime(date2);

        // Compare date first
        if (dateObjectTime1.isBefore(dateObjectTime2))
            return -1;
        else if (dateObjectTime1.isAfter(dateObjectTime2))
            return +1;

        // Then compare type
        return type1.compareTo(type2);
    }

    public static void sortReminders(List<Reminder> reminderList)
    {

        // Compare 2 reminders by date/type
        Collections.sort(reminderList, new Comparator<Reminder>()
        {
            @Override
            public int compare(Reminder reminderLeft, Reminder reminderRight)
            {
                // Compare date/type
                return compareDateThenType(reminderLeft.end_date, reminderRight.end_date,
                                reminderLeft.type, reminderRight.type);
            }
        });
    }

    /** @brief Calculate the next occurrence of the reminder */
    private static String getNextOccurrence(ReminderBusinessModel rem)
    {
        return getNextOccurrence(rem.end_date, rem.recurrence);
    }

    public static String getNextOccurrence(Reminder rem)
    {
        return getNextOccurrence(rem.end_date, rem.recurrence);
    }

    /**
     * recurrence is a number of months, and 0 or less means no repeat. Only a date before the
     * start of today is moved. The casts truncate a fractional recurrence, so 1.5 moves the date
     * by 1 month in the first branch.
     */
    private static String getNextOccurrence(String startEndDateString, float recurrence)
    {
        // Today's value with start at 0 o'clock
        DateTime now = getToday();

        DateTimeFormatter dateTimeParser = ISODateTimeFormat.dateTimeParser();
        DateTime startEndDate = dateTimeParser.parseDateTime(startEndDateString);

        // Determine the next reminder date
        // - If end date is before today's date and recurrence is set (different than NEVER)
        if ((recurrence > 0.0f) && (startEndDate.isBefore(now)))
        {
            // Calculate how many months have passed from end date till today
            float nbMonths = Months.monthsBetween(startEndDate, now).getMonths();

            // If the reminder didn't happen once after the end date
            // (lim: the two dates can be the same)
            if (nbMonths < recurrence)
                startEndDate = startEndDate.plusMonths((int)recurrence);
            // - Else, if the reminder has happened more than once after the end date, we need to
            // put it a the next occurrence after today with the good recurrence
            else
            {
                // Calculate the first multiple of the recurrence not before the elapsed months
                int nbRecurrences = (int)Math.ceil(nbMonths / recurrence);
                // nbRecurrences rounds the elapsed months up to a multiple of recurrence.
                // Example: 6 months elapsed with recurrence 3 gives 6 / 3 = 2, so deltaMonths is 6;
                // 4 months elapsed gives 1.33, rounded up to 2, so deltaMonths is 6 as well.
                int deltaMonths = (int)(nbRecurrences * recurrence);

                // Add the new delta months to the end date to get the next occurrence
                DateTime startEndDateRealNow = now.minusMonths((int)nbMonths);
                // This is the days between the end date and today moved back by the whole elapsed
                // months. 0 means today falls on the same day of the month as the end date.
                int nbDays = Math.abs(Days.daysBetween(startEndDateRealNow, startEndDate).getDays());
                // When the multiple equals the elapsed months but days remain, that date lies
                // before today, so one more period is added: 6 becomes 9 in the example above.
                if (nbDays > 0 && deltaMonths == nbMonths)
                    deltaMonths = (int)(deltaMonths + recurrence);
                startEndDate = startEndDate.plusMonths(deltaMonths);
            }
        }

        // Return the next occurrence of the reminder
        return startEndDate.toString();
    }

    /** @brief Return today's date in String */
    public static String getNowDateInISO8601(Context ctx)
    {
        // Carries the current time of day, unlike getToday(), which is cut to the start of the
        // day.
        return new DateTime().toString();
    }

    /** @brief Convert a string to a DateTime */
    public static DateTime stringToDate(String date)
    {
        DateTimeFormatter dateTimeParser = ISODateTimeFormat.dateTimeParser();
        return dateTimeParser.parseDateTime(date);
    }

    /** @brief Get a new date resulting in a string to date to which we had years, months & days */
    public static String getStringDateWithAdditions(String baseIsoDate, int years, int months,
                    int days)
    {
        // Compute additions
        DateTime newDate = stringToDate(baseIsoDate);
        // Years are added first, then months, then days. Joda clamps at month ends, so the 31st
        // plus 1 month into a 30-day month gives the 30th, and only after that are the days added.
        newDate = newDate.plusYears(years);
        newDate = newDate.plusMonths(months);
        newDate = newDate.plusDays(days);

        // ISO 8601 format
        return newDate.toString();
    }

    public static DateTime getToday()
    {
        DateTime now = new DateTime();
        LocalDate ldt = now.toLocalDate();
        // Start of day in the zone of now, which is the default zone. On a daylight-saving change
        // day this may not be 00:00.
        return ldt.toDateTimeAtStartOfDay(now.getZone());
    }
}
