/*
 * Builds a numeric DataElement that combines the values of other DataElements with an operator;
 * MINUS is the only one defined. The factory wraps the operator, format and operands in a private
 * element, whose evaluate evaluates each operand at the same data provider and time and combines
 * the values under the element's own format.
 */
package org.obtenex.digest.element;

import java.util.List;

import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;

public class CalculatedValueElements {
  public static enum Operators {MINUS};
  
  public static DataElement<Numeric> getElement(
      Operators operator,
      FormatInfo format,
      List<DataElement<? extends Numeric>> operands) {
    return new CalculatedValueElement(operator, format, operands);
  }
  private static class CalculatedValueElement implements DataElement<Numeric> {
    private Operators operator;
    private FormatInfo format;
    private List<DataElement<? extends Numeric>> operands;
    public CalculatedValueElement(
        Operators operator,
        FormatInfo format,
        List<DataElement<? extends Numeric>> operands) {
      this.operator = operator;
      this.format = format;
      this.operands = operands;
    }
    @Override
    public FormattedValue<Numeric> evaluate(
        DataProvider data,
        DateValue time) throws ModelException {
      // Stays null unless the operator's case computes a result, so the returned FormattedValue
      // then carries no value but still has the element's format.
      Numeric value = null;
      switch (operator) {
      case MINUS :
        // Checked on every evaluate rather than at construction, so a wrong-sized operand list
        // only fails when the element is evaluated.
        if (operands.size() != 2) {
          throw new IllegalArgumentException("MINUS operator requires two arguments");
        }
        FormattedValue<? extends Numeric> fv0 = operands.get(0).evaluate(data, time);
        FormattedValue<? extends Numeric> fv1 = operands.get(1).evaluate(data, time);
        // A null formatted value from either operand makes the whole result null, rather than a
        // formatted value holding null.
        if ((fv0 == null) || (fv1 == null)) {
          return null;
        }
        Numeric value0 = fv0.getValue();
        Numeric value1 = fv1.getValue();
        // Operand order matters: the result is the first operand minus the second. An operand
        // without a solution leaves the result without one.
        if (value0 != null && value1 != null) {
          value = value0.minus(value1);
        }
        break;
      }
      return new FormattedValue<Numeric>(
          value,
          getFormatInfo().getFormat()
          );
    }
    @Override
    public FormatInfo getFormatInfo() {
      return format;
    }
  }
}
