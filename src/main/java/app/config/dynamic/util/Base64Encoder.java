/*
 * Holds option values only; no encoding happens here. The two 64-character alphabets differ only
 * in their last two characters: + and / versus - and _.
 */
package app.config.dynamic.util;

/** The settings of a Base64 encoding: alphabet, line breaks and padding. */
public final class Base64Encoder {
    public static final char[] STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    public static final char[] URL_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
    /** URL-safe, one line, padded. */
    public static final Base64Encoder URL_ENCODER = new Base64Encoder(true, null, -1, true);

    public final boolean urlSafe;
    public final byte[] lineSeparator;
    public final int lineMax;
    public final boolean doPadding;

    public Base64Encoder(boolean urlSafe, byte[] lineSeparator, int lineMax, boolean doPadding) {
        this.urlSafe = urlSafe;
        this.lineSeparator = lineSeparator;
        this.lineMax = lineMax;
        this.doPadding = doPadding;
    }
}
