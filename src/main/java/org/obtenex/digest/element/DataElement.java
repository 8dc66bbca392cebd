package org.obtenex.digest.element;

import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;

/**
 * Represents a data element of T (Numeric, DateValue, etc) in a digest.
 */
public interface DataElement<T> {
  /**
   * Callers must handle a null result, which CalculatedValueElements returns when an operand has
   * none.
   */
  FormattedValue<T> evaluate(
      DataProvider data,
      DateValue time
      ) throws ModelException;
  
  FormatInfo getFormatInfo();  
}
