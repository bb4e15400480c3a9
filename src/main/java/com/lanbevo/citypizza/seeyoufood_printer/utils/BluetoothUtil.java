/*
 * Finds a paired printer and writes raw bytes to it. getPairedPrinter takes the first bonded
 * device whose major class is imaging. sendData looks that device up again on each call, opens an
 * RFCOMM socket with SERIAL_PORT, writes and flushes, and the try-with-resources then closes the
 * socket.
 */
package com.lanbevo.citypizza.seeyoufood_printer.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.OutputStream;
import java.util.UUID;

/**
 * A paired Bluetooth printer, written to over the serial port profile.
 */
public class BluetoothUtil {

    /**
     * This is the same UUID that AppHarness.pairBluetoothPrinter opens its socket with.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set by MainActivity at start when a printer is paired. The print paths then send their
     * tickets here instead of to the built-in printer.
     */
    public static boolean isBlueToothPrinter = false;

    /**
     * The first paired device whose class is a printer (major class imaging), or null when
     * Bluetooth is off or missing.
     */
    public static BluetoothDevice getPairedPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // getDefaultAdapter gives null on a device without Bluetooth.
            if (adapter == null || !adapter.isEnabled()) {
                return null;
            }
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                BluetoothClass deviceClass = device.getBluetoothClass();
                // Devices that report no class are skipped; with two paired printers, the one
                // picked follows the iteration order of getBondedDevices.
                if (deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                    return device;
                }
            }
        } catch (SecurityException e) {
            // Reached when the BLUETOOTH_CONNECT permission is missing; the method then returns
            // null, just as when no printer is paired.
            Log.i("GINGU", "BLUETOOTH NON PERMESSO: " + e.getMessage());
        }
        return null;
    }

    /**
     * Sends the bytes to the paired printer over one connection. A missing printer or a failed
     * connection is only logged.
     */
    public static void sendData(byte[] data) {
        BluetoothDevice printer = getPairedPrinter();
        if (printer == null) {
            Log.i("GINGU", "NESSUNA STAMPANTE BLUETOOTH");
            return;
        }
        try (BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT)) {
            socket.connect();
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        } catch (Exception e) {
            // A connect or write error drops the bytes, and the caller is not told.
            Log.i("GINGU", "ERRORE STAMPA BLUETOOTH: " + e.getMessage());
        }
    }
}
