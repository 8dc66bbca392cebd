/*
 * Writes a date as a word for a nearby day, or through the given date format, then a space and the
 * given time format; parsing is not supported. The constructor fixes both formats and how far the
 * day words reach. Each format call rebuilds the nearby days from the clock and compares dates as
 * default-locale date strings.
 */
package org.obtenex.digest.format;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

import org.obtenex.digest.Messages;

/**
 * Formats date and time, replacing date with nearest days such as "Yesterday", "Today" and "Tomorrow".
 * Appends time of day.
 *
 */
public class FriendlyDateTimeFormat extends Format
{
   private static final long serialVersionUID = 3787502972758115563L;

   /**
    * The day words come from the Messages bundle once, when the class loads.
    */
   private static final String THE_DAY_BEFORE_YESTERDAY = Messages.getString("FriendlyFormat.TheDayBeforeYesterday");
   private static final String YESTERDAY = Messages.getString("FriendlyFormat.Yesterday");
   private static final String TODAY = Messages.getString("FriendlyFormat.Today");
   private static final String TOMORROW = Messages.getString("FriendlyFormat.Tomorrow");
   private static final String THE_DAY_AFTER_TOMORROW = Messages.getString("FriendlyFormat.TheDayAfterTomorrow");
   /**
    * Used only to compare calendar dates, never for output, so the caller's dateFormat may use any
    * pattern.
    */
   private static final Format DATE_FORMATTER = DateFormat.getDateInstance();

   private DateFormat dateFormat;
   private DateFormat timeFormat;
   /**
    * How many days on either side get a word: 0 gives only today, 1 adds yesterday and tomorrow,
    * and 2 also adds the day before yesterday and the day after tomorrow.
    */
   private int magnitude;

   public FriendlyDateTimeFormat(DateFormat dateFormat, DateFormat timeFormat, int magnitude)
   {
      if (dateFormat == null)
         throw new NullPointerException("dateFormat cannot be null");
      if (timeFormat == null)
         throw new NullPointerException("timeFormat cannot be null");
      if (magnitude < 0 || magnitude > 2)
         throw new IllegalArgumentException("only magnitudes 0, 1 and 2 are supported.");
      this.dateFormat = dateFormat;
      this.timeFormat = timeFormat;
      this.magnitude = magnitude;
   }

   @Override
   public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
   {
      // Nearby days come from shifting the current instant by whole calendar days and comparing
      // default-format date strings, so a match means the same displayed date. They are rebuilt on
      // every call, so labels follow the clock.
      Calendar day = Calendar.getInstance();
      Date today = day.getTime();
      day.add(Calendar.DATE, -1);
      Date yesterday = day.getTime();
      day.add(Calendar.DATE, -1);
      Date yesterday2 = day.getTime();
      // Two days back plus 3 lands on tomorrow, and the next add gives the day after tomorrow.
      day.add(Calendar.DATE, 3);
      Date tomorrow = day.getTime();
      day.add(Calendar.DATE, 1);
      Date tomorrow2 = day.getTime();
      String todayStr = DATE_FORMATTER.format(today);
      String yesterdayStr = DATE_FORMATTER.format(yesterday);
      String yesterday2Str = DATE_FORMATTER.format(yesterday2);
      String tomorrowStr = DATE_FORMATTER.format(tomorrow);
      String tomorrow2Str = DATE_FORMATTER.format(tomorrow2);
      if (obj instanceof Date)
      {
         Date value = (Date) obj;
         String dateStr = DATE_FORMATTER.format(value);
         // Today is tested first and needs no magnitude, so a value on today's date always gets
         // the today word.
         if (dateStr.equals(todayStr))
            toAppendTo.append(TODAY);
         else if (magnitude > 0 && dateStr.equals(yesterdayStr))
            toAppendTo.append(YESTERDAY);
         else if (magnitude > 1 && dateStr.equals(yesterday2Str))
            toAppendTo.append(THE_DAY_BEFORE_YESTERDAY);
         else if (magnitude > 0 && dateStr.equals(tomorrowStr))
            toAppendTo.append(TOMORROW);
         else if (magnitude > 1 && dateStr.equals(tomorrow2Str))
            toAppendTo.append(THE_DAY_AFTER_TOMORROW);
         else
            toAppendTo.append(dateFormat.format(value));
         // The time follows the word or the date in every case, after one space.
         toAppendTo.append(" ");
         toAppendTo.append(timeFormat.format(value));
      }
      else
      {
         throw new IllegalArgumentException("Unknown object type: " + obj.getClass().getName());
      }
      return toAppendTo;
   }

   @Override
   public Object parseObject(String source, ParsePosition pos)
   {
      throw new UnsupportedOperationException("Parsing not supported yet.");
   }

}
