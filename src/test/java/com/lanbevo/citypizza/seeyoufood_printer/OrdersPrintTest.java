/*
 * Follows an order from arrival to paper: a push through the messaging service, the order screen
 * that loads, sounds an alert, prints and closes itself, and the ticket layouts each template
 * produces on the two network printers, the built-in printer or a paired Bluetooth one. pushed
 * feeds a RemoteMessage into a directly built GestioneMessaggistica and returns the activity it
 * started, or null. open builds the order screen directly and waits for its price, which shows the
 * order has loaded. print sets the template in the harness configuration before startMain, then
 * reads the expected number of jobs from each port. The last tests cover settings load, save and
 * test prints, and a raw push broadcast reaching the intent service and its wake lock.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import static com.lanbevo.citypizza.seeyoufood_printer.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lanbevo.citypizza.seeyoufood_printer.Configurazioni.ConfigurazioniActivity;
import com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging.GCMNotificationIntentService;
import com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging.GestioneMessaggistica;
import com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging.NotificaRicevutaActivity;

import printer.NetworkPrinter;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersPrintTest {
    @Rule
    public final AppHarness app = new AppHarness();

    /**
     * Builds the bundle with title and body under the gcm.n keys and the colours as plain data. It
     * returns the next activity started on the application, which is null when the service starts
     * none.
     */
    private Intent pushed(String title, String body) {
        Bundle message = new Bundle();
        message.putString("from", "/topics/ordini");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        message.putString("bgcolor", "#ffffff");
        message.putString("textcolor", "#000000");
        // onMessageReceived is called directly, so Firebase delivery is bypassed and the service
        // only needs to be created.
        GestioneMessaggistica service = Robolectric.buildService(GestioneMessaggistica.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private NotificaRicevutaActivity open(String title, String body) {
        // The title chooses the flow (NEWORDER, PRINTORDER or NEWORDERTAVOLO), and EXTRA_MESSAGE
        // carries the order or table number. These are the same extras a push puts on its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificaRicevutaActivity.class)
                .putExtra("TITLE", title).putExtra(AlarmClock.EXTRA_MESSAGE, body);
        NotificaRicevutaActivity screen = Robolectric.buildActivity(NotificaRicevutaActivity.class, intent).setup().get();
        TextView prezzo = screen.findViewById(R.id.txtPrezzo);
        // The price text is filled in only once the order has loaded, so waiting on it keeps the
        // later assertions from running before the load.
        waitUntil(() -> prezzo.getText().length() > 0);
        return screen;
    }

    /** Prints the order with the template and gives the text on each printer. */
    private String[] print(String template, String order, int jobs1, int jobs2) throws Exception {
        // jobs1 and jobs2 are how many jobs to expect on port1 and port2, and the result holds
        // their text in that order.
        app.config().put("templateStampa", template);
        app.startMain();
        open("PRINTORDER", order);
        return new String[]{app.printed(app.port1, jobs1), app.printed(app.port2, jobs2)};
    }

    private static int count(String text, String part) {
        // split with limit -1 keeps trailing empty pieces, so a part at the very end still counts.
        // For example "aXbX" split on X gives three pieces, count 2. part is a regex, so callers
        // pass only text without special characters.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void aPushOpensTheOrderScreenAndNewOrderIsDroppedWithPrinterFeedback() {
        app.startMain();
        Intent opened = pushed("NEWORDER", "101");
        assertEquals(NotificaRicevutaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertEquals("NEWORDER", opened.getStringExtra("TITLE"));
        assertEquals("#ffffff", opened.getStringExtra("BGCOLOR"));
        assertEquals("#000000", opened.getStringExtra("TEXTCOLOR"));

        // With printer feedback on, a NEWORDER push opens nothing and returns null, while
        // PRINTORDER and NEWORDERTAVOLO still open the screen with their number.
        app.main.hasPrinterFeedback = true;
        assertNull(pushed("NEWORDER", "101"));
        assertEquals("101", pushed("PRINTORDER", "101").getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertEquals("3", pushed("NEWORDERTAVOLO", "3").getStringExtra(AlarmClock.EXTRA_MESSAGE));
    }

    @Test
    public void theOrderScreenShowsSoundsPrintsAndClosesItself() throws Exception {
        app.config().put("hasPrinterFeedback", "1");
        app.startMain();
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects every MediaPlayer the screen creates, in order: 0 sounds on load,
        // 1 and 2 on the two reprints.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Stampa before an order has loaded prints nothing
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), NotificaRicevutaActivity.class)
                .putExtra("TITLE", "NEWORDER").putExtra(AlarmClock.EXTRA_MESSAGE, "999");
        Robolectric.buildActivity(NotificaRicevutaActivity.class, unknown).setup().get().findViewById(R.id.bttStampa).performClick();
        // No player was created either, so the unknown order made no sound.
        assertTrue(players.isEmpty());

        NotificaRicevutaActivity screen = open("NEWORDER", "101");
        assertEquals("Nuovo ordine ricevuto da\nRossi Mario", ((TextView) screen.findViewById(R.id.txtHeaderOrdine)).getText().toString());
        assertEquals(Utility.getPriceFormat(17.75), ((TextView) screen.findViewById(R.id.txtPrezzo)).getText().toString());
        assertEquals("Consegna: 20:00 - 20:30", ((TextView) screen.findViewById(R.id.txtConsegna)).getText().toString());
        assertEquals("Contanti alla consegna - Via Roma 12 ", ((TextView) screen.findViewById(R.id.txtIndirizzo)).getText().toString());
        // Loading a NEWORDER prints one job on port1, and waitHeld polls until the held row shows
        // Stampato 1.
        assertTrue(app.printed(app.port1, 1).contains("Rossi Mario"));
        app.waitHeld("ordini", "IDOrdine", "101", "Stampato", "1");
        assertTrue(players.get(0).isPlaying());
        // its lines 2 x (6.00 + 1.50) + 2.50, less the 10% coupon, plus the 2.00 delivery
        Ordine order = Utility.mem().orderToPrint;
        // calcolaPrice(true) takes the coupon off the line sum only, not the delivery: 17.50 × 0.9
        // = 15.75, plus 2.00 gives 17.75, the price shown.
        assertEquals(17.50 + 2.00, order.calcolaPrice(false), 0.001);
        assertEquals(17.50 * 0.9 + 2.00, order.calcolaPrice(true), 0.001);

        // Ricevuto stops the alert but does not close the screen.
        screen.findViewById(R.id.bttRicevuto).performClick();
        assertFalse(players.get(0).isPlaying());
        assertFalse(screen.isFinishing());

        // Each Stampa reprints, adding one job on port1 and one new player, so the name count goes
        // to 2 and then 3.
        screen.findViewById(R.id.bttStampa).performClick();
        assertEquals(2, count(app.printed(app.port1, 2), "Rossi Mario"));
        // a second Stampa while the alert still sounds leaves one alert playing
        screen.findViewById(R.id.bttStampa).performClick();
        assertEquals(3, count(app.printed(app.port1, 3), "Rossi Mario"));
        assertFalse(players.get(1).isPlaying());

        // this build's typeApp is QRCODE: the screen closes itself 5 s after loading
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
        // Player 2, from the second reprint, is stopped when the screen closes.
        assertFalse(players.get(2).isPlaying());

        // with the printers unreachable, the order is not flagged as printed
        try (ServerSocket closed = new ServerSocket(0)) {
            Utility.mem().ports = new ArrayList<>(Arrays.asList(closed.getLocalPort() + "", closed.getLocalPort() + ""));
        }
        open("PRINTORDER", "102");
        AtomicBoolean printed = new AtomicBoolean();
        // A marker queued on AsyncTask's serial executor runs only after the work already queued
        // ahead of it. The sleep and the final wait then leave time for any follow-up before
        // Stampato is read, and it stays 0.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> printed.set(true));
        waitUntil(printed::get);
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals("0", app.held("ordini", "IDOrdine", "102").getString("Stampato"));
    }

    @Test
    public void defaultTemplateRoutesLinesAndPrintsLabelsOnTheStarredPrinter() throws Exception {
        // With Default and labels on, port1 gets the full ticket. Port2, the '*' address, gets a
        // header beginning with the order id, then each product by name with no quantity prefix.
        String[] printed = print("Default", "102", 1, 1);
        assertTrue(printed[0].contains("1x Diavola") && printed[0].contains("1x Tiramis"));
        // the '*' printer: a header slip, then one label per unit of every line
        assertTrue(printed[1].startsWith("102\n"));
        assertEquals(1, count(printed[1], "\nDiavola\n"));
        assertEquals(1, count(printed[1], "\nTiramis"));
        assertFalse(printed[1].contains("1x "));
    }

    @Test
    public void withoutLabelsEachPrinterGetsItsLinesAndTheUnroutedOnes() throws Exception {
        // With labels off, port1 still holds both lines, while port2 gets only its routed Tiramis
        // line plus a total of 12.00.
        app.config().put("hasPrinterEtichette", "0");
        String[] printed = print("Default", "102", 1, 1);
        assertTrue(printed[0].contains("1x Diavola") && printed[0].contains("1x Tiramis"));
        assertTrue(printed[1].contains("1x Tiramis"));
        assertFalse(printed[1].contains("Diavola"));
        assertTrue(printed[1].contains("Totale: " + Utility.getPriceFormat(12.0)));
    }

    @Test
    public void deliveryTemplatePrintsOneTicketPerPrinterWithItsLines() throws Exception {
        // The delivery template splits the lines between printers: the pizza with its modifiers on
        // port1 and the drink on port2. Both tickets still repeat the delivery type, the full
        // 17.75 total and the coupon note.
        String[] printed = print("Default DELIVERY", "101", 1, 1);
        assertTrue(printed[0].contains("2x Margherita\n  + Bufala\n  - Basilico"));
        assertFalse(printed[0].contains("Coca Cola"));
        assertTrue(printed[1].contains("1x Coca Cola"));
        assertFalse(printed[1].contains("Margherita"));
        for (String ticket : printed) {
            assertTrue(ticket.contains("DELIVERY") && ticket.contains("Totale: " + Utility.getPriceFormat(17.75)));
            assertTrue(ticket.contains("** Utilizzato coupon sconto SCONTO10"));
        }
    }

    @Test
    public void tableTemplatePrintsLabelsPerUnitAndKitchenTicketsWithoutTotals() throws Exception {
        // Port1 gets the kitchen ticket with the table number alone on a line and no drink or
        // total. Port2 gets one label per unit, so the 2x pizza prints twice.
        String[] printed = print("Ordina dal tavolo", "103", 1, 1);
        assertTrue(printed[0].contains("2x Margherita"));
        assertFalse(printed[0].contains("Birra") || printed[0].contains("Totale"));
        assertTrue(printed[0].contains("\n3\n"));
        assertEquals(2, count(printed[1], "\nMargherita\n"));
        assertEquals(1, count(printed[1], "\nBirra\n"));
    }

    @Test
    public void sunMiTemplatePrintsTheWholeOrderOnTheBuiltInPrinter() throws Exception {
        // SunMi sends the whole order to the built-in printer and nothing to port1, showing DA
        // PAGARE and no Credito line for this order.
        app.config().put("templateStampa", "SunMi");
        app.startMain();
        open("PRINTORDER", "101");
        waitUntil(() -> app.sunmiText().contains("Totale"));
        String ticket = app.sunmiText();
        assertTrue(ticket.contains("101\nDELIVERY") && ticket.contains("2x Margherita") && ticket.contains("1x Coca Cola"));
        assertTrue(ticket.contains("DA PAGARE") && ticket.contains("Credito") == false);
        assertTrue(app.printer.jobs(app.port1).isEmpty());
    }

    @Test
    public void sunMiTemplateUsesAPairedBluetoothPrinter() throws Exception {
        // Pairing first sends the SunMi output to the Bluetooth stream, and the built-in printer
        // stays empty.
        ByteArrayOutputStream bluetooth = AppHarness.pairBluetoothPrinter();
        app.config().put("templateStampa", "SunMi");
        app.startMain();
        open("PRINTORDER", "101");
        waitUntil(() -> NetworkPrinter.text(bluetooth.toByteArray()).contains("Totale"));
        assertTrue(NetworkPrinter.text(bluetooth.toByteArray()).contains("2x Margherita"));
        assertEquals("", app.sunmiText());
    }

    @Test
    public void aTablePushMergesTheTableOrdersIntoOneTicket() throws Exception {
        app.config().put("hasPrinterEtichette", "0");
        app.startMain();
        // A table push loads the table's orders together: the price shows the combined 21.00 and
        // the header names the table. One ticket holds the lines under the separator and the order
        // id.
        NotificaRicevutaActivity screen = open("NEWORDERTAVOLO", "3");
        assertEquals(Utility.getPriceFormat(21.0), ((TextView) screen.findViewById(R.id.txtPrezzo)).getText().toString());
        assertEquals("Nuovo ordine ricevuto da\nTavolo (3)", ((TextView) screen.findViewById(R.id.txtHeaderOrdine)).getText().toString());
        String ticket = app.printed(app.port1, 1);
        assertTrue(ticket.contains("\n========================\n103\n"));
        assertTrue(ticket.contains("2x Margherita") && ticket.contains("1x Tiramis") && ticket.contains("  + Panna"));
        assertTrue(ticket.contains("Totale: " + Utility.getPriceFormat(21.0)));
    }

    @Test
    public void aQrCodeOnlyOrderPrintsItsTableInPlaceOfIdAndTotal() throws Exception {
        app.config().put("templateStampa", "SunMi");
        app.startMain();
        // Order 105's ticket prints 5 right after the separator in place of the id, with no total,
        // payment line or type name, and it ends with NIENTE DA PAGARE. The two waits let the
        // ticket finish before it is read.
        open("PRINTORDER", "105");
        waitUntil(() -> app.sunmiText().contains("Diavola"));
        waitUntil(() -> app.sunmiText().contains("NIENTE DA PAGARE"));
        String ticket = app.sunmiText();
        assertTrue(ticket.contains("\n========================\n5\n15/12/2026 20:25\n"));
        assertTrue(ticket.contains("1x Diavola\n  - Cipolla"));
        assertFalse(ticket.contains("105") || ticket.contains("Totale") || ticket.contains("Pag. e consegna") || ticket.contains("QRCODE"));
    }


    @Test
    public void settingsLoadSaveAndTestPrint() throws Exception {
        app.startMain();
        // The form fills in asynchronously, so the test waits for the first IP before reading the
        // other fields. The '*' after the second IP marks the label printer.
        ConfigurazioniActivity settings = Robolectric.buildActivity(ConfigurazioniActivity.class).setup().get();
        EditText ip1 = settings.findViewById(R.id.edtIP1);
        waitUntil(() -> ip1.getText().toString().equals("127.0.0.1"));
        assertEquals("127.0.0.1*", ((EditText) settings.findViewById(R.id.edtIP2)).getText().toString());
        assertEquals("" + app.port1, ((EditText) settings.findViewById(R.id.edtPorta1)).getText().toString());
        assertEquals("2.00", ((EditText) settings.findViewById(R.id.edtCoperto)).getText().toString());
        // Masking with TYPE_MASK_CLASS compares only the input class and ignores flags such as
        // decimal.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) settings.findViewById(R.id.edtCoperto)).getInputType() & InputType.TYPE_MASK_CLASS);
        Spinner template = settings.findViewById(R.id.spinnerTemplate);
        assertEquals("Default", template.getSelectedItem());

        // a network template: two sample tickets on the first printer
        settings.findViewById(R.id.bttTestStampa).performClick();
        assertEquals(2, count(app.printed(app.port1, 1), "Ordine N. 1023"));

        // refused by the backend, a save says so
        String token = Utility.mem().token;
        // An unaccepted token makes the save fail with an "Ops!" dialog, and the real token is put
        // back so the next save succeeds.
        Utility.mem().token = "scaduto";
        settings.findViewById(R.id.bttSalva).performClick();
        waitUntil(() -> "Ops!".equals(TablesTest.latestTitle()));
        Utility.mem().token = token;

        // save: the backend keeps the form, and the app takes the new settings
        ((EditText) settings.findViewById(R.id.edtIP2)).setText("");
        ((EditText) settings.findViewById(R.id.edtPorta2)).setText("");
        ((EditText) settings.findViewById(R.id.edtCoperto)).setText("2.50");
        // Spinner position 3 is SunMi, as the wait below confirms.
        template.setSelection(3);
        settings.findViewById(R.id.bttSalva).performClick();
        waitUntil(() -> Utility.mem().templateStampa.equals("SunMi"));
        assertEquals("Configurazioni aggiornate", ShadowToast.getTextOfLatestToast());
        // With the second printer cleared, only the first is saved, so ips drops to one entry, and
        // the cover charge is stored as the text 2.50.
        assertEquals("127.0.0.1", app.config().getString("ipPrinter"));
        assertEquals("" + app.port1, app.config().getString("portPrinter"));
        assertEquals("2.50", app.config().getString("costoCoperto"));
        assertEquals(1, Utility.mem().ips.size());

        // SunMi: a test text on the built-in printer
        settings.findViewById(R.id.bttTestStampa).performClick();
        assertTrue(app.sunmiText().contains("TEST STAMPA\nHELLO WORLD"));
        assertEquals("STAMPA INVIATA", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testPrintOnSunMiFailsWhenABluetoothPrinterIsInUse() throws Exception {
        // With a Bluetooth printer paired, a SunMi test print reports ERRORE STAMPA and sends
        // nothing to the built-in printer.
        AppHarness.pairBluetoothPrinter();
        app.startMain();
        ConfigurazioniActivity settings = Robolectric.buildActivity(ConfigurazioniActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spinnerTemplate)).setSelection(3);
        settings.findViewById(R.id.bttTestStampa).performClick();
        assertEquals("ERRORE STAMPA", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.sunmiText());
    }

    @Test
    public void aPushBroadcastReachesTheIntentServiceWhichReleasesTheWakeLock() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(push, null);
        // Idling the main looper delivers the broadcast. Its effect shows as a started
        // GCMNotificationIntentService and a held wake lock.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Running the service with the intent it was started with lets it finish its work. The
        // wait polls because an IntentService handles intents on a worker thread, so the lock is
        // released off the main thread.
        Robolectric.buildService(GCMNotificationIntentService.class, started).create().startCommand(0, 1);
        waitUntil(() -> !wakeLock.isHeld());
    }
}
