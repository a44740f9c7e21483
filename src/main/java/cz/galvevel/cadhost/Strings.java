/*
 * Checks every char with Character.isWhitespace: "" and " \t" give true, " a" gives false, and a
 * null argument throws NullPointerException.
 */
package cz.galvevel.cadhost;

/**
 * isBlank is true for an empty string or one of white space alone.
 */
public final class Strings {
    private Strings() {
    }

    public static boolean isBlank(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }
}
