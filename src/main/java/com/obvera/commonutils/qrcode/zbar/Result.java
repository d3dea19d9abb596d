/*
 * An immutable pair of a scanned code's text and its type, which the scanner creates for each
 * frame it decodes.
 */
package com.obvera.commonutils.qrcode.zbar;

/**
 * A scanned code: its text and its type.
 */
public class Result {
    private final String contents;
    private final BarcodeFormat barcodeFormat;

    public Result(String contents, BarcodeFormat barcodeFormat) {
        this.contents = contents;
        this.barcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
