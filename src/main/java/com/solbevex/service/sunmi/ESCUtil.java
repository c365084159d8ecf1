package com.solbevex.service.sunmi;

/**
 * ESC/POS printer commands.
 */
public class ESCUtil {

    public static final byte ESC = 0x1B;

    /**
     * ESC @: resets the printer.
     */
    public static byte[] init_printer() {
        return new byte[]{ESC, 0x40};
    }
}
