package org.obtenex.digest.element;

import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.digest.value.FormattedSolutionsIterator;
import org.obtenex.model.ModelException;
import org.obtenex.model.time.DateValue;

/**
 * Represents a data element based on a list of function solutions in a digest.
 */
public interface FunctionDataElement {
  /**
   * endTime may precede beginTime. FunctionPointElement takes the first item as the one nearest
   * beginTime in either direction.
   */
  FormattedSolutionsIterator getFunctionValuesIterator(
      DataProvider data,
      DateValue beginTime,
      DateValue endTime
      ) throws ModelException;
  
  String[] getCategories();
  
  FormatInfo getXFormatInfo();
  
  FormatInfo getYFormatInfo();
}
