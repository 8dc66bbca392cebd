/*
 * Writes the text that a map gives for a SnapshotValue; parsing is not supported.
 */
package org.obtenex.digest.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Map;

import org.obtenex.digest.element.SnapshotElements.SnapshotValue;

/**
 * Formats SnapshotValue using a value map.
 */
public class SnapshotFormat extends Format
{
   private static final long serialVersionUID = 3651429984112522397L;

   /**
    * Kept as passed in, so later changes to the caller's map show up in the output.
    */
   private Map<SnapshotValue, String> valueMap;

   public SnapshotFormat(Map<SnapshotValue, String> valueMap)
   {
      this.valueMap = valueMap;
   }

   @Override
   public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
   {
      if (!(obj instanceof SnapshotValue))
         throw new IllegalArgumentException("Object of class " + SnapshotValue.class.getSimpleName() +
               " expected but " + obj.getClass().getSimpleName() + "found");
      SnapshotValue value = (SnapshotValue) obj;
      String result = valueMap.get(value);
      // A value with no entry, or one mapped to null, raises an InternalError rather than an
      // IllegalArgumentException.
      if (result == null)
         throw new InternalError("Could not find string for snapshot value " + value);
      toAppendTo.append(result);
      return toAppendTo;
   }

   @Override
   public Object parseObject(String source, ParsePosition pos)
   {
      throw new UnsupportedOperationException("Parsing not supported yet.");
   }   

}
