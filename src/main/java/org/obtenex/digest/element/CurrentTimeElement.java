/*
 * Supplies the evaluation time itself as a DataElement value, formatted with the format given at
 * construction; the data provider is not used.
 */
package org.obtenex.digest.element;

import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.time.DateValue;

public class CurrentTimeElement implements DataElement<DateValue> {
  private FormatInfo formatInfo;
  
  public CurrentTimeElement(
      FormatInfo formatInfo
      ) {
    this.formatInfo = formatInfo;
  }

  @Override
  public FormattedValue<DateValue> evaluate(DataProvider data, DateValue time) {
    return new FormattedValue<DateValue>(time, formatInfo.getFormat());
  }
  
  @Override
  public FormatInfo getFormatInfo() {
    return formatInfo;
  }
}
