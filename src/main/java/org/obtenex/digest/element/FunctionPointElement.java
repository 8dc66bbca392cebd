/*
 * Picks one solution, an x date and y value, from a FunctionDataElement, chosen by a time mode
 * relative to the evaluation time or to the x dates of other FunctionPointElements. The
 * constructor checks that the reference points fit the mode. getFunctionSolution asks the list for
 * an iterator over a time window and takes its first entry, or returns an empty solution.
 * Reference points resolve at the same time, so points can chain, and the inner X and Y elements
 * expose the chosen date and value as DataElements.
 */
package org.obtenex.digest.element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.obtenex.digest.Utilities;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.digest.value.FormattedSolution;
import org.obtenex.digest.value.FormattedSolutionsIterator;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.TimeInterval;

public class FunctionPointElement {
  public static enum TimeMode {
    NEXT_AFTER_NOW,
    LAST_BEFORE_NOW,
    TODAYS_FIRST,
    YESTERDAYS_LAST,
    YEARS_FIRST,
    NEXT_AFTER_POINT,
    LAST_BEFORE_POINT,
    FIRST_BETWEEN_POINTS
  };

  private FunctionDataElement list;
  /**
   * Null for modes based on the evaluation time, one element for NEXT_AFTER_POINT and
   * LAST_BEFORE_POINT, and two for FIRST_BETWEEN_POINTS, as the constructor enforces.
   */
  private List<FunctionPointElement> referencePoints;
  private TimeMode timeMode;
  private FormatInfo xFormat;
  private FormatInfo yFormat;
  
  /**
   * General collection (list) and selection (timeMode) constructor.
   * 
   * @param referencePoints a list of reference points, or null
   */
  public FunctionPointElement(
      FunctionDataElement list,
      TimeMode timeMode,
      List<FunctionPointElement> referencePoints,
      FormatInfo xFormat,
      FormatInfo yFormat
      ) {
    // A mode whose reference point count does not fit is rejected here; a null timeMode makes the
    // switch throw NullPointerException.
    switch (timeMode) {
    case NEXT_AFTER_NOW :
    case LAST_BEFORE_NOW :
    case TODAYS_FIRST :
    case YESTERDAYS_LAST :
    case YEARS_FIRST :
      if (referencePoints != null) {
        throw new IllegalArgumentException("referencePoint must be null when timeMode is " + timeMode);
      }
      break;
    case NEXT_AFTER_POINT :
    case LAST_BEFORE_POINT :
      if ((referencePoints == null) || (referencePoints.size() != 1)) {
        throw new IllegalArgumentException("There must be exactly one referencePoint when timeMode is " + timeMode);
      }
      break;
    case FIRST_BETWEEN_POINTS :
      if ((referencePoints == null) || (referencePoints.size() != 2)) {
        throw new IllegalArgumentException("There must be exactly two referencePoints when timeMode is " + timeMode);
      }
      break;
    }
    this.list = list;
    this.referencePoints = referencePoints;
    this.timeMode = timeMode;
    // A null format falls back to the list's format, so list must be non-null whenever either
    // format is omitted.
    this.xFormat = xFormat != null ? xFormat : list.getXFormatInfo();
    this.yFormat = yFormat != null ? yFormat : list.getYFormatInfo();
  }
  
  /**
   * Constructor for single reference point modes.
   */
  public FunctionPointElement(
      FunctionDataElement list,
      TimeMode timeMode,
      FunctionPointElement referencePoint
      ) {
    // The singleton list always has size one, so only NEXT_AFTER_POINT and LAST_BEFORE_POINT pass
    // the delegated check; other modes reject it.
    this(list, timeMode, Collections.singletonList(referencePoint),null, null);
  }
  
  private static List<FunctionPointElement> asList(
      FunctionPointElement elt1,
      FunctionPointElement elt2
      ) {
    List<FunctionPointElement> result = new ArrayList<FunctionPointElement>();
    result.add(elt1);
    result.add(elt2);
    return result;
  }

  /**
   * Constructor for FIRST_BETWEEN_POINTS mode.
   */
  public FunctionPointElement(
      FunctionDataElement list,
      TimeMode timeMode,
      FunctionPointElement referencePoint1,
      FunctionPointElement referencePoint2
      ) {
    // A two-element list passes only for FIRST_BETWEEN_POINTS; any other mode is rejected by the
    // delegated constructor.
    this(list, timeMode, asList(referencePoint1, referencePoint2), null, null);
  }
  
  /**
   * Constructor for non-reference modes with optional formats.
   */
  public FunctionPointElement(
      FunctionDataElement list,
      TimeMode timeMode,
      FormatInfo xFormat,
      FormatInfo yFormat) {
    // Null reference points restrict this constructor to the five modes based on the evaluation
    // time; a POINT mode throws.
    this(list, timeMode, null, xFormat, yFormat);
  }
  
  /**
   * Constructor for non-reference modes with default formats.
   */
  public FunctionPointElement(
      FunctionDataElement list,
      TimeMode timeMode) {
    this(list, timeMode, null, null, null);
  }
 
  public FormattedSolution getFunctionSolution(DataProvider data, DateValue time) throws ModelException {
    return getFunctionSolutionInternal(data, time);
  }
  
  public FormattedSolution getFunctionSolutionInternal(DataProvider data, DateValue time) throws ModelException {
    FormattedSolution value;
    FormattedSolutionsIterator vit;
    switch (timeMode) {
    case NEXT_AFTER_NOW :
    case LAST_BEFORE_NOW :
      // The window starts at the evaluation time and ends 365.2425 intervals later for
      // NEXT_AFTER_NOW or earlier for LAST_BEFORE_NOW; the iterator's first entry is returned.
      DateValue endDate =
        (timeMode == TimeMode.NEXT_AFTER_NOW) ? time.plus(new TimeInterval(365.2425)) : time.minus(new TimeInterval(365.2425));
      vit = list.getFunctionValuesIterator(data, time, endDate);
      return vit.hasNext() ? vit.next() : noSolution();
    case TODAYS_FIRST :
      DateValue beginTime = Utilities.startOfLocalTZDay(time);
      // Searches 2.0 intervals from local midnight and keeps the first solution only if its x date
      // is on the same local day, so a first hit tomorrow gives no solution.
      vit = list.getFunctionValuesIterator(data, beginTime, beginTime.plus(new TimeInterval(2.0)));
      if (!vit.hasNext()) {
        return noSolution();
      }
      value = vit.next();
      return Utilities.sameLocalTZDay(value.getX().getValue(), beginTime) ? value : noSolution();
    case YESTERDAYS_LAST :
      beginTime = Utilities.startOfLocalTZDay(time);
      // The window runs backward from today's local midnight, and the first hit is kept only if it
      // falls on the previous local day.
      vit = list.getFunctionValuesIterator(data, beginTime, beginTime.minus(new TimeInterval(2.0)));
      if (!vit.hasNext()) {
        return noSolution();
      }
      value = vit.next();
      DateValue yesterday = Utilities.startOfLocalTZDay(time, -1);
      return Utilities.sameLocalTZDay(value.getX().getValue(), yesterday) ?  value : noSolution();
    case YEARS_FIRST :
      beginTime = Utilities.startOfLocalTZYear(time);
      // The 400.0 window from the start of the local year is narrowed by the same-year check, so a
      // first hit in a later year gives no solution.
      vit = list.getFunctionValuesIterator(data, beginTime, beginTime.plus(new TimeInterval(400.0)));
      if (!vit.hasNext()) {
        return noSolution();
      }
      value = vit.next();
      return Utilities.sameLocalTZYear(value.getX().getValue(), beginTime) ? value : noSolution();
    case NEXT_AFTER_POINT :
    case LAST_BEFORE_POINT :
      // The reference point resolves at the same evaluation time; if it found nothing, its
      // noSolution result has a null x value, which the next check catches.
      DateValue referenceDate = referencePoints.get(0).getFunctionSolution(data, time).getX().getValue();
      // With no reference point there is nothing to search from.
      if (referenceDate == null) {
        return noSolution();
      }
      endDate =
        (timeMode == TimeMode.NEXT_AFTER_POINT) ? referenceDate.plus(new TimeInterval(365.2425)) : referenceDate.minus(new TimeInterval(365.2425));
      vit = list.getFunctionValuesIterator(data, referenceDate, endDate);
      if (!vit.hasNext()) {
        return noSolution();
      }
      value = vit.next();
      return value;
    case FIRST_BETWEEN_POINTS :
      // The window runs from the first reference date to the second, in that order, and a missing
      // date on either side gives no solution.
      DateValue referenceDate0 = referencePoints.get(0).getFunctionSolution(data, time).getX().getValue();
      DateValue referenceDate1 = referencePoints.get(1).getFunctionSolution(data, time).getX().getValue();
      if (referenceDate0 == null || referenceDate1 == null) {
        return noSolution();
      }
      vit = list.getFunctionValuesIterator(data, referenceDate0, referenceDate1);
      if (!vit.hasNext()) {
        return noSolution();
      }
      value = vit.next();
      return value;
    }
    throw new IllegalArgumentException();
  }
  
  /**
   * Both values are null, but the element's formats are kept so callers still get formatted
   * values; xFormat is required here, while a null yFormat is allowed.
   */
  private FormattedSolution noSolution() {
    return new FormattedSolution(
        new FormattedValue<DateValue>(
            null,
            xFormat.getFormat()),
        new FormattedValue<Numeric>(
            null,
            yFormat == null ? null : yFormat.getFormat()),
        null);
  }
  public XDataElement getXDataElement() {
    return new XDataElement() ;
  }
  
  public DataElement<Numeric> getYDataElement() {
    return new YDataElement();
  }
   
  public interface DataElementFromFunction<U> extends DataElement<U> {
    FunctionDataElement getFunctionDataElement();
  }
  
  /**
   * Exposes the selected solution's x date as a DataElement; the private constructor means
   * instances come only from getXDataElement, and each evaluate recomputes the solution.
   */
  public class XDataElement implements DataElementFromFunction<DateValue> {
    private XDataElement() {
    }
    
    public FormattedValue<DateValue> evaluate(DataProvider data, DateValue time) throws ModelException {
      FormattedSolution value = FunctionPointElement.this.getFunctionSolution(data, time);
      return value != null ? value.getX() : null;
    }
    
    public FormatInfo getFormatInfo() {
      return xFormat;
    }
    
    @Override
    public FunctionDataElement getFunctionDataElement() {
      return list;
    }
  }
  /**
   * Counterpart of XDataElement for the selected solution's y value, formatted with yFormat.
   */
  private class YDataElement implements DataElementFromFunction<Numeric> {
    public FormattedValue<Numeric> evaluate(DataProvider data, DateValue time) throws ModelException {
      FormattedSolution value = FunctionPointElement.this.getFunctionSolution(data, time);
      return value != null ? value.getY() : null;
    }
    
    public FormatInfo getFormatInfo() {
      return yFormat;
    }
    
    public FunctionDataElement getFunctionDataElement() {
      return list;
    }
  }   
}
