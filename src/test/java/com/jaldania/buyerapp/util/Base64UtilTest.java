/*
 * Round-trips mixed Chinese and ASCII text through Base64Util, checks that long output has no line
 * breaks, and pins what decode gives for text that is not Base64 and for empty input.
 */
package com.jaldania.buyerapp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.HostRunner;

@RunWith(HostRunner.class)
public class Base64UtilTest {

    @Test
    public void encodesWithoutLineBreaksAndDecodesBack() {
        String text = "账户 account 0123456789 account 0123456789 account 0123456789";
        String encoded = Base64Util.encode(text);
        assertEquals(-1, encoded.indexOf('\n'));
        assertEquals(text, Base64Util.decode(encoded));
        assertEquals("", Base64Util.encode(""));
    }

    @Test
    public void decodeKeepsNonBase64TextAndFlagsEmptyInput() {
        assertEquals("not base64!", Base64Util.decode("not base64!"));
        // Empty input decodes to the error text, although an empty text encodes to "".
        assertEquals("解密错误", Base64Util.decode(""));
    }
}
