package com.bn.nook.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An editorial review's line ends, whatever kind, each give one break. */
public class FormatUtilsCleanTextTest {

    @Test
    public void everyKindOfLineEndBecomesOneNewline() {
        assertEquals("one\ntwo\nthree\nfour", FormatUtils.cleanText("one\r\ntwo\rthree\u2028four"));
    }
}
