/*
 * Converts bytes to and from Base64 text using the standard 64-character alphabet. encode packs
 * three input bytes into 24 bits and emits four characters; a trailing one or two bytes give two
 * or three characters, and no '=' is appended. decode(String, ByteArrayOutputStream) pads the text
 * to a multiple of four and reads four characters at a time, mapping each through decode(char,
 * int). needBase64 checks whether a string contains characters outside letters, digits and '-'.
 */
package com.ixderex.mp3.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64
{
    /**
     * Only index 0 exists, so 0 is the only valid xlatTableIndex for decode(char, int).
     */
    static String[] alphabets = {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    };

    public static String encode(byte[] data)
    {
        return encode(data, 0, data.length, null).toString();
    }


    public static StringBuffer encode(byte[] data, int offset, int count, StringBuffer buffer)
    {
        // The count bytes starting at offset are encoded and appended to buffer, which is created
        // when null; encode(byte[]) passes the whole array.
        char[] encoder = alphabets[0].toCharArray();

        if (buffer == null)
        {
            int len = data.length * 3 / 2; // upper bound
            buffer = new StringBuffer(len);
        }

        int i = 0;
        int triple;
        // Handles whole three-byte groups only; i stops at the first byte of a remaining tail of
        // zero, one or two bytes.
        for (i = offset; i <= offset + count - 3; i += 3)
        {
            // The & 0xff stops negative bytes from sign-extending into the higher bits; each 6-bit
            // slice of the 24-bit value then indexes the alphabet.
            triple = ( (data[i] & 0xff) << 16) | ( (data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            buffer.append(encoder[ (triple >> 18) & 63]);
            buffer.append(encoder[ (triple >> 12) & 63]);
            buffer.append(encoder[ (triple >> 6) & 63]);
            buffer.append(encoder[triple & 63]);
        }

        // Two leftover bytes (16 bits) need three characters and one leftover byte needs two; for
        // example, 5 input bytes give 4 + 3 = 7 characters.
        if (i == offset + count - 2)
        {
            triple = ( (data[i] & 0xff) << 16) | ( (data[i + 1] & 0xff) << 8);
            buffer.append(encoder[ (triple >> 18) & 63]);
            buffer.append(encoder[ (triple >> 12) & 63]);
            buffer.append(encoder[ (triple >> 6) & 63]);
        }
        else if (i == offset + count - 1)
        {
            triple = ( (data[i]) & 0xff) << 16;
            buffer.append(encoder[ (triple >> 18) & 63]);
            buffer.append(encoder[ (triple >> 12) & 63]);
        }

        return buffer;
    }

    //  Maps a Base64 character to its 6-bit value ('=' maps to 0)
    public static int decode(char ch, int xlatTableIndex)
    {
        char[] decoder = alphabets[xlatTableIndex].toCharArray();
        if ( ( (int) (ch)) == ( (int) ('=')))
        {
            return 0;
        }
        // Linear search over the 64 characters; anything not found, including whitespace inside a
        // group, throws RuntimeException.
        for (int i = 0; i < 64; i++)
        {
            if (decoder[i] == ch)
            {
                return i;
            }
        }
        throw new RuntimeException("unexpected code: " + ch);
    }

    //  Decodes a Base64 string into bytes; returns null for null
    //  input or when decoding fails.
    public static byte[] decode(String ch)
    {
        byte[] data = null;
        ByteArrayOutputStream op = new ByteArrayOutputStream();
        if (ch != null)
        {
            try
            {
                decode(ch, op);
                data = op.toByteArray();
                op.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    op.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

//  Decodes the Base64 string and puts the resulting
//  binary stream onto the provided OutputStream.
    public static void decode(String ch, ByteArrayOutputStream op)
    {
        // length holds the unpadded length, so the loop ends before reading the added '='
        // characters; for example, "TWE" becomes "TWE=" and yields two bytes.
        int length = ch.length();
        int i = ch.length() % 4;
        if (i > 0)
        {
            i = 4 - i;
        }
        for (; i > 0; i--)
        {
            ch += '=';
        }
        i = 0;
        while (true)
        {
            // Whitespace and control characters are skipped only at the start of a group, not
            // inside one.
            while ( (i < length) && ( (int) ch.charAt(i) <= (int) ' '))
            {
                i++;
            }
            if (i == length)
            {
                return;
            }
            int data1 = (decode(ch.charAt(i), 0) << 18) + (decode(ch.charAt(i + 1), 0) << 12)
                + (decode(ch.charAt(i + 2), 0) << 6) + decode(ch.charAt(i + 3), 0);
            op.write( (data1 >> 16) & 0xff);
            // A '=' in the third or fourth position marks the last group, which carries one or two
            // bytes instead of three.
            if (ch.charAt(i + 2) == '=')
            {
                return;
            }
            op.write( (data1 >> 8) & 0xff);
            if (ch.charAt(i + 3) == '=')
            {
                return;
            }
            op.write(data1 & 0xff);
            i += 4;
        }
    }
    
    // True when the content has a character other than letters, digits and '-'.
    public static boolean needBase64(final String content) {
        // An empty string returns false, since the loop finds nothing outside the allowed ranges.
        boolean need = true;
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) == '-') {
                continue;
            } else if (content.charAt(i) > 122 || (content.charAt(i) < 97 & content.charAt(i) > 90)
                    || (content.charAt(i) < 65 & content.charAt(i) > 57)
                    || content.charAt(i) < 48) {
                return need;
            }
        }
        need = false;
        return need;
    }
}
