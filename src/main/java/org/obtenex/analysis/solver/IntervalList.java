package org.obtenex.analysis.solver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of intervals. For our purposes, intervals are delimited on the left by
 * points at even positions and on the right by points at odd positions. The
 * list will throw NullPointerException if any of the points match a null value.
 */
public class IntervalList<T extends Comparable<? super T>> {

    /**
     * Kept sorted ascending. Even indices open an interval and odd indices close it, so the list
     * has even size between calls.
     */
    private List<T> points = new ArrayList<T>();

    public boolean isCovered(T c) {
        if (c == null) {
            throw new NullPointerException();
        }

        // A miss returns -(insertion point) - 1, so an even negative pos means an odd insertion
        // point. With [2, 4, 6, 8], 3 gives -2 (covered) and 5 gives -3 (not covered). Boundaries
        // count as covered.
        int pos = Collections.binarySearch(points, c);

        // If pos is greater or equal to zero, then it's covered.
        // Otherwise it's covered if the insertion point is odd, that is to
        // say, it lies between the beginning and the end of an interval.

        if (pos >= 0 || pos % 2 == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True when the values just after c are covered: c opens an interval or lies inside one. A
     * closing point gives false.
     */
    public boolean isCoveredAfter(T c) {
        if (c == null) {
            throw new NullPointerException();
        }

        int pos = Collections.binarySearch(points, c);
        return pos % 2 == 0;
    }

    /**
     * True when the values just before c are covered: c closes an interval or lies inside one. An
     * opening point gives false.
     */
    public boolean isCoveredBefore(T c) {
        if (c == null) {
            throw new NullPointerException();
        }

        int pos = Collections.binarySearch(points, c);

        if (pos < 0 && pos % 2 == 0 || pos >= 0 && pos % 2 != 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True only when the range lies wholly in a gap and touches no boundary. Argument order does
     * not matter.
     */
    public boolean isClean(T begin, T end) {
        if (begin == null || end == null) {
            throw new NullPointerException("Begin null or end null: begin = "
                    + begin + ", end = " + end);
        }

        if (begin.compareTo(end) > 0) {
            T tmp = begin;
            begin = end;
            end = tmp;
        }

        // If either end of the interval matches an existing point, it means
        // that there is a coinciding boundary.

        int beginPos = Collections.binarySearch(points, begin);

        if (beginPos >= 0 || beginPos % 2 == 0) {
            return false;
        }

        // The insertion point is a negative number which is the index at
        // which the key would be inserted into the list, minus one.

        beginPos = -beginPos - 1;

        int endPos = Collections.binarySearch(points, end);

        if (endPos >= 0 || endPos % 2 == 0) {
            return false;
        }

        endPos = -endPos - 1;

        // If the two insertion points are equal, it means that no other
        // boundary intersects the interval.

        return beginPos == endPos;
    }

    /**
     * The first point strictly greater than c, or null past the last point.
     */
    public T getNextBound(T c) {
        if (c == null) {
            throw new NullPointerException();
        }

        int pos = Collections.binarySearch(points, c);

        if (pos < 0) {
            pos = -pos - 1;
        }
        else {
            ++pos;
        }

        if (pos >= points.size()) {
            return null;
        }

        return points.get(pos);
    }

    /**
     * The last point strictly less than c, or null before the first point.
     */
    public T getPreviousBound(T c) {
        if (c == null) {
            throw new NullPointerException();
        }

        int pos = Collections.binarySearch(points, c);

        if (pos < 0) {
            pos = -pos - 1 - 1;
        }
        else {
            --pos;
        }

        if (pos < 0) {
            return null;
        }

        return points.get(pos);
    }

    /**
     * Merges with overlapping intervals: adding [3, 7] to [2, 4, 6, 8] removes 4 and 6, leaving
     * [2, 8].
     */
    public void addInterval(T begin, T end) {
        if (begin == null || end == null) {
            throw new NullPointerException("Begin null or end null: begin = "
                    + begin + ", end = " + end);
        }

        if (begin.compareTo(end) > 0) {
            T tmp = begin;
            begin = end;
            end = tmp;
        }

        int pos = Collections.binarySearch(points, begin);

        // If the beginning of the interval matches an existing point and the
        // point lies on an even position, we must skip ahead by one. If it
        // lies on an odd position, then there's nothing we need to do.
        //
        // If the point isn't identical, then it's lower than one of the
        // boundaries. If so, if it lies on an even boundary, then we must
        // explicitly add it as a boundary in its own right.

        if (pos >= 0 && pos % 2 == 0) {
            ++pos;
        }
        else if (pos < 0) {
            pos = -pos - 1;

            if (pos % 2 == 0) {
                points.add(pos++, begin);
            }
        }

        // Remove every point lying before the end of the new interval; we
        // incrementally search from the current position forward.

        int comparison = 1;

        // comparison starts nonzero so that, when no point follows, the end is added rather than a
        // point removed.
        for (; pos < points.size(); /* no increment */) {
            comparison = end.compareTo(points.get(pos));

            if (comparison <= 0) {
                break;
            }

            points.remove(pos);
        }

        // An odd number of points means the interval is still open: either
        // it meets the next interval exactly, in which case the two merge, or
        // the end point must be added to delimit it.

        if (points.size() % 2 == 1) {
            if (comparison == 0) {
                points.remove(pos);
            }
            else {
                points.add(pos, end);
            }
        }
    }

    /**
     * Prints [2.0, 4.0, 6.0, 8.0], false, false, false, false, null, 8.0.
     */
    public static void main(String[] args) {
        IntervalList<Double> l = new IntervalList<Double>();
        l.addInterval(2.0, 4.0);
        l.addInterval(6.0, 8.0);
        System.out.println(l.points);

        boolean covered = l.isCovered(150.0);
        System.out.println(covered);
        boolean coveredb = l.isCoveredBefore(9.0);
        System.out.println(coveredb);
        boolean covereda = l.isCoveredAfter(89.0);
        System.out.println(covereda);
        boolean clean = l.isClean(9.0, 8.0);
        System.out.println(clean);
        Double cn = l.getNextBound(9.0);
        System.out.println(cn);
        Double cp = l.getPreviousBound(100.0);
        System.out.println(cp);
    }
}
