package org.obtenex.digest.format;

import java.text.Format;

/**
 * Pairs a format with its samples, which are formatted once, in the constructor.
 */
public class FormatInfo {

    private Format format;
    private String[] strings;

    /**
     * @param format
     *            format object to hold
     * @param objects
     *            sample objects
     */
    public FormatInfo(Format format, Object[] objects) {
        this.format = format;
        // A sample the format cannot handle fails construction. An empty array yields no strings.
        strings = new String[objects.length];
        for (int i = 0; i < strings.length; ++i) {
            strings[i] = format.format(objects[i]);
        }
    }

    /**
     * @return format object
     */
    public Format getFormat() {
        return format;
    }

    /**
     * @return sample objects formatted with the format
     */
    public String[] getLongestStrings() {
        // Returns the internal array, not a copy.
        return strings;
    }
}
