/*
 * Stand-in for the built-in printer of a Sunmi terminal, a device that this machine has not: what
 * the app sends it, text and raw ESC/POS bytes, is appended to a file instead of being printed.
 * The file is the system property sunmi.printer.file, by default target/sunmi-printer.out.
 */
package com.lanbevo.citypizza.seeyoufood_printer.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SunmiPrintHelper {

    private static final SunmiPrintHelper instance = new SunmiPrintHelper();

    public static SunmiPrintHelper getInstance() {
        return instance;
    }

    public static String outputFile() {
        return System.getProperty("sunmi.printer.file", "target/sunmi-printer.out");
    }

    /** The text as it is; size, bold, underline and typeface only style a real print. */
    public void printText(String content, float size, boolean isBold, boolean isUnderLine, String typeface, Context context) {
        write(content.getBytes(StandardCharsets.UTF_8));
    }

    /** Three line feeds, to push the last lines past the cutter. */
    public void feedPaper(Context context) {
        write(new byte[]{'\n', '\n', '\n'});
    }

    public void sendRawData(byte[] data) {
        write(data);
    }

    /**
     * This is synchronized so output from several threads lands whole, and it reopens the file for
     * appending on each call, so output from earlier runs stays until the file is removed.
     */
    private synchronized void write(byte[] data) {
        try (OutputStream out = new FileOutputStream(outputFile(), true)) {
            out.write(data);
        } catch (IOException e) {
            Log.i("SUNMI", "printer file not written: " + e.getMessage());
        }
    }
}
