package org.obtenex.digest.format;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats time of day, adding "+" if the date is tomorrow, adding ">" if the date is the day after tomorrow or after,
 * adding "-" if the date is yesterday and adding "<" if the date is the day before yesterday or before.
 *
 */
public class PlusMinusTimeFormat extends Format
{
   private static final long serialVersionUID = 3787502972758115563L;

   private static final String THE_DAY_BEFORE_YESTERDAY = "<";
   private static final String YESTERDAY = "-";
   private static final String TODAY = "";
   private static final String TOMORROW = "+";
   private static final String THE_DAY_AFTER_TOMORROW = ">";
   private static final Format DATE_FORMATTER = DateFormat.getDateInstance();

   private DateFormat timeFormat;

   public PlusMinusTimeFormat(DateFormat timeFormat)
   {
      if (timeFormat == null)
         throw new NullPointerException("timeFormat cannot be null");
      this.timeFormat = timeFormat;
   }

   @Override
   public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
   {
      // Nearby days come from shifting now by whole calendar days and comparing default-format
      // date strings. They are rebuilt on every call.
      Calendar day = Calendar.getInstance();
      Date today = day.getTime();
      day.add(Calendar.DATE, -1);
      Date yesterday = day.getTime();
      day.add(Calendar.DATE, -1);
      Date yesterday2 = day.getTime();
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
         // The time comes first and the day marker is a suffix, e.g. + for tomorrow. Today gets no
         // marker.
         toAppendTo.append(timeFormat.format(value));
         String dateStr = DATE_FORMATTER.format(value);
         // All five nearby days are always distinguished. Dates further away collapse to < or >,
         // chosen by comparing instants.
         if (dateStr.equals(todayStr))
            toAppendTo.append(TODAY);
         else if (dateStr.equals(yesterdayStr))
            toAppendTo.append(YESTERDAY);
         else if (dateStr.equals(yesterday2Str))
            toAppendTo.append(THE_DAY_BEFORE_YESTERDAY);
         else if (dateStr.equals(tomorrowStr))
            toAppendTo.append(TOMORROW);
         else if (dateStr.equals(tomorrow2Str))
            toAppendTo.append(THE_DAY_AFTER_TOMORROW);
         else if (value.compareTo(today) < 0) // must use comparing of date objects, using string representation can result in false results
            toAppendTo.append(THE_DAY_BEFORE_YESTERDAY);
         else
            toAppendTo.append(THE_DAY_AFTER_TOMORROW);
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
