/*
 * Builds numeric DataElements that read a function's value or derivative from the DataProvider at
 * the evaluation time. Both factories turn a MeasureDefinition and node names into a
 * FunctionDefinition, choose the given format or the definition's default, and wrap them in a
 * private element. Its evaluate makes one provider call and attaches that format.
 */
package org.obtenex.digest.element;

import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.data.FunctionDefinition;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;

public class FunctionValueElements {
  public static DataElement<Numeric> getValueElement(
      MeasureDefinition definition,
      FormatInfo format,
      String... nodeNames
      ) {
    FunctionDefinition functionDefinition = getFunctionDefinition(definition, nodeNames);
    // A null format falls back to the definition's default, so the element's format is fixed at
    // creation and not looked up on each evaluation.
    FormatInfo effectiveFormat = format != null ? format : definition.getDefaultFormat();
    return new FunctionValueElement(functionDefinition, effectiveFormat);
  }

  // Convenience overload using the default format.
  public static DataElement<Numeric> getValueElement(MeasureDefinition definition, String ... nodeNames) {
    return getValueElement(definition, null, nodeNames);
  }

  public static DataElement<Numeric> getDerivativeElement(
      MeasureDefinition definition,
      FormatInfo format,
      String... nodeNames
      ) {
    FunctionDefinition functionDefinition = getFunctionDefinition(definition, nodeNames);
    FormatInfo effectiveFormat = format != null ? format : definition.getDefaultFormat();
    return new FunctionDerivativeElement(functionDefinition, effectiveFormat);
  }

  // Convenience overload using the default format.
  public static DataElement<Numeric> getDerivativeElement(MeasureDefinition definition, String ... nodeNames) {
    return getDerivativeElement(definition, null, nodeNames);
  }

  /**
   * Node names pass through as given, and the other fields all come from the measure definition,
   * so value and derivative elements built from the same arguments describe the same function.
   */
  private static FunctionDefinition getFunctionDefinition(MeasureDefinition definition, String ... nodeNames) {
    return new FunctionDefinition(
        definition.getObserverNodeName(),
        definition.getObserverType(),
        definition.getFunctionType(),
        nodeNames,
        definition.getMinimumMonotonicRange());
  }
  private static class FunctionValueElement implements DataElement<Numeric> {
    private FunctionDefinition functionDefinition;
    private FormatInfo format;
    public FunctionValueElement(
        FunctionDefinition functionDefinition,
        FormatInfo format) {
      this.functionDefinition = functionDefinition;
      this.format = format;
    }
    @Override
    public FormattedValue<Numeric> evaluate(
        DataProvider data,
        DateValue time) throws ModelException {
      Numeric value = null;
      // Whatever the provider returns, including null, is wrapped, so this evaluate never returns
      // null itself, unlike CalculatedValueElement.
      value = data.getFunctionValue(functionDefinition, time);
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
  private static class FunctionDerivativeElement implements DataElement<Numeric> {
    private FunctionDefinition functionDefinition;
    private FormatInfo format;
    public FunctionDerivativeElement(
        FunctionDefinition functionDefinition,
        FormatInfo format) {
      this.functionDefinition = functionDefinition;
      this.format = format;
    }
    @Override
    public FormattedValue<Numeric> evaluate(
        DataProvider data,
        DateValue time) throws ModelException {
      Numeric derivative = null;
      // Same flow as FunctionValueElement, but the provider's derivative at this time is wrapped
      // instead of the value.
      derivative = data.getFunctionDerivative(functionDefinition, time);
      return new FormattedValue<Numeric>(
          derivative,
          getFormatInfo().getFormat()
          );
    }
    @Override
    public FormatInfo getFormatInfo() {
      return format;
    }
  }
}
