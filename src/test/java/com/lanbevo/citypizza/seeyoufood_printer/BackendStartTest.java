/*
 * Checks that the first settings load copies the stored IPs, the harness's rewritten ports, the
 * template and the label flag into Utility and MainActivity.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackendStartTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void loadAllTakesTheSeededPrintSettings() {
        app.startMain();
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.1*"), Utility.mem().ips);
        // These are the ports before() opened, not the stored ones.
        assertEquals(Arrays.asList("" + app.port1, "" + app.port2), Utility.mem().ports);
        assertEquals("Default", Utility.mem().templateStampa);
        assertEquals(true, app.main.hasPrinterEtichette);
    }
}
