/*
 * String helpers: hex encoding and decoding, an MD5 digest as uppercase hex, an emptiness test
 * that also counts the text "null", and HTML wrapping with an asset font.
 */
package com.quaravex.nitro.tools;

import android.content.Context;
import android.text.TextUtils;

import com.quaravex.nitro.NitroApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static final String NULL_STRING = "null";
    private static char[] sHexChars = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte is masked to 0..255 and split into high and low nibbles: byte -1 becomes 0xff,
     * then "FF".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int x = bytes[i] & 0xff;
            chars[i * 2] = sHexChars[x >>> 4];
            chars[i * 2 + 1] = sHexChars[x & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Reads two characters per byte, so the length must be even; an odd length makes charAt(i+1)
     * throw. "FF" gives (15 << 4) + 15 = 255, stored as byte -1.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 uppercase hex characters for the 16-byte digest.
     */
    public static String getMD5Hash(String text)throws NoSuchAlgorithmException{
        if( text == null ){
            LoggerManager.error("HashUtils failed to hash the text, Text is Null");
            throw new NullPointerException("Text for MD5 hashing cant be null");
        }
        MessageDigest messageDigest;
        messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.reset();
        messageDigest.update(text.getBytes(StandardCharsets.UTF_8));
        return bytesToHex(messageDigest.digest());
    }

    public static Context getApplicationContext() {
        return NitroApplication.getInstance();
    }

    /**
     * True for null, "" and the literal "null"; whitespace-only text counts as non-empty.
     */
    public static boolean stringIsEmpty(String string) {
        return TextUtils.isEmpty(string) || NULL_STRING.equals(string);
    }

    /**
     * fontFilePath must contain ".ttf" or substring throws. The font name is the part between the
     * last '/' and ".ttf": "fonts/Roboto.ttf" gives "Roboto". The values are inserted literally,
     * '$' and '\' included. "message" is replaced last, so placeholders inside messageBody stay
     * as they are.
     */
    public static String wrapToHtml(String messageBody, String fontFilePath, String fontSize, String lineSpacing, String backgroundColor) {
        // Every occurrence of each placeholder is replaced, and the template appends px, so
        // fontSize "14" yields font-size: 14px.
        String htmlTemplate = "<style type=\"text/css\">@font-face { font-family: font_name; src: url(\"file:///android_asset/font_path\") } div { font-family: font_name; font-size: font_sizepx; line-height: line_spacingpx; } </style><body style=\"background-color: background_color\"><div>message</div></body>";
        String fontFileNameWithoutExtension = fontFilePath.substring(fontFilePath.lastIndexOf('/') + 1, fontFilePath.lastIndexOf(".ttf"));
        return htmlTemplate.replace("font_name", fontFileNameWithoutExtension).replace("font_path", fontFilePath).replace("font_size", fontSize).replace("line_spacing", lineSpacing).replace("background_color", backgroundColor).replace("message", messageBody);
    }
}
