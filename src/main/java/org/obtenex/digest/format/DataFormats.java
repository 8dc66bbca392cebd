/*
 * Builds a fixed set of java.text.Format objects for dates and times, time intervals, angles,
 * distances, magnitudes and snapshot values. Each one is wrapped in a FormatInfo, whose
 * constructor at once formats an array of sample values and keeps the resulting strings.
 * Everything is static and built once, when the class initializes. Java runs static initializers
 * top to bottom, so each helper NumberFormat is configured before the format that wraps it is
 * created, and each sample array is filled before the FormatInfo that formats it. The public
 * constants at the end only alias the private FormatInfo instances.
 */
package org.obtenex.digest.format;

import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.obtenex.digest.Messages;
import org.obtenex.digest.element.SnapshotElements.SnapshotValue;
import org.obtenex.model.body.Magnitude;
import org.obtenex.model.time.TimeInterval;

/*
 * Text formats prepared for use in data digests.
 */
public abstract class DataFormats {

    /*
     * date and time formats
     */
    private static final Format _DATETIME_FULL = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
    /**
     * DateFormat factories read the default locale at the moment of the call, so every date and
     * time format here is fixed to the locale that is current when the class loads.
     */
    private static final Format _DATETIME_MEDIUM = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    /**
     * Uses a MEDIUM date with a SHORT time, so the time part shows hours and minutes but no
     * seconds.
     */
    private static final Format _DATETIME_YMD_HM = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    /**
     * Time-only formats with no date part; the SHORT style below drops the seconds.
     */
    private static final Format _TIME_HMS = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    private static final Format _TIME_HM = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * Receives separate date and time formats plus the integer 1; how they are combined is decided
     * inside FriendlyDateTimeFormat.
     */
    private static final Format _DATETIME_FRIENDLY_YMD_HM = new FriendlyDateTimeFormat(DateFormat
            .getDateInstance(DateFormat.MEDIUM), DateFormat.getTimeInstance(DateFormat.SHORT), 1);
    /**
     * Wraps a SHORT time-only format.
     */
    private static final Format _DATETIME_PLUSMINUS_HM = new PlusMinusTimeFormat(DateFormat.getTimeInstance(DateFormat.SHORT));

    /*
     * time interval formats
     */
    private static final int[] TIME_INTERVAL_MULTS = new int[] { 24, 60, 60 };
    /**
     * All four interval formats share the multiplier table {24, 60, 60} and differ only in the
     * pattern string passed with it.
     */
    private static final Format _TIME_INTERVAL_FULL = new FractionGroupsFormat(TIME_INTERVAL_MULTS, "0d 11h 22m 33s");
    private static final Format _TIME_INTERVAL_HMS = new FractionGroupsFormat(TIME_INTERVAL_MULTS, "11h 22m 33s");
    private static final Format _TIME_INTERVAL_HM = new FractionGroupsFormat(TIME_INTERVAL_MULTS, "11h 22m");
    private static final Format _TIME_INTERVAL_MS = new FractionGroupsFormat(TIME_INTERVAL_MULTS, "22m 33s");

    /*
     * angle formats
     */
    private static final int[] ANGLE_MULTIPLIERS = new int[] { 60, 60 };
    /**
     * The angle formats share the two-step table {60, 60} and differ only in their pattern
     * strings, which use the degree sign, minute and second marks.
     */
    private static final Format _ANGLE_DM = new FractionGroupsFormat(ANGLE_MULTIPLIERS, "0\u00B011'");
    private static final Format _ANGLE_DMS = new FractionGroupsFormat(ANGLE_MULTIPLIERS, "0\u00B011'22\"");
    private static final Format _ANGLE_MS = new FractionGroupsFormat(ANGLE_MULTIPLIERS, "1'22\"");
    private static final Format _ANGLE_SS = new FractionGroupsFormat(ANGLE_MULTIPLIERS, "2.22\"");

    /*
     * distance formats
     */
    private static final Format _DISTANCE = NumberFormat.getInstance();

    /**
     * Left non-final but written only in the static block right after it, before _DISTANCE_KM is
     * created from it.
     */
    private static NumberFormat kmHelperFormat = NumberFormat.getInstance();
    static {
        // With no fraction digits NumberFormat rounds half-even to a whole number; in an English
        // locale, 1234.6 prints as "1,235".
        kmHelperFormat.setMaximumFractionDigits(0);
    }
    private static final Format _DISTANCE_KM = new ValueWithUnitFormat(kmHelperFormat, ValueWithUnitFormat.KILOMETER);

    private static NumberFormat mmHelperFormat = NumberFormat.getInstance();
    static {
        // Setting the minimum and maximum to the same value gives exactly one decimal: 2.0 prints
        // as "2.0" and 2.47 as "2.5".
        mmHelperFormat.setMinimumFractionDigits(1);
        mmHelperFormat.setMaximumFractionDigits(1);
    }

    private static final Format _DISTANCE_MM = new ValueWithUnitFormat(mmHelperFormat, ValueWithUnitFormat.MEGAMETER);

    private static NumberFormat auHelperFormat = NumberFormat.getInstance();
    static {
        // Prints between one and five decimals: 1.0 gives "1.0", 1.5 gives "1.5", and 1.123456
        // rounds to "1.12346".
        auHelperFormat.setMinimumFractionDigits(1);
        auHelperFormat.setMaximumFractionDigits(5);
    }
    private static final Format _DISTANCE_AU = new ValueWithUnitFormat(auHelperFormat, ValueWithUnitFormat.ASTRONOMICAL_UNIT);

    private static NumberFormat auMediumHelperFormat = NumberFormat.getInstance();
    static {
        // Exactly three decimals, so 1.5 prints as "1.500".
        auMediumHelperFormat.setMinimumFractionDigits(3);
        auMediumHelperFormat.setMaximumFractionDigits(3);
    }
    private static final Format _DISTANCE_AU_MEDIUM = new ValueWithUnitFormat(auMediumHelperFormat, ValueWithUnitFormat.ASTRONOMICAL_UNIT);

    private static NumberFormat auShortHelperFormat = NumberFormat.getInstance();
    static {
        // Exactly two decimals, so 1.005 never widens past "1.00" or "1.01".
        auShortHelperFormat.setMinimumFractionDigits(2);
        auShortHelperFormat.setMaximumFractionDigits(2);
    }

    private static final Format _DISTANCE_AU_SHORT = new ValueWithUnitFormat(auShortHelperFormat, ValueWithUnitFormat.ASTRONOMICAL_UNIT);

    /*
     * magnitude formats
     */
    private static NumberFormat mHelperFormat = NumberFormat.getInstance();
    static {
        // Exactly two decimals for magnitudes; NumberFormat on its own renders -26.788888888888888
        // as "-26.79".
        mHelperFormat.setMinimumFractionDigits(2);
        mHelperFormat.setMaximumFractionDigits(2);
    }
    private static final Format _MAGNITUDE_2 = new MagnitudeFormat(mHelperFormat);

    /**
     * Used only to parse the fixed sample strings below, in the default time zone.
     */
    private final static DateFormat EXAMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Taken when the class loads, so these five samples, and the strings built from them, change
     * from run to run.
     */
    private static final Date exampleDate0 = new Date();
    /**
     * 1000 * 60 * 60 * 24 is 86,400,000 ms, one day. The two-day product 172,800,000 still fits in
     * an int, so none of these multiplications overflow.
     */
    private static final Date exampleDate1 = new Date(exampleDate0.getTime() - 1000 * 60 * 60 * 24);
    private static final Date exampleDate2 = new Date(exampleDate0.getTime() - 2000 * 60 * 60 * 24);
    private static final Date exampleDate3 = new Date(exampleDate0.getTime() + 1000 * 60 * 60 * 24);
    private static final Date exampleDate4 = new Date(exampleDate0.getTime() + 2000 * 60 * 60 * 24);
    /**
     * Sized exactly for the five relative dates plus 12 months times 7 days: 5 + 84 = 89, filling
     * indexes 0 to 88.
     */
    private static Object[] exampleDates = new Object[89];
    static {
        try {
            exampleDates[0] = exampleDate0;
            exampleDates[1] = exampleDate1;
            exampleDates[2] = exampleDate2;
            exampleDates[3] = exampleDate3;
            exampleDates[4] = exampleDate4;
            // The index continues after the five relative dates, so the loop writes indexes 5 to
            // 88.
            int i = 5;
            for (int m = 1; m <= 12; ++m) {
                // Days 20 to 26 are seven consecutive dates, so every weekday name appears in each
                // month and every month name appears among the samples.
                for (int d = 20; d < 27; ++d) {
                    // Month and day are not zero-padded, for example "2008-3-20". SimpleDateFormat
                    // still parses them, because each numeric field ends at the following '-'.
                    String dateStr = "2008-" + Integer.toString(m) + "-" + Integer.toString(d);
                    exampleDates[i++] = EXAMPLE_DATE_FORMAT.parse(dateStr + " 08:58:58.888");
                }
            }
        } catch (ParseException e) {
            // An Error thrown from a static initializer propagates unwrapped, and the class then
            // fails to load. Later uses of DataFormats throw NoClassDefFoundError.
            throw new InternalError("Invalid example date string");
        }
    }

    /**
     * FormatInfo formats every sample in its constructor, so each date format here runs over all
     * 89 dates during class initialization.
     */
    private static final FormatInfo _DATETIME_FULL_I = new FormatInfo(_DATETIME_FULL, exampleDates);
    private static final FormatInfo _DATETIME_MEDIUM_I = new FormatInfo(_DATETIME_MEDIUM, exampleDates);
    private static final FormatInfo _DATETIME_YMD_HM_I = new FormatInfo(_DATETIME_YMD_HM, exampleDates);
    private static final FormatInfo _TIME_HMS_I = new FormatInfo(_TIME_HMS, exampleDates);
    private static final FormatInfo _TIME_HM_I = new FormatInfo(_TIME_HM, exampleDates);
    private static final FormatInfo _DATETIME_FRIENDLY_YMD_HM_I = new FormatInfo(_DATETIME_FRIENDLY_YMD_HM, exampleDates);
    private static final FormatInfo _DATETIME_PLUSMINUS_HM_I = new FormatInfo(_DATETIME_PLUSMINUS_HM, exampleDates);

    /**
     * The only time-interval sample; each of the four interval FormatInfos therefore keeps a
     * single string.
     */
    private static final TimeInterval exampleTI1 = new TimeInterval(1.0);
    private static final Object[] exampleTIs = { exampleTI1 };
    private static final FormatInfo _TIME_INTERVAL_FULL_I = new FormatInfo(_TIME_INTERVAL_FULL, exampleTIs);
    private static final FormatInfo _TIME_INTERVAL_HMS_I = new FormatInfo(_TIME_INTERVAL_HMS, exampleTIs);
    private static final FormatInfo _TIME_INTERVAL_HM_I = new FormatInfo(_TIME_INTERVAL_HM, exampleTIs);
    private static final FormatInfo _TIME_INTERVAL_MS_I = new FormatInfo(_TIME_INTERVAL_MS, exampleTIs);

    /**
     * A positive and a negative sample, so the sign case is part of each angle format's stored
     * strings.
     */
    private static final Double exampleAngle1 = new Double(359.9997222222222);
    private static final Double exampleAngle2 = new Double(-359.9997222222222);
    private static final Object[] exampleAngles = { exampleAngle1, exampleAngle2 };
    private static final FormatInfo _ANGLE_DM_I = new FormatInfo(_ANGLE_DM, exampleAngles);
    private static final FormatInfo _ANGLE_DMS_I = new FormatInfo(_ANGLE_DMS, exampleAngles);
    private static final FormatInfo _ANGLE_MS_I = new FormatInfo(_ANGLE_MS, exampleAngles);
    private static final FormatInfo _ANGLE_SS_I = new FormatInfo(_ANGLE_SS, exampleAngles);

    private static final Double exampleDistanceNeptunian = new Double(8888888888888.889);
    private static final Double exampleDistanceSolar = new Double(888888888888.888);
    private static final Double exampleDistanceLunar = new Double(888888888.888);
    private static final Object[] exampleDistancesNeptunian = { exampleDistanceNeptunian };
    private static final Object[] exampleDistancesSolar = { exampleDistanceSolar };
    private static final Object[] exampleDistancesLunar = { exampleDistanceLunar };
    /**
     * A default NumberFormat groups thousands and keeps at most three fraction digits. It is
     * paired with the middle-sized sample.
     */
    private static final FormatInfo _DISTANCE_I = new FormatInfo(_DISTANCE, exampleDistancesSolar);
    /**
     * One Format object can back several FormatInfos with different samples; _DISTANCE_AU serves
     * both the first and the second sample array.
     */
    private static final FormatInfo _DISTANCE_NEPTUNIAN_I = new FormatInfo(_DISTANCE_AU, exampleDistancesNeptunian);
    private static final FormatInfo _DISTANCE_NEPTUNIAN_SHORT_I = new FormatInfo(_DISTANCE_AU_SHORT, exampleDistancesNeptunian);
    private static final FormatInfo _DISTANCE_SOLAR_I = new FormatInfo(_DISTANCE_AU, exampleDistancesSolar);
    private static final FormatInfo _DISTANCE_SOLAR_MEDIUM_I = new FormatInfo(_DISTANCE_AU_MEDIUM, exampleDistancesSolar);
    private static final FormatInfo _DISTANCE_SOLAR_SHORT_I = new FormatInfo(_DISTANCE_AU_SHORT, exampleDistancesSolar);
    private static final FormatInfo _DISTANCE_LUNAR_I = new FormatInfo(_DISTANCE_KM, exampleDistancesLunar);
    private static final FormatInfo _DISTANCE_LUNAR_SHORT_I = new FormatInfo(_DISTANCE_MM, exampleDistancesLunar);

    /**
     * Samples of opposite sign, formatted through MagnitudeFormat with the two-decimal helper.
     */
    private static final Magnitude exampleMagnitude1 = new Magnitude(-26.788888888888888);
    private static final Magnitude exampleMagnitude2 = new Magnitude(26.788888888888888);
    private static final Object[] exampleMagnitudes = { exampleMagnitude1, exampleMagnitude2 };
    private static final FormatInfo _MAGNITUDE_2_I = new FormatInfo(_MAGNITUDE_2, exampleMagnitudes);

    private static Map<SnapshotValue, String> constellationMap = new HashMap<SnapshotValue, String>();
    static {
        // The only entry, with literal text instead of a Messages lookup, so the sample array
        // below has one element.
        constellationMap.put(SnapshotValue.CONSTELLATION_URION, "?");
    }
    /**
     * The samples are the map's own keys. HashMap key order is unspecified, so the stored strings
     * need not follow insertion order.
     */
    private static final FormatInfo _SNAPSHOT_CONSTELLATION_I = new FormatInfo(new SnapshotFormat(constellationMap), constellationMap
            .keySet().toArray());

    private static Map<SnapshotValue, String> dayPhaseMap = new HashMap<SnapshotValue, String>();
    static {
        // Display names come from Messages under "SnapshotNames.*" keys and are read once, during
        // class initialization.
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_DAY, Messages.getString("SnapshotNames.Day"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_MORNING, Messages.getString("SnapshotNames.Morning"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_EVENING, Messages.getString("SnapshotNames.Evening"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_SUNRISE, Messages.getString("SnapshotNames.Sunrise"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_SUNSET, Messages.getString("SnapshotNames.Sunset"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_CIVIL_EVENING_TWILIGHT, Messages.getString("SnapshotNames.CivilEveningTwilight"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_NAUTICAL_EVENING_TWILIGHT, Messages.getString("SnapshotNames.NauticalEveningTwilight"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_ASTRONOMICAL_EVENING_TWILIGHT, Messages.getString("SnapshotNames.AstronomicalEveningTwilight"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_CIVIL_MORNING_TWILIGHT, Messages.getString("SnapshotNames.CivilMorningTwilight"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_NAUTICAL_MORNING_TWILIGHT, Messages.getString("SnapshotNames.NauticalMorningTwilight"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_ASTRONOMICAL_MORNING_TWILIGHT, Messages.getString("SnapshotNames.AstronomicalMorningTwilight"));
        dayPhaseMap.put(SnapshotValue.DAY_PHASE_ASTRONOMICAL_NIGHT, Messages.getString("SnapshotNames.AstronomicalNight"));
    }
    /**
     * Samples are the twelve keys put above, so each mapped day phase is formatted once.
     */
    private static final FormatInfo _SNAPSHOT_DAY_PHASE_I = new FormatInfo(new SnapshotFormat(dayPhaseMap), dayPhaseMap.keySet().toArray());

    private static Map<SnapshotValue, String> moonPhaseMap = new HashMap<SnapshotValue, String>();
    static {
        // Eight moon phases; each key becomes one sample for the FormatInfo below.
        moonPhaseMap.put(SnapshotValue.MOON_PHASE_NEW_MOON, Messages.getString("SnapshotNames.NewMoon"));
        moonPhaseMap.put(SnapshotValue.MOON_PHASE_WAXING_CRESCENT, Messages.getString("SnapshotNames.WaxingCrescent"));
        moonPhaseMap.put(SnapshotValue.MOON_PHASE_FIRST_QUARTER, Messages.getString("SnapshotNames.FirstQuarter"));
        moonPhaseMap.put(SnapshotValue.MOON_PHASE_WAXING_GIBBOUS, Messages.getString("SnapshotNames.WaxingGibbous"));
        moonPhaseMap.put(SnapshotValue.MOON_PHASE_FULL_MOON, Messages.getString("SnapshotNames.FullMoon"));
        moonPhaseMap.put(SnapshotValue.MOON_PHASE_WANING_CRESCENT, Messages.getString("SnapshotNames.WaningCrescent"));
        moonPhaseMap.put(SnapshotValue.MOON_PHASE_LAST_QUARTER, Messages.getString("SnapshotNames.LastQuarter"));
        moonPhaseMap.put(SnapshotValue.MOON_PHASE_WANING_GIBBOUS, Messages.getString("SnapshotNames.WaningGibbous"));
    }
    private static final FormatInfo _SNAPSHOT_MOON_PHASE_I = new FormatInfo(new SnapshotFormat(moonPhaseMap), moonPhaseMap.keySet().toArray());

    private static Map<SnapshotValue, String> visibilityMap = new HashMap<SnapshotValue, String>();
    static {
        // Two visibility states, so the FormatInfo below stores two strings.
        visibilityMap.put(SnapshotValue.VISIBILITY_NOT_VISIBLE, Messages.getString("SnapshotNames.NotVisible"));
        visibilityMap.put(SnapshotValue.VISIBILITY_VISIBLE, Messages.getString("SnapshotNames.Visible"));
    }
    private static final FormatInfo _SNAPSHOT_VISIBILITY_I = new FormatInfo(new SnapshotFormat(visibilityMap), visibilityMap.keySet()
            .toArray());

    /* *********************** public format definitions ******************************/

    /*
     * date and time formats
     */
    public static final FormatInfo DATETIME_YMD_HM = _DATETIME_YMD_HM_I;
    /**
     * The public constants are declared after the private fields they copy. Java rejects a forward
     * reference by simple name in a static initializer, so this order must stay.
     */
    public static final FormatInfo DATETIME_FULL = _DATETIME_FULL_I;
    public static final FormatInfo DATETIME_MEDIUM = _DATETIME_MEDIUM_I;
    public static final FormatInfo DATETIME_FRIENDLY_YMD_HM = _DATETIME_FRIENDLY_YMD_HM_I;
    public static final FormatInfo DATETIME_PLUSMINUS_HM = _DATETIME_PLUSMINUS_HM_I;
    /**
     * The same object as DATETIME_MEDIUM, so an identity comparison matches either name.
     */
    public static final FormatInfo DATETIME_DEFAULT = DATETIME_MEDIUM;
    public static final FormatInfo TIME_HMS = _TIME_HMS_I;
    public static final FormatInfo TIME_HM = _TIME_HM_I;

    /*
     * time interval formats
     */
    public static final FormatInfo TIME_INTERVAL_FULL = _TIME_INTERVAL_FULL_I; // 0d 11h 22m 33s
    /**
     * Aliases that expose the private interval FormatInfos unchanged.
     */
    public static final FormatInfo TIME_INTERVAL_HMS = _TIME_INTERVAL_HMS_I;
    public static final FormatInfo TIME_INTERVAL_HM = _TIME_INTERVAL_HM_I;
    public static final FormatInfo TIME_INTERVAL_MS = _TIME_INTERVAL_MS_I;

    /*
     * angle formats
     */
    public static final FormatInfo ANGLE_FULL = _ANGLE_DMS_I; // 0°11'22"
    public static final FormatInfo ANGLE_MEDIUM = _ANGLE_DM_I; // 0°11'
    public static final FormatInfo ANGLE_SOLAR_DIA = _ANGLE_MS_I; // 1'22"
    public static final FormatInfo ANGLE_PLANET_DIA = _ANGLE_SS_I; // 2.22"
    /**
     * The same object as ANGLE_MEDIUM.
     */
    public static final FormatInfo ANGLE_DEFAULT = ANGLE_MEDIUM;

    /*
     * distance formats
     */
    public static final FormatInfo DISTANCE_FULL = _DISTANCE_I;
    public static final FormatInfo DISTANCE_NEPTUNIAN = _DISTANCE_NEPTUNIAN_I;
    public static final FormatInfo DISTANCE_NEPTUNIAN_SHORT = _DISTANCE_NEPTUNIAN_SHORT_I;
    public static final FormatInfo DISTANCE_SOLAR = _DISTANCE_SOLAR_I;
    public static final FormatInfo DISTANCE_SOLAR_MEDIUM = _DISTANCE_SOLAR_MEDIUM_I;
    public static final FormatInfo DISTANCE_SOLAR_SHORT = _DISTANCE_SOLAR_SHORT_I;
    public static final FormatInfo DISTANCE_LUNAR = _DISTANCE_LUNAR_I;
    public static final FormatInfo DISTANCE_LUNAR_SHORT = _DISTANCE_LUNAR_SHORT_I;
    /**
     * The same object as DISTANCE_FULL, the grouped number without a unit.
     */
    public static final FormatInfo DISTANCE_DEFAULT = DISTANCE_FULL;

    /*
     * magnitude formats
     */
    public static final FormatInfo MAGNITUDE_DEFAULT = _MAGNITUDE_2_I;

    /*
     * snapshot formats
     */
    public static final FormatInfo SNAPSHOT_CONSTELLATION = _SNAPSHOT_CONSTELLATION_I;
    /**
     * Exposes the day-phase FormatInfo, whose format and samples both come from dayPhaseMap.
     */
    public static final FormatInfo SNAPSHOT_DAY_PHASE = _SNAPSHOT_DAY_PHASE_I;
    public static final FormatInfo SNAPSHOT_MOON_PHASE = _SNAPSHOT_MOON_PHASE_I;
    public static final FormatInfo SNAPSHOT_VISIBILITY = _SNAPSHOT_VISIBILITY_I;
}
