/*
 * Encodes bytes as Base64 text with the standard alphabet and decodes such text back to bytes.
 * encode packs each three bytes into a 24-bit int and emits four characters. It pads a trailing
 * one or two bytes with "==" or "=", and inserts a space after every 60 characters. decode
 * collects the output of decodeTo in a ByteArrayOutputStream. decodeTo skips whitespace between
 * four-character groups, maps each character through decodeSextet and stops at the first padded
 * group.
 */
package com.ixbenia.miguring.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
 * BASE64 encoder/decoder
 */
public final class Base64Codec {
	
    /**
     * Indexed by sextet value 0..63; decodeSextet is its inverse.
     */
    private static final char[] base64Chars;

    static {
        base64Chars =
           "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    }

    /**
     * '=' maps to 0 so that a padded group can still be summed; decodeTo then uses the position of
     * the '=' to drop the bytes that are not real. Any character outside the alphabet and '='
     * throws RuntimeException.
     */
    private static int decodeSextet(char theCode) {
        int sextet;
        if (theCode >= 'A' && theCode <= 'Z') {
            sextet = theCode - 'A';
        } else if (theCode >= 'a' && theCode <= 'z') {
            sextet = theCode - 'a' + 26;
        } else if (theCode >= '0' && theCode <= '9') {
            sextet = theCode - '0' + 26 + 26;
        } else {
            switch (theCode) {
            case '+':
                sextet = 62;
                break;
            case '/':
                sextet = 63;
                break;
            case '=':
                sextet = 0;
                break;
            default:
                throw new RuntimeException("unexpected code: " + theCode);
            }
        }
        return sextet;
    }

    public static String encode(byte[] octetString) {
        int bits24;
        int bits6;

        int i = 0;
        // This is only an initial capacity; the buffer grows as needed.
        StringBuffer b64 = new StringBuffer(octetString.length * 3/2);

        int count = 0;
        // Only complete three-byte groups are handled here. Afterwards i is the first unprocessed
        // index, so length - i is 0, 1 or 2.
        for (i = 0; i <= octetString.length-3; i += 3) {
            bits24 = (octetString[i] & 0xFF) << 16;
            bits24 |= (octetString[i+1] & 0xFF) << 8;
            bits24 |= (octetString[i+2] & 0xFF) << 0;

            bits6 = (bits24 & 0x00FC0000) >> 18;
            b64.append(base64Chars[bits6]);
            bits6 = (bits24 & 0x0003F000) >> 12;
            b64.append(base64Chars[bits6]);
            bits6 = (bits24 & 0x00000FC0) >> 6;
            b64.append(base64Chars[bits6]);
            bits6 = (bits24 & 0x0000003F);
            b64.append(base64Chars[bits6]);
            // a space after every 15 groups (60 characters)
            if (count++ >= 14){
            	count = 0;
            	b64.append(" ");
            }
        }

        // Two leftover bytes give 16 bits, which fill three sextets, followed by one "=".
        if (octetString.length - i == 2) {
            bits24 = (octetString[i] & 0xFF) << 16;
            bits24 |= (octetString[i+1] & 0xFF) << 8;
            bits6 = (bits24 & 0x00FC0000) >> 18;
            b64.append(base64Chars[bits6]);
            bits6 = (bits24 & 0x0003F000) >> 12;
            b64.append(base64Chars[bits6]);
            bits6 = (bits24 & 0x00000FC0) >> 6;
            b64.append(base64Chars[bits6]);
            b64.append("=");
        } else if (octetString.length - i == 1) {
            bits24 = (octetString[i] & 0xFF) << 16;
            bits6 = (bits24 & 0x00FC0000) >> 18;
            b64.append(base64Chars[bits6]);
            bits6 = (bits24 & 0x0003F000) >> 12;
            b64.append(base64Chars[bits6]);
            b64.append("==");
        }
        
        return b64.toString();
    }

    private static void decodeTo(String base64, OutputStream out) throws IOException {
        int sindex = 0;
        int eindex = base64.length();

        while (true) {
            while (sindex < eindex && base64.charAt(sindex) <= ' ') sindex++;
            if (sindex == eindex) break;
            // For "TQ==" this is (19 << 18) + (16 << 12), whose top byte is 0x4D.
            int sixtets = (decodeSextet(base64.charAt(sindex  )) << 18) +
                          (decodeSextet(base64.charAt(sindex+1)) << 12) +
                          (decodeSextet(base64.charAt(sindex+2)) <<  6) +
                          (decodeSextet(base64.charAt(sindex+3)));

            int b0 = (sixtets >> 16) & 0xFF;
            out.write(b0);
            // '=' in the third position means the group carried one byte, and '=' in the fourth
            // means two. The loop ends at the first padded group, so any text after it is ignored.
            if (base64.charAt(sindex+2) == '=') break;

            int b1 = (sixtets >> 8) & 0xFF;
            out.write(b1);
            if (base64.charAt(sindex+3) == '=') break;

            int b2 = sixtets & 0xFF;
            out.write(b2);
            sindex += 4;
        }
    }

    public static byte[] decode(String base64) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeTo(base64, out);
        } catch (IOException e) {
            // decodeTo writes only into a ByteArrayOutputStream, so this catch exists for the
            // checked signature. The RuntimeException from decodeSextet passes through uncaught.
            throw new RuntimeException();  // it can't happen
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch(IOException e) {
            // nothing to do, it's a ByteArrayOutputStream
            System.err.println("Error while decoding BASE64: " + e.toString());
        }
        return result;
    }

}
