package com.quanelix.pdf;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class PDF_Filter {

    /**
     * The error messages go to stderr only while this is true.
     */
    private static boolean debugEnabled = false;


    /**
     * Performs an AES block cipher *decryption* operation on the passed in
     * PDF operator/image data.
     *
     * @param cipherText cipher text that is to be decrypted
     * @param inputOffset offset in the cipherText buffer of the first cipher text byte
     * @param inputLength length of cipher text
     * @param plainText plaintext byte array for the decrypted output.
     * @param outputOffset offset in plainText where the output buffer starts.
     * @param outputLength length of the buffer where the output is to live.
     * @param key block cipher key
     * @param keyOffset offset in the key that the real key starts at.
     * @param initVec initialization vector for the block cipher algorithm
     * @param mode block cipher algorithm
     * @return negative number to indicate an error or the number of bytes decoded
     */
    static int decrypt(byte[] cipherText, int inputOffset, int inputLength,
                            byte[] plainText, int outputOffset, int outputLength,
                            byte[] key, int keyOffset,
                            byte[] initVec, int mode)
    {
        // sanity check the data we're given
        if ((null == cipherText) || (0 == cipherText.length) || (null == key) || (0 == key.length))
        {
            if (debugEnabled)
            {
                System.err.println("ERROR [pdfAesDecrypt]: empty data and/or key variable passed in.");
            }
            return -4;
        }

        if ((null == initVec) || (16 != initVec.length))
        {
            if (debugEnabled)
            {
                System.err.println("ERROR [pdfAesDecrypt]: initialisation vector *MUST* be 16-bytes for AES-128/256.");
            }
            return -4;
        }

        // The check and the return value treat inputLength as an end position: offset 16 with
        // inputLength 48 passes and reports 32 bytes.
        if (inputLength <= inputOffset)
        {
            if (debugEnabled)
            {
                System.err.println("ERROR [pdfAesDecrypt]: (probably) a bad offset location for the cipher text");
            }
            return -38;
        }

        if (outputLength <= outputOffset)
        {
            if (debugEnabled)
            {
                System.err.println("ERROR [pdfAesDecrypt]: (probably) a bad offset location for the plaintext");
            }
            return -38;
        }

        // Uses the whole key array length and ignores keyOffset, so the array itself must be 16,
        // 24 or 32 bytes.
        Integer keyLen = key.length * 8;
        if ((128 != keyLen.intValue()) && (192 != keyLen.intValue()) && (256 != keyLen.intValue()))
        {
            if (debugEnabled)
            {
                System.err.println("ERROR [pdfAesDecrypt]: AES requires the key's bit length to be 128, 192, or 256.  Current key is " + keyLen + "bits.");
            }
            return -4;
        }

        // Any mode other than 0 or 1 is rejected before the cipher is called.
        if ((0 != mode) && (1 != mode))
        {
            if (debugEnabled)
            {
                System.err.println("ERROR [pdfAesDecrypt]: unknown and/or unsupported block cipher mode [" + mode + "]");
            }
            return -38;
        }

        // All argument checks run first, so a null key, array or IV never reaches the cipher.
        // mode 1 is CBC with initVec, mode 0 is ECB; padding is left in the output for the caller
        int retVal;
        try
        {
            Cipher cipher = Cipher.getInstance(mode == 1 ? "AES/CBC/NoPadding" : "AES/ECB/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            if (mode == 1)
                cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(initVec));
            else
                cipher.init(Cipher.DECRYPT_MODE, spec);
            int n = (inputLength - inputOffset) & ~15;
            retVal = cipher.doFinal(cipherText, inputOffset, Math.min(n, (outputLength - outputOffset) & ~15), plainText, outputOffset);
        }
        catch (java.security.GeneralSecurityException e)
        {
            retVal = -38;
        }

        // check to see if there was an error or negative number was returned
        if (0 > retVal)
        {
            return retVal;
        }

        // On success, the cipher's own return value is the number of bytes decoded.
        return retVal;
    }

}
