package com.bn.nook.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReaderHelperTest {

    @Test
    public void aSmallBoxGrowsToTheTapSizeForTheDpiAndSnapsToTheSides() {
        // At 72 dpi a tap area is 169 wide: a 20-wide box at 500 reaches from 425.5 to 594.5.
        assertTrue(ReaderHelper.isPointInTapArea(430, 590, 500, 500, 520, 520, 72, 1000, 1000, false));
        assertFalse(ReaderHelper.isPointInTapArea(420, 510, 500, 500, 520, 520, 72, 1000, 1000, false));
        // Without a dpi the area is 50 wide at least: 485 to 535.
        assertTrue(ReaderHelper.isPointInTapArea(490, 510, 500, 500, 520, 520, 0, 1000, 1000, false));
        assertFalse(ReaderHelper.isPointInTapArea(480, 510, 500, 500, 520, 520, 0, 1000, 1000, false));
        // A left edge within 60 of the side reaches the side; the right edge likewise.
        assertTrue(ReaderHelper.isPointInTapArea(5, 510, 70, 500, 90, 520, 0, 1000, 1000, false));
        assertTrue(ReaderHelper.isPointInTapArea(999, 510, 910, 500, 930, 520, 0, 1000, 1000, false));
        assertFalse(ReaderHelper.isPointInTapArea(1000, 510, 910, 500, 930, 520, 0, 1000, 1000, false));
    }

    @Test
    public void aChapterLinkIsFoundUnderTheOebpsFolder() {
        assertEquals("OEBPS/ch1.xhtml", ReaderHelper.toOebpsPath("Text/ch1.xhtml"));
        assertNull(ReaderHelper.toOebpsPath("OEBPS/ch1.xhtml"));
        assertNull(ReaderHelper.toOebpsPath("ch1.xhtml"));
        assertNull(ReaderHelper.toOebpsPath(null));
    }
}
