/*
 * Plain JUnit tests, with no Robolectric runner, for utility's string comparing, regex matching
 * and character removal.
 */
package com.framework.utilityframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.framework.utilityframe.utility.utility;

import org.junit.Test;

public class UtilityTest {

    @Test
    public void compareIgnoresCaseAndSpacesAndRejectsNull() {
        // " INT " matches "int" after trimming and ignoring case; a null first argument gives
        // false rather than an exception.
        assertTrue(utility.stringCompareIgnoreCase(" INT ", "int"));
        assertFalse(utility.stringCompareIgnoreCase("int", "long"));
        assertFalse(utility.stringCompareIgnoreCase(null, "int"));
    }

    @Test
    public void matchCaseNeedsAWholeMatchAndToleratesBadPatterns() {
        assertTrue(utility.MatchCase("L123-4-5", "[A-Z]\\d+-\\d+-\\d+"));
        // "b" occurs inside "abc" yet fails, so the pattern must match the whole string; the
        // invalid pattern "(" gives false rather than throwing.
        assertFalse(utility.MatchCase("abc", "b"));
        assertFalse(utility.MatchCase("abc", "("));
    }

    @Test
    public void removesEveryOrOnlyTheLastCharacter() {
        assertEquals("abc", new utility().stringRemoveChar("a,b,c", ','));
        // Only the last comma goes: "a,b,c" becomes "a,bc", and a string without the character
        // comes back unchanged.
        assertEquals("a,bc", new utility().stringRemoveLastSpecificChar("a,b,c", ','));
        assertEquals("abc", new utility().stringRemoveLastSpecificChar("abc", ','));
    }
}
