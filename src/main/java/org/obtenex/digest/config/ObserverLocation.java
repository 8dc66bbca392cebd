/*
 * Represents an observer's place as signed longitude and latitude angles plus a place name and a
 * country name. parse checks raw text fields: each must be present and numeric, longitude must be
 * 0 to 180 and latitude 0 to 90. It passes the absolute angles and their direction letters to the
 * checking constructor, which turns E/W and N/S into signs, with east and north positive. store
 * and load persist both angles as decimal degree strings and both names under keys that begin with
 * a caller-given prefix and ".". The getters split each signed angle back into an absolute value
 * and a direction letter for display.
 */
package org.obtenex.digest.config;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.obtenex.digest.Messages;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.model.math.Angle;

public class ObserverLocation {
	/**
	 * Shared formatter used by the longitude and latitude string getters.
	 */
	private static final Format ANGLE_FORMAT = DataFormats.ANGLE_MEDIUM
			.getFormat();

	/** Pattern used for parsing the angle fields */
	public static final String NUMBER_FORMAT_PATTERN = "0.000";

	public static enum ObserverLocationField {
		LONGITUDE, LONGITUDE_DIRECTION, LATITUDE, LATITUDE_DIRECTION, PLACE_NAME, COUNTRY_NAME
	}

	/**
	 * Carries the input field that failed, so a caller can point at the offending field.
	 */
	public static class ObserverLocationParseException extends Exception {
		private static final long serialVersionUID = 3118039642875029776L;

		private ObserverLocationField field;

		public ObserverLocationParseException(String message,
				ObserverLocationField field) {
			super(message);
			this.field = field;
		}

		public ObserverLocationField getField() {
			return field;
		}
	}

	/**
	 * Signed angles. Only the directional constructor enforces ranges and the sign convention; the
	 * plain constructor takes values as given.
	 */
	private Angle longitude;
	private Angle latitude;
	private String placeName;
	private String countryName;

	public ObserverLocation(Angle longitude, Angle latitude, String placeName,
			String countryName) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.placeName = placeName;
		this.countryName = countryName;
	}

	/**
	 * Expects non-negative angles and direction letters; any other input throws with the matching
	 * field.
	 */
	public ObserverLocation(Angle absoluteLongitude, String longitudeDirection,
			Angle absoluteLatitude, String latitudeDirection, String placeName,
			String countryName) throws ObserverLocationParseException {

		if (absoluteLongitude.getRadians() < 0) {
			throw new ObserverLocationParseException("Negative absoluteLongitude",
					ObserverLocationField.LONGITUDE);
		}
		if (absoluteLatitude.getRadians() < 0) {
			throw new ObserverLocationParseException("Negative absoluteLatitude",
					ObserverLocationField.LATITUDE);
		}

		// Values above the limit are reduced modulo, for example 200 degrees longitude becomes 20
		// and 100 degrees latitude becomes 10. Exactly 180 or 90 is kept as is.
		if (absoluteLongitude.compareTo(Angle.HALF_ANGLE) > 0) {
			absoluteLongitude = Angle.newFromDegrees(absoluteLongitude
					.getDegrees() % 180.0);
		}

		if (absoluteLatitude.compareTo(Angle.RIGHT_ANGLE) > 0) {
			absoluteLatitude = Angle.newFromDegrees(absoluteLatitude.getDegrees() % 90.0);
		}
		
		// Direction letters must match exactly and are case-sensitive, so "e" is rejected.
		if (longitudeDirection.equals("E")) {
			this.longitude = absoluteLongitude;
		} else if (longitudeDirection.equals("W")) {
			// West is stored as zero minus the absolute value, so 30 W becomes -30 degrees.
			this.longitude = Angle.ZERO_ANGLE.minus(absoluteLongitude);
		} else {
			throw new ObserverLocationParseException("Unknown longitude direction",
					ObserverLocationField.LONGITUDE_DIRECTION);
		}
		if (latitudeDirection.equals("N")) {
			this.latitude = absoluteLatitude;
		} else if (latitudeDirection.equals("S")) {
			this.latitude = Angle.ZERO_ANGLE.minus(absoluteLatitude);
		} else {
			throw new ObserverLocationParseException("Unknown latitude direction",
					ObserverLocationField.LATITUDE_DIRECTION);
		}

		// longitude is negative and west of Greenwich
		// latitude is negative and south of Equator
		this.placeName = placeName;
		this.countryName = countryName;
	}

	/**
	 * @return longitude with positive value if East of Greenwich, negative if
	 *         West of Greenwich
	 */
	public Angle getLongitude() {
		return this.longitude;
	}

	/**
	 * @return positive angle
	 */
	public Angle getAbsoluteLongitude() {
		return this.longitude.abs();
	}

	/**
	 * @return "E" if East of Greenwich, "W" if West of Greenwich
	 */
	public String getLongitudeDirection() {
		// Zero longitude counts as "E"; likewise zero latitude counts as "N".
		return this.longitude.compareTo(Angle.ZERO_ANGLE) >= 0 ? "E" : "W";
	}

	public String getLongitudeString() {
		// A negative value is printed as its absolute value with a letter, so -12.5 degrees prints
		// as the formatted 12.5 followed by " W".
		if (longitude.getDegrees() >= 0.0) {
			return ANGLE_FORMAT.format(longitude) + " E";
		} else {
			return ANGLE_FORMAT.format(longitude.abs()) + " W";
		}
	}

	public Angle getLatitude() {
		return this.latitude;
	}

	/**
	 * @return positive angle
	 */
	public Angle getAbsoluteLatitude() {
		return this.latitude.abs();
	}

	/**
	 * @return "N" if North of Equator, "S" if South of Equator
	 */
	public String getLatitudeDirection() {
		return this.latitude.compareTo(Angle.ZERO_ANGLE) >= 0 ? "N" : "S";
	}

	public String getLatitudeString() {
		if (latitude.getDegrees() >= 0.0) {
			return ANGLE_FORMAT.format(latitude) + " N";
		} else {
			return ANGLE_FORMAT.format(latitude.abs()) + " S";
		}
	}

	public String getPlaceName() {
		return this.placeName;
	}

	public String getCountryName() {
		return this.countryName;
	}
	
	public void store(ConfigurationStore store, String keyPrefix) {
		String keyStart = keyPrefix + ConfigurationStore.KEY_ELEMENT_SEPARATOR;
		// Signed degrees are written with Double.toString, for example 30 W is stored as "-30.0"
		// under the key prefix + ".longitude", and load reverses this with parseDouble.
		store.storeValue(keyStart + "longitude",
				Double.toString(longitude.getDegrees()));
		store.storeValue(keyStart + "latitude",
				Double.toString(latitude.getDegrees()));
		store.storeValue(keyStart + "placeName", placeName);
		store.storeValue(keyStart + "countryName", countryName);
	}

	public static ObserverLocation load(ConfigurationStore store,
			String keyPrefix) {
		String keyStart = keyPrefix + ConfigurationStore.KEY_ELEMENT_SEPARATOR;
		String longitudeStr = store.getValue(keyStart + "longitude");
		// Malformed stored text makes parseDouble throw NumberFormatException, which propagates
		// out of load.
		Angle longitude = longitudeStr == null ? null : Angle
				.newFromDegrees(Double.parseDouble(longitudeStr));
		String latitudeStr = store.getValue(keyStart + "latitude");
		Angle latitude = latitudeStr == null ? null : Angle
				.newFromDegrees(Double.parseDouble(latitudeStr));
		String placeName = store.getValue(keyStart + "placeName");
		String countryName = store.getValue(keyStart + "countryName");
		// If any one field is missing, the whole location is treated as unset.
		if (longitude == null || latitude == null || placeName == null
				|| countryName == null) {
			return null;
		}
		// Uses the plain constructor, so stored signed values are neither range-checked nor
		// reduced.
		return new ObserverLocation(longitude,
				latitude, placeName, countryName);
	}

	/**
	 * @param longitude
	 *            absolute number, text box text
	 * @param longitudeDir
	 *            either "E" or "W"
	 * @param latitude
	 *            absolute number, text box text
	 * @param latitudeDir
	 *            either "N" or "S"
	 * @param placeName
	 *            non-empty string
	 * @param countryName
	 *            non-empty string
	 * @return the parsed location
	 * @throws ObserverLocationParseException
	 *             if any validation error found
	 */
	public static ObserverLocation parse(String longitude, String longitudeDir,
			String latitude, String latitudeDir, String placeName,
			String countryName) throws ObserverLocationParseException {

		{
			// Presence checks run before any number parsing, and the first failure wins. The order
			// is longitude, its direction, latitude, its direction, country, then place.
			if (longitude == null || longitude.length() == 0) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.LongitudeMandatoryMsg"),
						ObserverLocationField.LONGITUDE);
			}
		}
		{
			if (longitudeDir == null || longitudeDir.length() == 0) {
				throw new ObserverLocationParseException(
						Messages
								.getString("ConfigWin.Location.LongitudeMandatoryMsg"),
						ObserverLocationField.LONGITUDE_DIRECTION);
			}
		}
		{
			if (latitude == null || latitude.length() == 0) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.LatitudeMandatoryMsg"),
						ObserverLocationField.LATITUDE);
			}
		}
		{
			if (latitudeDir == null || latitudeDir.length() == 0) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.LatitudeMandatoryMsg"),
						ObserverLocationField.LATITUDE_DIRECTION);
			}
		}
		{
			if (countryName == null || countryName.length() == 0) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.CountryNameMandatory"),
						ObserverLocationField.COUNTRY_NAME);
			}
		}
		{
			if (placeName == null || placeName.length() == 0) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.PlaceNameMandatory"),
						ObserverLocationField.PLACE_NAME);
			}
		}

		// A new format is built per call, and its decimal separator comes from the default locale.
		final NumberFormat numberFormat = getNumberFormat();
		Angle absoluteLongitude;
		{
			String longitudeStr = longitude.trim();
			ParsePosition longPP = new ParsePosition(0);
			Number absLongitudeNumber = numberFormat.parse(longitudeStr, longPP);
			// Rejects trailing text: parsing stops at the first unusable character, so for "12.5x"
			// the index ends at 4 rather than the length 5, and parsing fails.
			if (absLongitudeNumber == null || longPP.getErrorIndex() != -1
					|| longPP.getIndex() != longitudeStr.length()) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.InvalidLongitude"),
						ObserverLocationField.LONGITUDE);
			}

			// A minus sign is refused because the hemisphere is given by the separate direction
			// field, so "-10" fails here.
			if (absLongitudeNumber.doubleValue() < 0) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.NegativeLongitude"),
						ObserverLocationField.LONGITUDE);
			}
			// 180 itself is accepted; 180.001 is rejected.
			if (absLongitudeNumber.doubleValue() > 180.0) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.LongitudeOutOfRange"),
						ObserverLocationField.LONGITUDE);
			}

			absoluteLongitude = Angle.newFromDegrees(absLongitudeNumber
					.doubleValue());
		}

		Angle absoluteLatitude;
		{
			String latitudeStr = latitude.trim();
			ParsePosition latPP = new ParsePosition(0);
			Number absLatitudeNumber = numberFormat.parse(latitudeStr, latPP);
			if (absLatitudeNumber == null || latPP.getErrorIndex() != -1
					|| latPP.getIndex() != latitudeStr.length()) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.InvalidLatitude"),
						ObserverLocationField.LATITUDE);
			}

			if (absLatitudeNumber.doubleValue() < 0.0) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.NegativeLatitude"),
						ObserverLocationField.LATITUDE);
			}
			// As with longitude, 90 is accepted and anything above it is rejected.
			if (absLatitudeNumber.doubleValue() > 90.0) {
				throw new ObserverLocationParseException(
						Messages.getString("ConfigWin.Location.LatitudeOutOfRange"),
						ObserverLocationField.LATITUDE);
			}

			absoluteLatitude = Angle.newFromDegrees(absLatitudeNumber
					.doubleValue());
		}

		// The ranges are already checked, so the constructor's modulo reduction never applies
		// here; it only applies the direction letters.
		return new ObserverLocation(absoluteLongitude,
				longitudeDir, absoluteLatitude, latitudeDir, placeName,
				countryName);
	}

	/**
	 * Starts from the default locale's number format and, when that is a DecimalFormat, applies
	 * "0.000". The pattern fixes three decimals when formatting, for example 5 becomes "5.000" in
	 * an English locale, while parsing still accepts "12.5".
	 */
	public static NumberFormat getNumberFormat() {
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		if (numberFormat instanceof DecimalFormat) {
			DecimalFormat df = (DecimalFormat) numberFormat;
			df.applyPattern(ObserverLocation.NUMBER_FORMAT_PATTERN);
		}
		return numberFormat;
	}

}
