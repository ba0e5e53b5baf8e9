/*
 * Static byte-array helpers that copy an array in reverse, reverse a range in place, compare
 * contents, and convert bytes to and from decimal lists, hex text, charset-decoded text and
 * little-endian ints. The methods keep no state and do not depend on each other, except that
 * bytesToHexString calls Strings.isEmpty to decide whether to insert its delimiter.
 */
package com.dorritro.module.battery.ota.util;

import java.io.UnsupportedEncodingException;
import java.util.Formatter;

public final class Arrays
{
    private Arrays()
    {
    }

    /**
     * Returns a new array and leaves the input untouched; a null input gives null.
     */
    public static byte[] reverse(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }

        byte[] ret = new byte[bytes.length];

        int i = 0;
        // j walks back from the end while i walks forward, so {1, 2, 3} becomes {3, 2, 1}.
        for (int j = ret.length - 1; j >= 0; j--)
        {
            ret[j] = bytes[i];
            i++;
        }

        return ret;
    }

    /**
     * Swaps in place between the inclusive indices i and j and returns the same array; for
     * example, i=0 and j=2 on {1, 2, 3} gives {3, 2, 1}, and when i >= j nothing changes.
     */
    public static byte[] reverse(byte[] bytes, int i, int j)
    {
        byte temp;
        while (i < j)
        {
            temp = bytes[j];
            bytes[j] = bytes[i];
            bytes[i] = temp;
            i++;
            j--;
        }

        return bytes;
    }

    public static boolean equals(byte[] first, byte[] second)
    {
        // The same reference, including both null, counts as equal.
        if (first == second)
        {
            return true;
        }
        if (first == null || second == null)
        {
            return false;
        }
        if (first.length != second.length)
        {
            return false;
        }

        for (int i = 0; i < first.length; i++)
        {
            if (first[i] != second[i])
                return false;
        }
        return true;
    }

    public static String bytesToString(byte[] array)
    {
        if (array == null)
        {
            return "null";
        }

        if (array.length == 0)
        {
            return "[]";
        }

        StringBuilder sb = new StringBuilder(array.length * 6);
        sb.append('[');
        // Bytes are printed as signed decimals, so {1, (byte) 0xFF} prints as "[1, -1]".
        sb.append(array[0]);
        for (int i = 1; i < array.length; i++)
        {
            sb.append(", ").append(array[i]);
        }

        sb.append(']');
        return sb.toString();
    }

    public static String bytesToString(byte[] bytes, String charset) throws UnsupportedEncodingException
    {
        return new String(bytes, charset);
    }

    public static String bytesToHexString(byte[] bytes, String delimiter)
    {
        // Null and empty input both give an empty string.
        if (bytes == null || bytes.length == 0)
        {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        Formatter f = new Formatter(builder);
        // %02X prints a Byte as two unsigned uppercase digits, so (byte) 0xFF gives "FF".
        f.format("%02X", bytes[0]);
        for (int i = 1; i < bytes.length; i++)
        {
            // A delimiter that is null or only whitespace is skipped, so {0x0A, 0xFF} gives
            // "0A:FF" with ":" and "0AFF" with null.
            if (!Strings.isEmpty(delimiter))
            {
                builder.append(delimiter);
            }

            f.format("%02X", bytes[i]);
        }

        f.flush();
        f.close();
        return builder.toString();
    }

    public static byte[] hexToBytes(String hex)
    {
        // A single digit is padded, so "A" gives {10}; for longer odd lengths the last digit is
        // dropped because the length is halved, so "ABC" gives {0xAB}; non-hex characters make
        // parseInt throw NumberFormatException.
        if (hex.length() == 1)
            hex = "0" + hex;

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16));
        }

        return bytes;
    }

    public static int bytesToInt(byte[] b, int start)
    {
        // The array must be exactly 4 bytes long or the result is 0; b[start] is the lowest byte
        // and the masks strip sign extension, so {0x01, 0x02, 0, 0} with start 0 gives 0x0201 =
        // 513.
        if (b.length != 4) return 0;
        return (b[0 + start] & 0x000000FF)
                | ((b[1 + start] << 8) & 0x0000FF00)
                | ((b[2 + start] << 16) & 0x00FF0000)
                | ((b[3 + start] << 24) & 0xFF000000);
    }
}
