/*
 * Small string helpers: a trimmed, case-insensitive equality test that DatabaseManager uses to
 * dispatch on type names, removal of a character everywhere or only at its last occurrence, and a
 * whole-string regular-expression match.
 */
package com.framework.utilityframe.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class utility {
    public static boolean stringCompareIgnoreCase(String left, String right) {
        boolean result = false;
        // A null on either side gives false. Both sides are lowercased and trimmed first, so " Int
        // " equals "int".
        if (left != null && right != null) {
            char[] leftChars = left.toLowerCase().trim().toCharArray();
            char[] rightChars = right.toLowerCase().trim().toCharArray();

            if (leftChars.length == rightChars.length) {
                for (int pos = 0; pos < leftChars.length; ++pos) {
                    if (leftChars[pos] != rightChars[pos]) {
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public String stringRemoveChar(String data, char removeChar) {
        char[] characters = data.toCharArray();
        String new_data = "";
        for (char c : characters) {
            // Drops every occurrence, so "a.b.c" with '.' gives "abc".
            if (c != removeChar)
                new_data += c;
        }
        return new_data;
    }

    /**
     * Only the last occurrence is dropped: "a.b.c" with '.' gives "a.bc". With no occurrence,
     * location stays -1 and the text is copied unchanged.
     */
    public String stringRemoveLastSpecificChar(String data, char removeChar) {
        char[] characters = data.toCharArray();
        int location = -1;
        for (int x = 0; x < characters.length; ++x) {
            if (characters[x] == removeChar)
                location = x;
        }

        String new_data = "";
        for (int y = 0; y < characters.length; ++y) {
            if (y != location)
                new_data += characters[y];
        }
        return new_data;
    }

    public static boolean MatchCase(String lexeme, String regEx) {
        // An invalid pattern or a null argument throws a RuntimeException, which yields false.
        try {
            Pattern MY_PATTERN = Pattern.compile(regEx);
            Matcher m = MY_PATTERN.matcher(lexeme);

            // matches requires the whole lexeme to fit, so "ab" against "a" is false.
            return m.matches();
        } catch (RuntimeException e) {
            return false;
        }
    }

}
