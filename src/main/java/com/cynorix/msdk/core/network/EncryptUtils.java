/*
 * Packs a string for sending: it is compressed with zlib, encrypted with XXTEA under a password,
 * and framed with a one-byte marker and a four-byte big-endian length. encrypt is the only method
 * that chains these steps, and compressWithZLib and encryptWithXXTEA can also be called alone.
 */
package com.cynorix.msdk.core.network;

import com.cynorix.msdk.core.util.XXTEA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class EncryptUtils {
    private static final String TAG = "EncryptUtils";

    /**
     * Compress with ZLib in Java.
     *
     * @param dataResource The data need to compress, it cannot be null.
     * @return The compressed data.
     */
    public static byte[] compressWithZLib(byte[] dataResource) {
        // nowrap set to false selects the zlib format, with its header and checksum, instead of
        // raw deflate.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
        deflater.reset();
        deflater.setInput(dataResource);
        deflater.finish();
        // The output is sized to the input as a first guess and grows as needed; each deflate pass
        // fills at most 1024 bytes, and the loop ends once all input given before finish has been
        // written out.
        ByteArrayOutputStream streamOutput = new ByteArrayOutputStream(dataResource.length);
        try {
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                streamOutput.write(buffer, 0, count);
            }
            // If compression throws, dataResource keeps its input value, so the caller gets the
            // uncompressed bytes back.
            dataResource = streamOutput.toByteArray();
        } catch (Exception e) {
            System.out.print("compress error");
            e.printStackTrace();
        } finally {
            try {
                streamOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        deflater.end();
        return dataResource;
    }

    /**
     * Encrypt data with XXTEA.
     * Magic number : 0x11
     * TEA LENGTH: 4 byte, ordered as big endian
     * TEA DATA: Compressed with ZLib data. It's encrypted with XXTEA.
     *
     * @param rawData  The data need to encrypt, it cannot be null.
     * @param password The password to encrypt data, it cannot be null.
     * @return The encrypted data.
     */
    public static byte[] encrypt(String rawData, String password) {
        // getBytes uses the platform default charset.
        byte[] compressData = compressWithZLib(rawData.getBytes());
        byte[] xxteaData = encryptWithXXTEA(compressData, password);
        int len = xxteaData.length;
        // The length counts only the encrypted bytes, most significant byte first; e.g. 300
        // becomes 00 00 01 2C.
        byte[] lenByte = new byte[]{(byte) ((len >> 24) & 0xff), (byte) ((len >> 16) & 0xff), (byte) ((len >> 8) & 0xff), (byte) (len & 0xff)};
        byte[] resultData;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(0x11);
            byteArrayOutputStream.write(lenByte);
            byteArrayOutputStream.write(xxteaData);
            resultData = byteArrayOutputStream.toByteArray();
        } catch (Exception exception) {
            // On failure the caller gets an empty array instead of an exception.
            resultData = new byte[0];
            exception.printStackTrace();
        }
        return resultData;
    }

    /**
     * XXTEA encrypt.
     *
     * @param rawData  The data need to encrypt, it cannot be null.
     * @param password The password to encrypt data, it cannot be null.
     * @return The encrypted data.
     */
    public static byte[] encryptWithXXTEA(byte[] rawData, String password) {
        return XXTEA.encrypt(rawData, password);
    }
}
