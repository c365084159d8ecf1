package com.solbevex.service.sunmi;

import android.content.Context;

/**
 * The terminal's built-in printer. Its printer service is a device SDK that is not served here,
 * so this stand-in finds no printer: the check ends with NoSunmiPrinter and printing does
 * nothing.
 */
public class SunmiPrintHelper {

    public static final int NoSunmiPrinter = 0x00000000;
    public static final int CheckSunmiPrinter = 0x00000001;
    public static final int FoundSunmiPrinter = 0x00000002;

    private static final SunmiPrintHelper helper = new SunmiPrintHelper();

    /**
     * Unknown until the first screen binds the printer service.
     */
    public int sunmiPrinter = -1;

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    public void initSunmiPrinterService(Context context) {
        // no printer service to bind on this device
        sunmiPrinter = NoSunmiPrinter;
    }

    public void initPrinter() {
    }
}
