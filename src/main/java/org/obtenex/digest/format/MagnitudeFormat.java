/*
 * Formats a Magnitude's number through the given NumberFormat, inserts m after the leading sign,
 * spaces and digits, and appends the result after a space; parsing is not supported.
 */
package org.obtenex.digest.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.obtenex.model.body.Magnitude;

/**
 * Formats Magnitude, inserting m after the integer part of the number.
 *
 */
public class MagnitudeFormat extends Format
{
   private static final long serialVersionUID = 3787502972758115563L;
   private static final String MAGNITUDE_STR = "m";

   private NumberFormat numberFormat;

   public MagnitudeFormat(NumberFormat numberFormat)
   {
      if (numberFormat == null)
         throw new NullPointerException("numberFormat cannot be null");
      this.numberFormat = numberFormat;
   }

   @Override
   public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
   {
      if (obj instanceof Magnitude)
      {
         double value = ((Magnitude)obj).getMagnitude();
         StringBuffer sb = new StringBuffer();
         sb = numberFormat.format(value, sb, pos);
         // Scans past leading signs, spaces and ASCII digits, so the m lands at the first other
         // character: 1.25 gives 1m.25, -0.5 gives -0m.5, and 3 gives 3m.
         int sbpos = 0;
         while (sbpos < sb.length())
         {
            char c = sb.charAt(sbpos);
            if (c == '-' || c == '+' || c == ' ' || c == '0' ||
                c == '1' || c == '2' || c == '3' || c == '4' || c == '5' ||
                c == '6' || c == '7' || c == '8' || c == '9')
               sbpos++;
            else
               break;
         }
         sb.insert(sbpos, MAGNITUDE_STR);
         // A space always goes in front of the value.
         toAppendTo.append(" " + sb);
         return toAppendTo;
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
