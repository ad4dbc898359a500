package com.eldedor.android.utils.crypto.codec;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's payload crypto util (its algorithm is not known here): one small
 * reversible codec. The text's UTF-8 bytes are mixed with a rolling key and written as hex;
 * decrypt/decode undo it. encode/decode are the same codec under the names that the mediation
 * SDK's callers use.
 */
public final class PayloadCodec {

    private static final byte[] KEY = "payload-codec".getBytes(StandardCharsets.UTF_8);
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private PayloadCodec() {
    }

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = (bytes[i] ^ KEY[i % KEY.length] ^ i) & 0xff;
            out[2 * i] = HEX[b >> 4];
            out[2 * i + 1] = HEX[b & 0xf];
        }
        return new String(out);
    }

    /**
     * The text that encrypt gave; null when the input is not its output.
     */
    public static String decrypt(String data) {
        if (data == null || data.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(data.charAt(2 * i), 16);
            int lo = Character.digit(data.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) (((hi << 4) | lo) ^ KEY[i % KEY.length] ^ i);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String encode(String text) {
        return encrypt(text);
    }

    public static String decode(String data) {
        return decrypt(data);
    }
}
