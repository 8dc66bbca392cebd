/*
 * Formats a TimeInterval as hours, minutes and seconds through a FractionGroupsFormat.
 */
package org.obtenex.digest.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import org.obtenex.model.time.TimeInterval;

/**
 * Formats time intervals as 0h 11m 22s.
 */
public class TimeIntervalFormat extends Format
{
   private static final long serialVersionUID = 7903904762826221876L;
   
   /**
    * The pattern has groups 0, 1 and 2 with no fraction, so seconds are rounded and every group
    * prints; e.g. 1.5 hours gives 1h 30m 00s.
    */
   private FractionGroupsFormat fgFormat = new FractionGroupsFormat(new int[]{60, 60}, "0h 11m 22s");

   @Override
   public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
   {
      if (obj instanceof TimeInterval)
      {
         TimeInterval ti = (TimeInterval)obj;
         // Converts days to hours, the unit of the first group.
         double value = 24.0 * ti.inDays();
         return fgFormat.format(value, toAppendTo, pos);
      }
      else
      {
         throw new IllegalArgumentException("Unknown object type: " + obj.getClass().getName());
      }      
   }

   @Override
   public Object parseObject(String source, ParsePosition pos)
   {
      throw new UnsupportedOperationException("Parsing not supported yet.");
   }
   
}
