/*
 * Builds, as a JUnit rule, the environment each test runs in. before() starts BackendServer from
 * the data file on a free port, opens two printer ports, rewrites the stored portPrinter to them
 * and points Utility.urlService at the backend. startMain then creates MainActivity and blocks
 * until its settings request has filled Utility.ips. The waits run the main looper themselves,
 * since HTTP replies are delivered there. after() stops the backend and closes the printer ports.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbevo.citypizza.seeyoufood_printer.utils.BluetoothUtil;

import backend.BackendServer;
import printer.NetworkPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app as a run joins it: the backend and printer stand-ins on free ports of this machine, the
 * seeded print settings pointed at the printers, then MainActivity started against the backend.
 * A test's rule: each test gets them fresh.
 */
public class AppHarness extends ExternalResource {
    public BackendServer backend;
    public final NetworkPrinter printer = new NetworkPrinter();
    public int port1;
    public int port2;
    public File sunmi;
    public File outbox;
    public MainActivity main;

    @Override
    protected void before() throws Exception {
        outbox = File.createTempFile("outbox", ".txt");
        sunmi = File.createTempFile("sunmi", ".out");
        // Each test gets its own fresh output file through this property.
        System.setProperty("sunmi.printer.file", sunmi.getPath());
        backend = new BackendServer(new File("stubs/backend-data.json").toPath(), outbox.toPath());
        // start returns the port the backend listens on, which the URL below uses; asking for 0
        // avoids a fixed port.
        int backendPort = backend.start(0);
        port1 = printer.listen(0);
        port2 = printer.listen(0);
        // This is rewritten before the app starts, because loadAll reads it: ports 50001 and 50002
        // give "50001|50002", which fillConfig splits back into two entries. The stored ipPrinter
        // is kept.
        config().put("portPrinter", port1 + "|" + port2);
        // This must be set before MainActivity is created, because onCreate copies it into
        // extService and loadAll builds its URL from it.
        Utility.mem().urlService = "http://127.0.0.1:" + backendPort + "/AppServices.php";
        // the alert sound: Robolectric's MediaPlayer plays what it is told it holds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The field is static, so a value left by an earlier test could otherwise carry over.
        BluetoothUtil.isBlueToothPrinter = false;
    }

    /** An item the backend holds, by its id. */
    public JSONObject held(String list, String key, String id) throws Exception {
        // Reads the backend's live data; items match by string equality of the key field, and null
        // comes back when none matches.
        JSONArray items = backend.data().getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Waits until the backend holds the value in the item's field. */
    public void waitHeld(String list, String key, String id, String field, String value) {
        // A missing item makes held return null and getString throw, so the wait fails at once
        // instead of waiting out the deadline.
        waitUntil(() -> {
            try {
                return held(list, key, id).getString(field).equals(value);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits for the jobs on the printer's port and gives their text. */
    public String printed(int port, int jobs) {
        // Waits for at least that many jobs; more may have arrived by the time the text is read.
        waitUntil(() -> printer.jobs(port).size() >= jobs);
        return printer.text(port);
    }

    /**
     * Pairs a Bluetooth printer (device class imaging) with the device, as before a start, and
     * gives what the app writes to it.
     */
    public static ByteArrayOutputStream pairBluetoothPrinter() throws Exception {
        // The permission is granted first, because without it getPairedPrinter catches a
        // SecurityException and finds no printer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, 0x0680)));
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // This is the same UUID as BluetoothUtil.SERIAL_PORT, the one sendData connects with.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Both write methods are overridden, so the bytes go to received instead of into the
        // unconnected pipe.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] bytes, int offset, int length) {
                received.write(bytes, offset, length);
            }

            @Override
            public void write(int b) {
                received.write(b);
            }
        });
        return received;
    }

    public JSONObject config() throws Exception {
        // This is the live config object, so a change here shows in the next getConfigLocation
        // reply.
        return backend.data().getJSONObject("config");
    }

    /** Starts the app and waits until its print settings are loaded. */
    public MainActivity startMain() {
        main = launchMain();
        return main;
    }

    static MainActivity launchMain() {
        // The list is emptied first so that the wait below is met only by this start's reply, not
        // by a list left from an earlier start.
        Utility.mem().ips = new ArrayList<>();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A reply with no config objects leaves ips empty and ends in the ten-second timeout.
        waitUntil(() -> !Utility.mem().ips.isEmpty());
        return main;
    }

    public String sunmiText() {
        try {
            return NetworkPrinter.text(Files.readAllBytes(sunmi.toPath()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public String outboxText() throws Exception {
        return new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    protected void after() {
        backend.stop();
        try {
            printer.close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the positive button of the latest AlertDialog. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the activity started last, which must be of the given class, set up. */
    public static <T extends Activity> T started(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so successive calls walk through the started
        // screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
        }
        // The screen is built from the same intent, so the extras the caller put in reach it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** The first view of the type in the tree. */
    public static View find(View root, Class<?> type) {
        // The search is depth first, checking the root before its children, and gives null when
        // nothing matches.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, where the HTTP replies arrive, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is ten seconds; the condition is checked after each idle, so a condition
        // that already holds returns after a single pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The pause lets the backend and printer threads make progress between looper
                // runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
