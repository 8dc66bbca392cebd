/*
 * Divides a value in meters, as the unit sizes imply, by the size of a chosen unit. It then writes
 * the result through the given NumberFormat, followed by a space and the unit symbol; parsing is
 * not supported.
 */
package org.obtenex.digest.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.obtenex.model.math.Numeric;

/**
 * Formats value with unit. Supports kilometers  (km), megameters (Mm) and astronomical units (AU).
 *
 */
public class ValueWithUnitFormat extends Format
{
   private static final long serialVersionUID = 3787502972758115563L;

   private static final double KILOMETER_VALUE = 1e3;
   private static final double MEGAMETER_VALUE = 1e6;
   /**
    * Meters per astronomical unit, on the same base as 1e3 for a kilometer.
    */
   private static final double ASTRONOMICAL_UNIT_VALUE = 149597870691.;
   private static final String KILOMETER_STR = "km";
   private static final String MEGAMETER_STR = "Mm";
   private static final String ASTRONOMICAL_UNIT_STR = "AU";

   /**
    * Unit codes for the constructor; any other code throws IllegalArgumentException.
    */
   public static final int KILOMETER = 1;
   public static final int MEGAMETER = 2;
   public static final int ASTRONOMICAL_UNIT = 3;

   private NumberFormat numberFormat;
   private double unitValue;
   private String unitStr;

   public ValueWithUnitFormat(NumberFormat numberFormat, int unit)
   {
      if (numberFormat == null)
         throw new NullPointerException("numberFormat cannot be null");
      this.numberFormat = numberFormat;
      if (unit == KILOMETER)
      {
         unitValue = KILOMETER_VALUE;
         unitStr = KILOMETER_STR;         
      }
      else if (unit == MEGAMETER)
      {
         unitValue = MEGAMETER_VALUE;
         unitStr = MEGAMETER_STR;         
      }
      else if (unit == ASTRONOMICAL_UNIT)
      {
         unitValue = ASTRONOMICAL_UNIT_VALUE;
         unitStr = ASTRONOMICAL_UNIT_STR;         
      }
      else
      {
         throw new IllegalArgumentException("Unknown unit: " + unit);
      }
   }

   @Override
   public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
   {
      double value;
      if (obj instanceof Number)
         value = ((Number)obj).doubleValue();
      else if (obj instanceof Numeric)
         value = ((Numeric)obj).toDouble();
      else
         throw new IllegalArgumentException("Unknown object type: " + obj.getClass().getName());
      // E.g. 384400000 with MEGAMETER gives 384.4, written as 384.4 Mm when the format shows one
      // fraction digit.
      value = value / unitValue;
      // The number is appended to toAppendTo itself, and the unit text then goes onto that same
      // buffer, which is returned.
      StringBuffer sb = numberFormat.format(value, toAppendTo, pos);
      sb.append(" " + unitStr);
      return sb;
   }

   @Override
   public Object parseObject(String source, ParsePosition pos)
   {
      throw new UnsupportedOperationException("Parsing not supported yet.");
   }

}
