/*
 * Sorts an instant into a discrete snapshot state: a day phase from the Sun's altitudes, a Moon
 * phase from the Sun–Moon angular separation, whether a named body is visible, and a constellation
 * case. getElement wraps the ID, the node names and an optional format in a
 * StringSnapshotDataElement. Its evaluate builds value and derivative elements through
 * FunctionValueElements from MeasureDefinition presets, reads them at the given time, and runs
 * threshold comparisons to pick a SnapshotValue. The number of node names is checked only when
 * evaluate runs, not when the element is built.
 */
package org.obtenex.digest.element;

import java.text.Format;

import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;

public class SnapshotElements
{
	public enum SnapshotID
	{
		CONSTELLATION,
		DAY_PHASE,
		MOON_PHASE,
		VISIBILITY
	}
	
	public enum SnapshotValue
	{
		CONSTELLATION_URION,
		
		DAY_PHASE_DAY,
		DAY_PHASE_MORNING,
		DAY_PHASE_EVENING,
		DAY_PHASE_SUNRISE,
		DAY_PHASE_SUNSET,
		DAY_PHASE_CIVIL_MORNING_TWILIGHT,
		DAY_PHASE_CIVIL_EVENING_TWILIGHT,
		DAY_PHASE_NAUTICAL_MORNING_TWILIGHT,
		DAY_PHASE_NAUTICAL_EVENING_TWILIGHT,
		DAY_PHASE_ASTRONOMICAL_MORNING_TWILIGHT,
		DAY_PHASE_ASTRONOMICAL_EVENING_TWILIGHT,
		DAY_PHASE_ASTRONOMICAL_NIGHT,
		
		MOON_PHASE_NEW_MOON,
		MOON_PHASE_WAXING_CRESCENT,
		MOON_PHASE_FIRST_QUARTER,
		MOON_PHASE_WAXING_GIBBOUS,
		MOON_PHASE_FULL_MOON,
		MOON_PHASE_WANING_GIBBOUS,
		MOON_PHASE_LAST_QUARTER,
		MOON_PHASE_WANING_CRESCENT,
		
		VISIBILITY_NOT_VISIBLE,
		VISIBILITY_VISIBLE
	}
	
	public static DataElement<SnapshotValue> getElement(
			SnapshotID elementID,
			FormatInfo format,
			String ... nodeNames)
	{
		// Every current ID gets the same class, so the default branch runs only for an ID with no
		// case here. A null elementID throws NullPointerException at the switch.
		switch (elementID)
		{
		case CONSTELLATION:
		case DAY_PHASE:
		case MOON_PHASE:
		case VISIBILITY:
			return new StringSnapshotDataElement(elementID, nodeNames, format);
		default:
			throw new InternalError();
		}
	}

	public static DataElement<SnapshotValue> getElement(
			SnapshotID elementID,
			String ... nodeNames)
	{
		// With a null format, getFormatInfo falls back to the default format for the ID.
		return getElement(elementID, null, nodeNames);
	}
	
	private static class StringSnapshotDataElement implements DataElement<SnapshotValue>
	{
		private SnapshotID snapshotID;
		private String[] nodeNames;
		private FormatInfo desiredFormat;
		
		public StringSnapshotDataElement(
				SnapshotID snapshotID, 
				String[] nodeNames,
				FormatInfo format)
		{
			this.snapshotID = snapshotID;
			// Keeps the caller's array itself, so later changes to an array passed explicitly
			// change what evaluate reads.
			this.nodeNames = nodeNames;
			this.desiredFormat = format;
		}
		
		@Override
		public FormattedValue<SnapshotValue> evaluate(DataProvider data, DateValue time)
				throws ModelException
		{
			// The value is null whenever a needed input is null, and it is still wrapped with the
			// resolved format.
			SnapshotValue value = getValueInternal(data, time);
			Format format = getFormatInfo().getFormat();
			return new FormattedValue<SnapshotValue>(value, format);
		}

		private SnapshotValue getValueInternal(DataProvider data, DateValue time)
				throws ModelException
		{
			Angle upperLimbAltitude;
			Angle centerAltitude;
			Angle centerAltitudeDerivative;
			Angle elongation;
			Angle elongationDerivative;
			
			switch (snapshotID)
			{
			case CONSTELLATION:
			{
				// Requires one node name but reads neither it nor the data, and returns
				// CONSTELLATION_URION.
				checkNodeNames(nodeNames, 1);
				return SnapshotValue.CONSTELLATION_URION;
			}
			case DAY_PHASE:
			{
				// The body is fixed as "Sun", so callers must pass no node names or checkNodeNames
				// throws.
				checkNodeNames(nodeNames, 0);
				DataElement<Numeric> upperLimbAltitudeElement =
						FunctionValueElements.getValueElement(MeasureDefinition.UPPER_LIMB_ALTITUDE, "Sun");
				DataElement<Numeric> centerAltitudeElement =
						FunctionValueElements.getValueElement(MeasureDefinition.APPARENT_ALTITUDE, "Sun");
				DataElement<Numeric> centerAltitudeDerivativeElement =
						FunctionValueElements.getDerivativeElement(MeasureDefinition.APPARENT_ALTITUDE, "Sun");
				// The casts assume these presets yield Angle values; any other Numeric type throws
				// ClassCastException.
				upperLimbAltitude = (Angle) upperLimbAltitudeElement.evaluate(data, time).getValue();
				centerAltitude = (Angle) centerAltitudeElement.evaluate(data, time).getValue();
				centerAltitudeDerivative = (Angle) centerAltitudeDerivativeElement.evaluate(data, time).getValue();
				if ((upperLimbAltitude == null) || (centerAltitude == null) || (centerAltitudeDerivative == null))
				{
					return null;	
				}
				SnapshotValue result = null;
				// Bands are tested from the top with strict greater-than, so a value on a boundary
				// falls into the lower band. Example: center 5°, upper limb 5.3° and a positive
				// derivative give MORNING; a center of exactly 12° is not DAY.
				if (centerAltitude.compareTo(Angle.newFromDegrees(12)) > 0)
				{
					result = SnapshotValue.DAY_PHASE_DAY;	
				}
				else if (upperLimbAltitude.compareTo(Angle.newFromDegrees(1)) > 0)
				{
					// A derivative of exactly zero counts as not rising, which selects the
					// evening-side value here and in every later rising test.
					if (centerAltitudeDerivative.compareTo(Angle.ZERO_ANGLE) > 0)
					{
						result = SnapshotValue.DAY_PHASE_MORNING;	
					}
					else
					{
						result = SnapshotValue.DAY_PHASE_EVENING;
					}
				}
				else if (upperLimbAltitude.compareTo(Angle.ZERO_ANGLE) > 0)
				{
					if (centerAltitudeDerivative.compareTo(Angle.ZERO_ANGLE) > 0)
					{
						result = SnapshotValue.DAY_PHASE_SUNRISE;	
					}
					else
					{
						result = SnapshotValue.DAY_PHASE_SUNSET;
					}
				}
				else
				{
					// Reached only when the upper limb is at or below 0°. The center altitude then
					// selects civil (above -6°), nautical (above -12°) or astronomical (above
					// -18°) twilight, and night otherwise. Example: -8° with a negative derivative
					// gives NAUTICAL_EVENING_TWILIGHT.
					if (centerAltitude.compareTo(Angle.newFromDegrees(-6)) > 0)
					{
						if (centerAltitudeDerivative.compareTo(Angle.ZERO_ANGLE) > 0)
						{
							result = SnapshotValue.DAY_PHASE_CIVIL_MORNING_TWILIGHT;	
						}
						else
						{
							result = SnapshotValue.DAY_PHASE_CIVIL_EVENING_TWILIGHT;
						}
					}
					else if (centerAltitude.compareTo(Angle.newFromDegrees(-12)) > 0)
					{
						if (centerAltitudeDerivative.compareTo(Angle.ZERO_ANGLE) > 0)
						{
							result = SnapshotValue.DAY_PHASE_NAUTICAL_MORNING_TWILIGHT;	
						}
						else
						{
							result = SnapshotValue.DAY_PHASE_NAUTICAL_EVENING_TWILIGHT;
						}
					}
					else if (centerAltitude.compareTo(Angle.newFromDegrees(-18)) > 0)
					{
						if (centerAltitudeDerivative.compareTo(Angle.ZERO_ANGLE) > 0)
						{
							result = SnapshotValue.DAY_PHASE_ASTRONOMICAL_MORNING_TWILIGHT;	
						}
						else
						{
							result = SnapshotValue.DAY_PHASE_ASTRONOMICAL_EVENING_TWILIGHT;
						}
					}
					else
					{
						result = SnapshotValue.DAY_PHASE_ASTRONOMICAL_NIGHT;
					}
				}
				
				return result;
			}
			case MOON_PHASE:
			{
				checkNodeNames(nodeNames, 0);
				DataElement<Numeric> elongationElt =
						FunctionValueElements.getValueElement(MeasureDefinition.ANGULAR_SEPARATION, "Sun", "Moon");
				DataElement<Numeric> elongationDerivativeElt =
						FunctionValueElements.getDerivativeElement(MeasureDefinition.ANGULAR_SEPARATION, "Sun", "Moon");
				elongation = (Angle) elongationElt.evaluate(data, time).getValue();
				elongationDerivative = (Angle) elongationDerivativeElt.evaluate(data, time).getValue();
				if ((elongation == null) || (elongationDerivative == null))
				{
					return null;	
				}
				SnapshotValue result = null;
				
				// Each named phase covers 22.5° either side of its reference angle. The checks run
				// new, quarter, full, then crescent or gibbous, so the quarter and full bands are
				// taken before the crescent/gibbous split at RIGHT_ANGLE. Example: an elongation
				// of 100° with a negative derivative is 10° from the 90° right angle, giving
				// LAST_QUARTER.
				Angle phaseSpan = Angle.newFromDegrees(22.5);				
				if (elongation.compareTo(phaseSpan) < 0)
				{
					result = SnapshotValue.MOON_PHASE_NEW_MOON;
				}
				else if (elongation.minus(Angle.RIGHT_ANGLE).abs().compareTo(phaseSpan) < 0)
				{
					// A growing separation gives first quarter; a zero or shrinking separation
					// gives LAST_QUARTER.
					if (elongationDerivative.compareTo(Angle.ZERO_ANGLE) > 0)
					{
						result = SnapshotValue.MOON_PHASE_FIRST_QUARTER;
					}
					else
					{
						result = SnapshotValue.MOON_PHASE_LAST_QUARTER;
					}
				}
				else if (elongation.minus(Angle.HALF_ANGLE).abs().compareTo(phaseSpan) < 0)
				{
					result = SnapshotValue.MOON_PHASE_FULL_MOON;
				}
				else if (elongation.compareTo(Angle.RIGHT_ANGLE) < 0)
				{
					if (elongationDerivative.compareTo(Angle.ZERO_ANGLE) > 0)
					{
						result = SnapshotValue.MOON_PHASE_WAXING_CRESCENT;	
					}
					else
					{
						result = SnapshotValue.MOON_PHASE_WANING_CRESCENT;	
					}
				}
				else
				{
					if (elongationDerivative.compareTo(Angle.ZERO_ANGLE) > 0)
					{
						result = SnapshotValue.MOON_PHASE_WAXING_GIBBOUS;	
					}
					else
					{
						result = SnapshotValue.MOON_PHASE_WANING_GIBBOUS;	
					}
				}

				return result;
			}
			case VISIBILITY:
			{
				// The single node name is the body whose upper limb is tested. Exactly 0° gives
				// NOT_VISIBLE because the comparison is strict.
				checkNodeNames(nodeNames, 1);
				DataElement<Numeric> upperLimbAltitudeElement =
						FunctionValueElements.getValueElement(MeasureDefinition.UPPER_LIMB_ALTITUDE, nodeNames[0]);
				upperLimbAltitude = (Angle) upperLimbAltitudeElement.evaluate(data, time).getValue();
				if (upperLimbAltitude == null)
				{
					return null;
				}
				SnapshotValue result = null;
				if (upperLimbAltitude.compareTo(Angle.ZERO_ANGLE) > 0)
				{
					result = SnapshotValue.VISIBILITY_VISIBLE;	
				}
				else
				{
					result = SnapshotValue.VISIBILITY_NOT_VISIBLE;	
				}
				return result;
			}
			default:
				throw new InternalError();
			}
		}
		
		@Override
		public FormatInfo getFormatInfo()
		{
			// A format passed to getElement always takes priority over the defaults for the ID
			// below.
			if (desiredFormat != null)
			{
				return desiredFormat;
			}
			switch (snapshotID)
			{
			case CONSTELLATION:
				return DataFormats.SNAPSHOT_CONSTELLATION;
			case DAY_PHASE:
				return DataFormats.SNAPSHOT_DAY_PHASE;
			case MOON_PHASE:
				return DataFormats.SNAPSHOT_MOON_PHASE;
			case VISIBILITY:
				return DataFormats.SNAPSHOT_VISIBILITY;
			default:
				throw new InternalError();
			}
		}
		
	}

	/**
	 * Called during evaluation. Example: MOON_PHASE with "Moon" passed throws "Exactly 0 nodeNames
	 * must be provided. There was 1 provided." A null array throws NullPointerException on length.
	 */
	private static void checkNodeNames(String[] nodeNames, int expectedCount)
	{
		if (nodeNames.length != expectedCount)
		{
			throw new IllegalArgumentException("Exactly " + expectedCount + 
					" nodeNames must be provided. There was " +
					nodeNames.length + " provided.");
		}
	}
}
