/*
 * Only encryption is present. The data bytes become little-endian words with the byte length
 * appended, the key becomes four words, the rounds change the data words in place and the words
 * are unpacked again, so the output length is always a multiple of four.
 */
package com.cynorix.msdk.core.util;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (corrected block TEA), the body cipher of the SDK protocol. The key is the UTF-8 bytes of
 * the text, cut or zero-padded to 16 bytes; words are little-endian, and the data length is stored
 * as a last word so the receiver can strip the padding.
 */
public class XXTEA {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] data, String key) {
        // Null or empty input is returned unchanged, without encryption.
        if (data == null || data.length == 0) {
            return data;
        }
        byte[] k = new byte[16];
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(keyBytes, 0, k, 0, Math.min(16, keyBytes.length));
        return toBytes(encrypt(toInts(data, true), toInts(k, false)));
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        // The round count falls as the word count grows: 5 bytes make 2 data words plus the length
        // word, so n+1 is 3 and q is 6 + 17 = 23.
        int z = v[n], y, sum = 0, e, p, q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            // e and the low bits of p together pick which of the four key words mx mixes in.
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            // After the loop p equals n, and the last word takes v[0] as its neighbour, which
            // closes the ring.
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static int[] toInts(byte[] data, boolean includeLength) {
        // This rounds the byte count up to whole words: 5 bytes gives 2.
        int n = (data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            // Byte i is placed in word i/4 at bit 8*(i%4), so byte 0 is the lowest byte of word 0.
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toBytes(int[] data) {
        // The length word is written out too: 5 input bytes come back as 12 bytes.
        byte[] result = new byte[data.length << 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
