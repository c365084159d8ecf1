package com.solbevex.service.sunmi;

/**
 * A Bluetooth receipt printer. None is paired by the app, so there is nothing to send to.
 */
public class BluetoothUtil {

    public static boolean isBlueToothPrinter = false;

    public static void sendData(byte[] bytes) {
    }
}
