/*
 * Pins Triggers.isValueInBetween to a half-open range, with from included and to excluded, and
 * with negative bounds allowed.
 */
package com.brightcove.ssai.tracking.timed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TriggersTest {

    @Test
    public void isValueInBetween_includesFrom_excludesTo() {
        // For 0..20, the values 0 and 19 are inside, and 20 and -1 are outside.
        assertTrue(Triggers.isValueInBetween(0, 0, 20));
        assertTrue(Triggers.isValueInBetween(19, 0, 20));
        assertFalse(Triggers.isValueInBetween(20, 0, 20));
        assertFalse(Triggers.isValueInBetween(-1, 0, 20));
        // positions relative to an ad start before it are negative
        assertTrue(Triggers.isValueInBetween(0, -10, 10));
    }
}
