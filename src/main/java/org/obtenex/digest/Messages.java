/*
 * Turns compound message keys into display text from the messages resource bundle. A compound key
 * is a bundle key followed by "|"-separated parameters. The looked-up text has its "{1}", "{2}"
 * placeholders replaced by those parameters, and any "{key}" still left in the text is resolved as
 * a key in turn. A missing key comes back wrapped in angle brackets.
 */
package org.obtenex.digest;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

/**
 * Resolver for string references.
 */
public class Messages {

    public static final String FIELD_SEPARATOR = ".";
    public static final String PARAM_SEPARATOR = "|";
    public static final String SUBKEY_START = "{";
    public static final String SUBKEY_END = "}";
    public static final String PARAM_START = "{";
    public static final String PARAM_END = "}";

    private static final String BUNDLE_NAME = "org.obtenex.digest.messages";

    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    private static String resolve(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields "<key>" in the returned text instead of throwing.
            return '<' + key + '>';
        }
    }

    private static String resolveValue(String value) {
        // Everything after the first "{" is treated as a nested key. resolveKey returns the nested
        // value followed by the text after its "}", with later nested keys already resolved. For
        // example, "Rise of {A} today" becomes "Rise of " plus the text for A plus " today".
        int start = value.indexOf(SUBKEY_START);
        if (start == -1) {
            return value;
        } else {
            String nestedKey = value.substring(start + SUBKEY_START.length());
            String nestedValue = resolveKey(nestedKey);
            return value.substring(0, start) + nestedValue;
        }
    }

    private static String resolveKey(String key) {

        // XXX: this will blow up for infinitely nested cases.
        String keyValue = resolveValue(key);

        int end = keyValue.indexOf(SUBKEY_END);
        String exactKey = (end == -1 ? keyValue : keyValue.substring(0, end));

        // Parameters are substituted before the nested pass, so a parameter written as "{key}" is
        // resolved as well.
        String value = applyParams(exactKey);
        String result = resolveValue(value);

        if (end == -1) {
            return result;
        } else {
            return result + keyValue.substring(end + SUBKEY_END.length());
        }
    }

    private static String applyParams(String compound) {
        // The separator is escaped because split takes a regular expression, in which a bare "|"
        // means alternation.
        String[] parts = compound.split("\\" + PARAM_SEPARATOR);
        String value = resolve(parts[0]);
        if (parts.length > 1) {
            // shift.
            String[] newParts = new String[parts.length - 1];
            System.arraycopy(parts, 1, newParts, 0, parts.length - 1);
            return applyParams(value, newParts);
        } else {
            return value;
        }
    }

    private static String applyParams(String value, String... params) {
        // replace placeholders from the last parameter to the first
        for (int i = params.length - 1; i >= 0; i--) {
            // Builds the regex "\{n\}" for the 1-based position n; quoteReplacement makes any "$"
            // or "\" in a parameter literal.
            String paramKey = new StringBuilder()
                    .append("\\").append(PARAM_START).append(i + 1).append("\\").append(PARAM_END)
                    .toString();
            String param = Matcher.quoteReplacement(params[i]);
            value = value.replaceAll(paramKey, param);
        }
        return value;
    }

    public static String getString(String key) {
        return resolveKey(key);
    }

    public static String appendKey(String compoundKey, String suffix) {
        // The suffix goes before the first "|", so it extends the bundle key rather than the last
        // parameter: "A.B|x" with ".C" becomes "A.B.C|x".
        int keyEnd = compoundKey.indexOf(PARAM_SEPARATOR);
        if (keyEnd == -1) {
            return compoundKey + suffix;
        } else {
            return compoundKey.substring(0, keyEnd)
                    + suffix
                    + compoundKey.substring(keyEnd);
        }
    }

    public static String appendKeyField(String compoundKey, String newField) {
        return appendKey(compoundKey, FIELD_SEPARATOR + newField);
    }

    public static String appendParameter(String compoundKey, String newParam) {
        return compoundKey + PARAM_SEPARATOR + newParam;
    }

    public static void main(String[] args) {
        String key = "BodyNames.Neptune";
        String result = getString(key);
        System.out.println(result);
    }
}
