package org.obtenex.digest;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.obtenex.model.time.DateValue;

/**
 * Date, thread and resource utilities.
 */
public class Utilities {

    /**
     * Both formats use the default locale and time zone. Formatting and then parsing back drops
     * every field the pattern lacks, so "local" here means the JVM default zone.
     */
    private static final Format DAY_FORMAT = DateFormat.getDateInstance();
    private static final Format YEAR_FORMAT = new SimpleDateFormat("yyyy");

    public static DateValue startOfLocalTZDay(DateValue jd) {
        return startOfLocalTZSomething(DAY_FORMAT, jd);
    }

    public static DateValue startOfLocalTZYear(DateValue jd) {
        return startOfLocalTZSomething(YEAR_FORMAT, jd);
    }

    /**
     * The time is zeroed before the offset is added. Calendar.add rolls over months and years, so
     * Jan 31 with +1 gives Feb 1, and negative offsets go back.
     */
    public static DateValue startOfLocalTZDay(DateValue jd, int daysOffset) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(jd.asDate());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        cal.add(Calendar.DATE, daysOffset);
        return new DateValue(cal.getTime());
    }

    public static boolean sameLocalTZDay(DateValue jd1, DateValue jd2) {
        return sameLocalTZSomething(DAY_FORMAT, jd1, jd2);
    }

    public static boolean sameLocalTZYear(DateValue jd1, DateValue jd2) {
        return sameLocalTZSomething(YEAR_FORMAT, jd1, jd2);
    }

    /**
     * Example: an instant at 15:30 local formats as that date and parses back to 00:00 local on
     * the same day.
     */
    private static DateValue startOfLocalTZSomething(Format format, DateValue jd) {
        String s = format.format(jd.asDate());
        try {
            return new DateValue((Date) format.parseObject(s));
        } catch (ParseException e) {
            // this would be bad.
            throw new InternalError("Parse exception in internal date processing: " + e);
        }
    }

    /**
     * Equal exactly when both instants print the same in the format, meaning the same local day or
     * the same local year.
     */
    private static boolean sameLocalTZSomething(Format format, DateValue jd1, DateValue jd2) {
        String jd1Str = format.format(jd1.asDate());
        String jd2Str = format.format(jd2.asDate());
        if (jd1Str.equals(jd2Str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Throw an exception if the current thread is not the calculation
     * thread.  All model calls must be executed in that thread.
     */
    public static void checkCalcThread() {
        // Any thread given this name passes. The check relies on the name set for the calculation
        // thread in GSkyDigest.
        if (!Thread.currentThread().getName().equals("calc thread")) {
            throw new InternalError("Model not executed in its thread.");
        }
    }

    public static InputStream getInputStream(String path) {
        // The classpath is tried first, then the path as a file relative to the working directory.
        // If neither is found, the error is reported and null is returned.
        InputStream is = ClassLoader.getSystemResourceAsStream(path);
        if (is == null) {
            try {
                is = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                GSkyDigest.handleError(e);
            }
        }
        return is;
    }

    /**
     * Give the non-null object between the two arguments.
     * The result is null only if both arguments are null.
     *
     * @param <T> common supertype of arguments.
     * @param <U> most specific type of result.
     * @param obj object to return if non-null
     * @param defaultObj default object if <code>obj</code> is null.
     * @return <code>obj</code> if non-null otherwise <code>defaultObj</code>.
     */
    public static <T, U extends T> T nvl(U obj, U defaultObj) {
        // Returns null only when both arguments are null.
        return obj != null ? obj : defaultObj;
    }
}
