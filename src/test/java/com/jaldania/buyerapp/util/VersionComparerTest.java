/*
 * Pins the ordering compareVersions gives: segments compare by length first, then by text, and
 * with all shared segments equal the longer version wins.
 */
package com.jaldania.buyerapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionComparerTest {

    @Test
    public void comparesSegmentsByLengthThenTextThenCount() {
        assertEquals(0, VersionComparer.compareVersions("2.1.3", "2.1.3"));
        assertTrue(VersionComparer.compareVersions("1.10", "1.9") > 0);
        assertTrue(VersionComparer.compareVersions("1.2.4", "1.2.10") < 0);
        assertTrue(VersionComparer.compareVersions("1.3", "1.2") > 0);
        // Equal leading segments leave the segment count to decide, so 1.0.0 ranks above 1.0.
        assertTrue(VersionComparer.compareVersions("1.0.0", "1.0") > 0);
    }
}
