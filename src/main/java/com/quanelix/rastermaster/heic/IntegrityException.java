/*
 * Checked exception with a fixed message for a failed hash comparison.
 */
package com.quanelix.rastermaster.heic;

public class IntegrityException extends Exception {
  public IntegrityException() {
    super("The data does not match the pre-calculated hash. It may be corrupt.");
  }
}
