/*
 * Compares the SHA-256 of a byte array with an expected lowercase hex digest, which is given
 * either as text or computed from reference bytes, and throws IntegrityException on a mismatch.
 */
package com.quanelix.rastermaster.heic;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;

public class IntegrityCheck {
  private String expectedHash;
  private MessageDigest digest;

  private void initDigest() {
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
    }
  }

  public IntegrityCheck(String expectedHash) {
    initDigest();
    // Lowercasing lets callers pass an uppercase hex digest and still match the lowercase output
    // of computeHash.
    this.expectedHash = expectedHash.toLowerCase();
  }

  public IntegrityCheck(byte[] data) {
    initDigest();
    this.expectedHash = computeHash(data);
  }

  private String computeHash(byte[] data) {
    byte[] compute = digest.digest(data);
    return new String(Hex.encode(compute)).toLowerCase();
  }

  public void verify(byte[] data) throws IntegrityException {
    String computed = computeHash(data);
    if (!computed.equals(expectedHash)) {
      throw new IntegrityException();
    }
  }
}
