package com.lormebex.cameracapture;

/**
 * Public intent constants.
 *
 * Public API for integrating with mobiScan39.
 */
public final class Intents {

  /**
   * Holds only constants, so the private constructor keeps it from being instantiated.
   */
  private Intents() {
  }

  /**
   * Constants for the Intent API.
   *
   */
  public static final class Scan {

    /**
     * Also constants only, with no instances.
     */
    private Scan() {
    }

    /**
     * Send this intent to open the Barcodes app in scanning mode, find the
     * result, and return.
     */
    public static final String ACTION = "com.lormebex.mobiscan39.SCAN";

    /**
     * After scanning, the intent's data will be the decoded contents.
     */
    public static final String RESULT = "SCAN_RESULT";

    /**
     * After scanning, the intent's data will be the BarcodeFormat,
     * stored as a String representation, of the scanned code.
     */
    public static final String RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    /** Selects which type of barcode to be scanned. */
    public static final String MODE = "SCAN_MODE";
  }

}
