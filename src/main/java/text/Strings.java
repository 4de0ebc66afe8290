/*
 * Holds string helpers for suffix tests with optional case folding and for prefix removal.
 */
package text;

public abstract class Strings extends StringBase {
    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        // With ignoreCase set, a suffix longer than the text gives a negative offset, which
        // regionMatches rejects by returning false.
        return ignoreCase ? text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length()) : text.endsWith(suffix);
    }

    public static String removePrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
