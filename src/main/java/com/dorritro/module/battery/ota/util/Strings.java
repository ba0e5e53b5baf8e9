/*
 * Converts between strings and byte arrays in the platform default charset and tests for blank
 * strings. Arrays.bytesToHexString uses isEmpty to skip blank delimiters.
 */
package com.dorritro.module.battery.ota.util;

import java.nio.charset.Charset;

public final class Strings
{
    private Strings()
    {
    }

    /**
     * When len is 0 or less, the full encoding is returned; otherwise the result is exactly len
     * bytes, cut short or zero-padded, so "abc" with len 5 gives {a, b, c, 0, 0}.
     */
    public static byte[] stringToBytes(String content, int len)
    {
        if (len <= 0)
        {
            return content.getBytes(Charset.defaultCharset());
        }

        byte[] ret = new byte[len];
        byte[] source = content.getBytes(Charset.defaultCharset());
        if (source.length <= len)
        {
            System.arraycopy(source, 0, ret, 0, source.length);
        }
        else
        {
            System.arraycopy(source, 0, ret, 0, len);
        }

        return ret;
    }

    public static byte[] stringToBytes(String content)
    {
        return stringToBytes(content, 0);
    }

    public static String bytesToString(byte[] bytes)
    {
        if (bytes != null && bytes.length > 0)
        {
            String value = new String(bytes, Charset.defaultCharset());
            // trim strips leading and trailing characters at or below space, including the zero
            // padding from stringToBytes, so that padded array reads back as "abc"; null or empty
            // input gives null.
            return value.trim();
        }
        return null;
    }

    public static boolean isEmpty(String content)
    {
        // A string of only whitespace counts as empty.
        return content == null || content.trim().isEmpty();
    }
}
