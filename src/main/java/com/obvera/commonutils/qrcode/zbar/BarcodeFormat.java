package com.obvera.commonutils.qrcode.zbar;

/**
 * The code types the scanner reads, under their ZBar names.
 */
public enum BarcodeFormat {
    QRCODE, EAN13, EAN8, UPCA, UPCE, CODE128, CODE39
}
