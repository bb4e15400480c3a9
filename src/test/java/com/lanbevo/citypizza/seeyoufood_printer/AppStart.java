/*
 * Starts the backend and printers on fixed ports for a run by hand, then starts the app and prints
 * what the home screen shows. The backend port comes from the backend.port property, 8099 by
 * default, and the printer ports come from the stored portPrinter; AppHarness, by contrast,
 * rewrites them to free ports. launchMain blocks until the print settings are in Utility, so the
 * last lines show the IPs, ports and template that were loaded.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import printer.NetworkPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the backend and printer stand-ins, then MainActivity under
 * Robolectric, its host here; prints what the home screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.fromSettings();
        int port = backend.start(Integer.parseInt(System.getProperty("backend.port", "8099")));
        NetworkPrinter printer = new NetworkPrinter();
        for (String printerPort : backend.data().getJSONObject("config").getString("portPrinter").split("\\|")) {
            printer.listen(Integer.parseInt(printerPort));
        }
        Utility.mem().urlService = "http://127.0.0.1:" + port + "/AppServices.php";

        MainActivity main = AppHarness.launchMain();
        System.out.println("== " + main.getTitle() + " ==");
        ViewGroup home = main.findViewById(android.R.id.content);
        // Only direct children of the layout's root view are printed; TextViews nested deeper are
        // not.
        print((ViewGroup) home.getChildAt(0));
        System.out.println("Backend: " + Utility.mem().urlService);
        System.out.println("Stampanti: " + Utility.mem().ips + " porte " + Utility.mem().ports
                + ", modello " + Utility.mem().templateStampa);
        backend.stop();
        printer.close();
    }

    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                System.out.println("[ " + ((TextView) child).getText() + " ]");
            }
        }
    }
}
