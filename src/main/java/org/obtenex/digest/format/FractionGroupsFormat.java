/*
 * Turns a number into a row of digit groups with texts between them, such as degrees, arcminutes
 * and arcseconds, and cannot parse text back. The constructor runs the nested FormatParser over a
 * pattern: its getToken and accept split the pattern into text, group, dot and end tokens. The
 * constructor keeps the parser's per-group digit counts, its texts and its count of skipped
 * leading groups. format reduces an Angle, Number or TimeInterval to a double. doFormat scales
 * that value to whole units of the last group's fraction, splits it back into groups with the
 * multipliers and writes each group padded to its digit count.
 */
package org.obtenex.digest.format;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.obtenex.model.math.Angle;
import org.obtenex.model.time.TimeInterval;

/**
 * Formats numbers as groups of digits separated by texts. Each group is converted to the next one using the
 * corresponding multiplier, e.g. multipliers (60, 60) for degrees, arcminutes and arcseconds. The last group may
 * have a fraction part.
 */
public class FractionGroupsFormat extends Format
{
   private static final long serialVersionUID = 3787502972758115563L;

   /**
    * Minus sign, decimal separator and zero digit of the default locale, read once when the class
    * loads and shared by every instance.
    */
   private static DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
   private static NumberFormat numberFormat = NumberFormat.getInstance();

   static
   {
      // Without this, a large group value such as 12345 could come out with thousands separators
      // between its digits.
      numberFormat.setGroupingUsed(false);
   }

   /**
    * One multiplier per pair of adjacent groups: multipliers[i - 1] turns one unit of group i - 1
    * into units of group i.
    */
   private int[] multipliers;

   /**
    * One digit count per group, then a last entry holding the fraction digits of the last group,
    * which is 0 when there is no fraction; a count of 0 on a group marks a leading group that the
    * pattern skipped.
    */
   private List<Integer> precisions;
   /**
    * Prefix at index 0, then the text written after each group; skipped groups get an empty text.
    */
   private List<String> texts;
   /**
    * Number of leading groups the pattern skipped; these are printed only when nonzero or when an
    * earlier group was printed.
    */
   private int firstMandatoryGroup;

   public FractionGroupsFormat(int[] multipliers, String format)
   {
      if (multipliers == null || format == null)
         throw new NullPointerException();
      FormatParser parser;
      try
      {
         parser = new FormatParser(format);
      }
      catch (ParseException e)
      {
         // The offset of the bad token goes into the message, since IllegalArgumentException has
         // no offset field.
         throw new IllegalArgumentException(e.getMessage() + " at position " + e.getErrorOffset(), e);
      }

      this.texts = parser.getTexts();
      this.precisions = parser.getPrecisions();
      this.firstMandatoryGroup = parser.getFirstMandatoryGroup();

      // precisions.size() - 2 is the number of group pairs, and each pair needs a multiplier; e.g.
      // "0h 11m 22s" has 3 groups and needs at least 2 multipliers.
      if (multipliers.length + 2 < precisions.size())
         throw new IllegalArgumentException("Invalid format " + format
               + ": for multipliers " + Arrays.toString(multipliers)
               + " last group must not have number greater than " + multipliers.length);

      // Extra multipliers are dropped, so a longer array still works and its later values are
      // ignored.
      this.multipliers = new int[precisions.size() - 2];
      System.arraycopy(multipliers, 0, this.multipliers, 0, precisions.size() - 2);
   }

   @Override
   public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
   {
      double value;
      // Angles are read in degrees and time intervals in days, so these are the units of the first
      // group.
      if (obj instanceof Angle)
         value = ((Angle) obj).getDegrees();
      else if (obj instanceof Number)
         value = ((Number) obj).doubleValue();
      else if (obj instanceof TimeInterval)
         value = ((TimeInterval) obj).inDays();
      else
         throw new IllegalArgumentException("Unknown object type: " + obj.getClass().getName());
      String result = doFormat(value);
      toAppendTo.append(result);
      return toAppendTo;
   }

   @Override
   public Object parseObject(String source, ParsePosition pos)
   {
      throw new UnsupportedOperationException("Parsing not supported yet.");
   }

   /**
    * Kinds of token the pattern is split into; EOT marks the end of the pattern.
    */
   private static enum TokenType
   {
      GROUP,
      TEXT,
      DOT,
      EOT;
   }

   /**
    * One token, with its start offset in the pattern (used in error offsets) and its text, which
    * is null at the end.
    */
   private static class Token
   {
      private int pos;
      private TokenType type;
      private String text;

      public Token(int pos,
                   TokenType type,
                   String text)
      {
         this.pos = pos;
         this.type = type;
         this.text = text;
      }
   }

   /**
    * Parses the pattern once, from its constructor; afterwards the getters hand back the lists it
    * built, as they are.
    */
   private static class FormatParser
   {
      String formatText;
      int currentPos;
      Token token;
      List<Integer> precisions = new ArrayList<Integer>();
      List<String> texts = new ArrayList<String>();
      int firstMandatoryGroup;

      FormatParser(String formatText) throws ParseException
      {
         this.formatText = formatText;
         parse();
      }

      /**
       * Grammar: optional leading text, then groups whose digit rises by one each time, each
       * optionally followed by text; a first group with a digit above 0 implies skipped groups
       * before it, and a dot plus a fraction ends the groups. E.g. the pattern in main() gives
       * texts >°, empty, ' and " with precisions 0, 2, 2, 3 and one skipped group.
       */
      void parse() throws ParseException
      {
         char nextGroup = '0'; // the next group that should be found, '0' means the beginning of the string
         boolean wasDot = false;
         // Reads the first token; each accept consumes the current token and reads the next, so
         // token always holds the one not yet consumed.
         getToken();
         if (token.type == TokenType.TEXT)
            texts.add(accept(TokenType.TEXT).text);
         else
            texts.add("");
         do
         {
            String group = accept(TokenType.GROUP).text;
            if (nextGroup == '0') // at the beginning of the format
               for (; nextGroup < group.charAt(0); nextGroup++) // fill the first few unused groups
               {
                  precisions.add(0);
                  texts.add("");
                  firstMandatoryGroup++;
               }
            // After the first group each digit must be one higher, so "0h 22s" fails here,
            // expecting group 1.
            if (group.charAt(0) != nextGroup)
               throw new ParseException("Invalid group found: " + group + ", expected group " + nextGroup +
                                        "; format is \"" + formatText + "\"", token.pos);
            // A group's digit count is the length of its run of one digit, e.g. 22 gives 2.
            precisions.add(group.length());
            if (token.type == TokenType.DOT)
            {
               accept(TokenType.DOT);
               String fraction = accept(TokenType.GROUP).text;
               // The fraction repeats its group's digit, as in 22.222; nextGroup still holds that
               // digit here.
               if (fraction.charAt(0) != nextGroup)
                  throw new ParseException("Invalid group found: " + fraction + ", expected group " + nextGroup +
                                        "; format is \"" + formatText + "\"", token.pos);
               precisions.add(fraction.length());
               wasDot = true;
            }
            nextGroup++;
            if (token.type == TokenType.TEXT)
               texts.add(accept(TokenType.TEXT).text);
            else
               texts.add("");
         }
         while (token.type != TokenType.EOT && !wasDot);

         // The loop stops right after a fraction and its text, so anything left, such as another
         // group, is an error.
         if (token.type != TokenType.EOT)
            throw new ParseException("Extraneous token found of type " + token.type +
                                     "; format is \"" + formatText + "\"", token.pos);

         // Without a dot the last entry is 0, which gives doFormat a fraction power of 1 and no
         // decimal separator.
         if (!wasDot)
            precisions.add(0);
      }

      /**
       * A group token is a run of one repeated digit, so 112 splits into the groups 11 and 2; a
       * text runs up to the next dot or digit, so a text can hold neither.
       */
      private void getToken()
      {
         int tokenLength = 1;
         if (formatText.length() <= currentPos)
         {
            token = new Token(currentPos, TokenType.EOT, null);
            return;
         }
         TokenType type;
         if (Character.isDigit(formatText.charAt(currentPos)))
         {
            type = TokenType.GROUP;
            while (formatText.length() > currentPos + tokenLength &&
                   formatText.charAt(currentPos) == formatText.charAt(currentPos + tokenLength))
               tokenLength++;
         }
         else
         {
            if (formatText.charAt(currentPos) == '.' || Character.isDigit(formatText.charAt(currentPos)))
            {
               type = TokenType.DOT;
            }
            else
            {
               type = TokenType.TEXT;
               while (formatText.length() > currentPos + tokenLength &&
                      formatText.charAt(currentPos + tokenLength) != '.' &&
                      !Character.isDigit(formatText.charAt(currentPos + tokenLength)))
                  tokenLength++;
            }
         }
         String tokenText = formatText.substring(currentPos, currentPos + tokenLength);
         token = new Token(currentPos, type, tokenText);
         currentPos += tokenLength;
      }

      /**
       * Throws with the offset of the current token when that token has a different type.
       */
      private Token accept(TokenType type) throws ParseException
      {
         if (token == null || token.type == type)
         {
            Token result = token;
            getToken();
            return result;
         }
         else
         {
            throw new ParseException("Expecting token type " + type + " but instead found " + token.type +
                                     "; format is \"" + formatText + "\"", token.pos);
         }
      }

      public List<Integer> getPrecisions()
      {
         return precisions;
      }

      public List<String> getTexts()
      {
         return texts;
      }

      public int getFirstMandatoryGroup()
      {
         return firstMandatoryGroup;
      }
   }

   /**
    * Works in whole units of the last group's fraction, so all splitting is long arithmetic on one
    * rounded value; the sign is removed first and restored as one minus sign before the first
    * printed group.
    */
   private String doFormat(double value)
   {
      int fractionPrecision = precisions.get(precisions.size() - 1);
      // E.g. 3 fraction digits give 1000.
      long fractionPower = Math.round(Math.pow(10, fractionPrecision));
      double valueInUnits = value;
      // Converts to the last group's units: with multipliers 60, 60, degrees become arcseconds.
      for (int i = 0; i < multipliers.length; i++)
         valueInUnits *= multipliers[i];
      valueInUnits *= fractionPower;

      // the value scaled to the smallest unit must fit into a long
      if (Math.abs(valueInUnits) > Long.MAX_VALUE)
         throw new IllegalArgumentException("The format is too precise for value " + value);
      // Rounding happens once, here, so 59.9996 seconds at 3 digits becomes 60000, carries into
      // the next minute and prints as 00.000.
      long intValue = Math.round(valueInUnits);
      // The sign is taken from the rounded value, so a value that rounds to zero gets no minus
      // sign.
      int sign = intValue >= 0 ? 1 : -1;
      intValue = Math.abs(intValue);
      long fraction = intValue % fractionPower;
      intValue = intValue / fractionPower;

      long[] groupValues = new long[precisions.size() - 1];
      // Walks from the last group upward, keeping each group's remainder by its multiplier and
      // carrying the quotient; group 0 takes what is left.
      for (int i = precisions.size() - 2; i > 0; i--)
      {
         // When the group above was skipped, this group has no upper limit and takes all the rest,
         // e.g. 119 minutes rather than 1 degree 59 minutes.
         if (i > 0 && precisions.get(i - 1) == 0) // unlimited number of digits
         {
            groupValues[i] = intValue;
            intValue = 0;
         }
         else
         {
            groupValues[i] = intValue % multipliers[i - 1];
            intValue /= multipliers[i - 1];
         }
      }
      groupValues[0] = intValue;

      StringBuffer result = new StringBuffer(texts.get(0));
      boolean signPrinted = false;
      boolean mandatoryPrinting = false;

      for (int i = 0; i < precisions.size() - 1; i++)
      {
         // The last group always prints, and once a group prints every later one does too.
         if (i >= firstMandatoryGroup || i >= precisions.size() - 2)
            mandatoryPrinting = true;
         if (mandatoryPrinting || groupValues[i] != 0)
         {
            mandatoryPrinting = true;
            if (!signPrinted)
            {
               if (sign < 0)
                  result.append(dfs.getMinusSign());
               signPrinted = true;
            }
            // Pads to the pattern's digit count but never truncates, so 119 under an 11 group
            // stays 119.
            result.append(formatNumber(groupValues[i], precisions.get(i)));
            // Only the last group carries the fraction, written right after its digits and before
            // its text.
            if (i == precisions.size() - 2 && precisions.get(precisions.size() - 1) > 0)
            {
               result.append(dfs.getDecimalSeparator());
               result.append(formatNumber(fraction, fractionPrecision));
            }
            result.append(texts.get(i + 1));
         }
      }
      return result.toString();
   }

   /**
    * Left-pads with the locale's zero digit to at least the given number of characters, e.g. 3
    * with 2 digits gives 03.
    */
   private static String formatNumber(long number, int digits)
   {
      String numberText = numberFormat.format(number);
      StringBuffer paddedNumberText = new StringBuffer();
      for (int p = 0; p < digits - numberText.length(); p++)
         paddedNumberText.append(dfs.getZeroDigit());
      paddedNumberText.append(numberText);
      return paddedNumberText.toString();
   }

   /**
    * Demo: prints the parsed lists and the formatted angle; for 1.984376 degrees this is 7143753.6
    * thousandths of an arcsecond, rounded to 7143754, giving fraction 754, group 2 = 3 and group 1
    * = 119, so >°119'03.754".
    */
   public static void main(String[] args)
   {
      int[] multipliers = new int[] { 60, 60 };
      String format = ">°11'22.222\"";

      Angle value = Angle.newFromDegrees(1.984376);
      FractionGroupsFormat fgf = new FractionGroupsFormat(multipliers, format);
      System.out.println("multipliers = " + Arrays.toString(multipliers));
      System.out.println("format = " + format);
      System.out.println("texts = " + fgf.texts);
      System.out.println("precisions = " + fgf.precisions);
      System.out.println("firstMandatoryGroup = " + fgf.firstMandatoryGroup);
      System.out.println("value = " + value);

      System.out.println("Result: " + fgf.format(value));
   }
}
