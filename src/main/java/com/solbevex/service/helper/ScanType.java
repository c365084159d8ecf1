/*
 * Enumerates three scan types as constants: NFC, QR and PLATE.
 */
package com.solbevex.service.helper;

public enum ScanType {
    NFC, QR, PLATE
}
