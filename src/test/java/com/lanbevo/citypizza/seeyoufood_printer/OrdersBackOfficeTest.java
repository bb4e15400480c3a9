/*
 * Drives the order back-office screens under Robolectric: the orders list reached from the main
 * screen, its open and all filters and search, the help request, an order's detail with its
 * receipt print, the invoice screen and the cancel flow. Each test starts the app through the
 * AppHarness rule, then reads back the harness's outbox, held rows and printer text. The ordini
 * and detail helpers chain main screen, list and tapped row, so every detail test begins from the
 * same navigation. Cancelling changes the order's held status, and a list built afterwards shows
 * it.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import static com.lanbevo.citypizza.seeyoufood_printer.AppHarness.started;
import static com.lanbevo.citypizza.seeyoufood_printer.AppHarness.text;
import static com.lanbevo.citypizza.seeyoufood_printer.AppHarness.waitUntil;
import static com.lanbevo.citypizza.seeyoufood_printer.TablesTest.click;
import static com.lanbevo.citypizza.seeyoufood_printer.TablesTest.loaded;
import static com.lanbevo.citypizza.seeyoufood_printer.TablesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbevo.citypizza.seeyoufood_printer.vegery.AnnullaOrdineActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.DettaglioAiutoActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.DettaglioOrdiniActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.FatturaActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.OrdiniActivity;

import printer.NetworkPrinter;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersBackOfficeTest {
    /**
     * As a JUnit rule the harness is set up and torn down around every test method, and the
     * assertions read its outbox, held rows and printer captures after the screens have been
     * driven.
     */
    @Rule
    public final AppHarness app = new AppHarness();

    /** The orders list, opened from the app's start by its Ordini button. */
    private OrdiniActivity ordini() {
        // Every call starts a new main screen, so each helper call navigates from the start rather
        // than reusing an earlier list.
        MainActivity main = app.startMain();
        main.findViewById(R.id.bttOrdini).performClick();
        return started(main, OrdiniActivity.class);
    }

    /** The detail screen of the order at that row of the open orders, as a tap opens it. */
    private DettaglioOrdiniActivity detail(int position) {
        OrdiniActivity ordini = ordini();
        // The list is expected to hold its five open orders before the tap, and position indexes
        // those open orders: 0 is order 101, and 1 is the order whose receipt has a Diavola line.
        click(loaded(ordini, R.id.listaordini, 5), position);
        return started(ordini, DettaglioOrdiniActivity.class);
    }

    @Test
    public void theOrdersListShowsOpenAllAndFoundOrders() throws Exception {
        OrdiniActivity ordini = ordini();
        // By default only open orders are listed, five rows with N.101 first, and the empty-list
        // label stays invisible.
        ListView list = loaded(ordini, R.id.listaordini, 5);
        assertEquals("N.101", row(list, 0, R.id.IDOrdine));
        assertEquals("Mario Rossi", row(list, 0, R.id.nominativo));
        assertEquals(View.INVISIBLE, ordini.findViewById(R.id.noOrdini).getVisibility());

        // Tutti widens the list to all seven orders and Aperti narrows it back to five.
        ordini.findViewById(R.id.tuttiOrdini).performClick();
        loaded(ordini, R.id.listaordini, 7);
        ordini.findViewById(R.id.ordAperti).performClick();
        loaded(ordini, R.id.listaordini, 5);

        ((EditText) ordini.findViewById(R.id.cercaOrdine)).setText("verdi");
        // The search runs on the Vai button: "verdi" matches the single order N.106, while a term
        // matching nothing leaves zero rows.
        ordini.findViewById(R.id.vaiBtn).performClick();
        assertEquals("N.106", row(loaded(ordini, R.id.listaordini, 1), 0, R.id.IDOrdine));
        ((EditText) ordini.findViewById(R.id.cercaOrdine)).setText("nessuno");
        ordini.findViewById(R.id.vaiBtn).performClick();
        loaded(ordini, R.id.listaordini, 0);
        // With zero rows the label turns visible, and its text speaks of open orders even though
        // it is the search result that is empty.
        assertEquals(View.VISIBLE, ordini.findViewById(R.id.noOrdini).getVisibility());
        assertEquals("Nessun ordine aperto", text(ordini, R.id.noOrdini));

        // The external link fires a VIEW intent whose URL carries the location id, 7 in the seeded
        // configuration.
        ordini.findViewById(R.id.linkEsterno).performClick();
        Intent web = shadowOf(ordini).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().contains("IDLocation=7"));
        // The info button asks for confirmation first, and the help-request screen opens only
        // after confirming.
        ordini.findViewById(R.id.info).performClick();
        assertEquals("Richiedi di essere contattato?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppHarness.confirm();
        DettaglioAiutoActivity request = started(ordini, DettaglioAiutoActivity.class);
        assertEquals("Richiedi di essere contattato", text(request, R.id.rich));
        ((EditText) request.findViewById(R.id.descrMotivo)).setText("Chiamatemi dopo le 15");
        // Sending finishes the request screen, and the mail lands in the outbox as a subject line,
        // then the typed text, then a dashed separator.
        request.findViewById(R.id.inviaBtn).performClick();
        waitUntil(request::isFinishing);
        assertEquals("Oggetto: Pizzeria Centro Richiedi di essere contattato\nChiamatemi dopo le 15\n----\n", app.outboxText());
    }

    @Test
    public void theDetailShowsTheOrderPrintsItAndOpensInvoiceAndCancel() throws Exception {
        // Row 0 is order 101, so the detail shows its header fields, the 17.75 total and product
        // lines with the unit price.
        DettaglioOrdiniActivity detail = detail(0);
        assertEquals("15/12/2026 19:40", text(detail, R.id.oraData));
        assertEquals("Mario Rossi", text(detail, R.id.nomeCognome));
        assertEquals("Via Roma 12", text(detail, R.id.indirizzo));
        assertEquals("Tel 3331234567", text(detail, R.id.telephone));
        assertEquals("20:00 - 20:30", text(detail, R.id.orarioConsegna));
        assertEquals("Ordine Ricevuto", text(detail, R.id.statoOrd));
        assertEquals("Totale € 17.75", text(detail, R.id.miototale));
        ListView lines = detail.findViewById(R.id.lstProdScelti);
        assertEquals("2x", row(lines, 0, R.id.quantita));
        assertEquals("Margherita", row(lines, 0, R.id.tipoProd));
        assertEquals("€ 6.00", row(lines, 0, R.id.prezzoUnita));

        // With no Bluetooth printer paired, button3 sends the receipt to the built-in printer. The
        // receipt carries the id, the delivery type, each line with its added and removed
        // ingredients, and the invoice banner, because this order requests an invoice.
        detail.findViewById(R.id.button3).performClick();
        waitUntil(() -> app.sunmiText().contains("Totale"));
        assertTrue(app.sunmiText().contains("101\nDELIVERY") && app.sunmiText().contains("2x Margherita\n  + Bufala\n  - Basilico"));
        assertTrue(app.sunmiText().contains("** RICHIESTA FATTURA **"));

        // The invoice icon is visible here because order 101 requests an invoice, and tapping it
        // opens the billing details.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fatturaIcona).getVisibility());
        detail.findViewById(R.id.fatturaIcona).performClick();
        FatturaActivity invoice = started(detail, FatturaActivity.class);
        assertEquals("Rossi Impianti srl", text(invoice, R.id.ragSociale));
        assertEquals("Via Milano 4, Torino", text(invoice, R.id.indirizzoFattura));
        assertEquals("01234567890", text(invoice, R.id.partitaIva));
        assertEquals("rossi.impianti@pec.it", text(invoice, R.id.pec));
        assertEquals("RSSMRA70A01L219X", text(invoice, R.id.codFiscale));
        assertEquals("M5UXCR1", text(invoice, R.id.codiceSdi));

        // Cancel also needs a confirmation. Here only the launch of the cancel screen is checked;
        // the mail is covered by the cancelling test.
        detail.findViewById(R.id.annullaOrd).performClick();
        AppHarness.confirm();
        Intent cancel = shadowOf(detail).getNextStartedActivity();
        assertEquals(AnnullaOrdineActivity.class.getName(), cancel.getComponent().getClassName());
    }


    @Test
    public void theReceiptGoesToAPairedBluetoothPrinter() throws Exception {
        // The printer is paired before the detail opens, and with it paired the receipt goes to
        // the Bluetooth stream while the built-in printer gets nothing.
        ByteArrayOutputStream bluetooth = AppHarness.pairBluetoothPrinter();
        DettaglioOrdiniActivity detail = detail(1);
        detail.findViewById(R.id.button3).performClick();
        // The captured bytes are read as text and polled until the total appears, meaning the
        // whole receipt has arrived.
        waitUntil(() -> NetworkPrinter.text(bluetooth.toByteArray()).contains("Totale"));
        assertTrue(NetworkPrinter.text(bluetooth.toByteArray()).contains("1x Diavola"));
        assertEquals("", app.sunmiText());
    }

    @Test
    public void cancellingMailsTheReasonAndMarksTheOrderCancelled() throws Exception {
        DettaglioOrdiniActivity detail = detail(0);
        detail.findViewById(R.id.annullaOrd).performClick();
        AppHarness.confirm();
        AnnullaOrdineActivity cancel = started(detail, AnnullaOrdineActivity.class);
        assertEquals("Vegery richiesta annullamento ordine N.101", text(cancel, R.id.oggetto));

        cancel.findViewById(R.id.invia).performClick();
        // An empty reason raises a "Campo vuoto" alert and leaves the order untouched, so its held
        // status stays 1.
        assertEquals("Campo vuoto", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("1", app.held("ordini", "IDOrdine", "101").getString("IDStato"));

        ((EditText) cancel.findViewById(R.id.descrAnn)).setText("Cliente non raggiungibile");
        // With a reason, sending finishes the screen, mails the reason under a subject naming the
        // order and sets the held status to 5.
        cancel.findViewById(R.id.invia).performClick();
        waitUntil(cancel::isFinishing);
        assertEquals("Oggetto: Pizzeria Centro,richiesta annullamento ordine N.101\nCliente non raggiungibile\n----\n", app.outboxText());
        assertEquals("5", app.held("ordini", "IDOrdine", "101").getString("IDStato"));

        // A freshly built list loads the orders again, so under Tutti row 0, order 101, now shows
        // the cancelled label.
        OrdiniActivity ordini = Robolectric.buildActivity(OrdiniActivity.class).setup().get();
        ordini.findViewById(R.id.tuttiOrdini).performClick();
        assertEquals("Ordine Annullato", row(loaded(ordini, R.id.listaordini, 7), 0, R.id.loStato));
    }

    @Test
    public void statusLabelsInvoiceLineAndHiddenPhone() throws Exception {
        OrdiniActivity ordini = ordini();
        ordini.findViewById(R.id.tuttiOrdini).performClick();
        ListView list = loaded(ordini, R.id.listaordini, 7);
        // getView with a null convertView builds each row directly from the adapter, so the colour
        // and visibility of single views can be checked per row.
        View received = list.getAdapter().getView(0, null, list);
        assertEquals("Ordine Ricevuto", ((TextView) received.findViewById(R.id.loStato)).getText().toString());
        assertEquals(0xFF347336, ((TextView) received.findViewById(R.id.loStato)).getCurrentTextColor());
        assertEquals("Fattura richiesta", ((TextView) received.findViewById(R.id.fattura)).getText().toString());
        assertEquals(View.VISIBLE, received.findViewById(R.id.fattura).getVisibility());
        assertEquals("Tel 3331234567", ((TextView) received.findViewById(R.id.telefono)).getText().toString());

        // Row 1 has no phone and no invoice request, so both views are GONE, taking no space,
        // rather than INVISIBLE.
        View noPhone = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, noPhone.findViewById(R.id.telefono).getVisibility());
        assertEquals(View.GONE, noPhone.findViewById(R.id.fattura).getVisibility());

        // Row 5's status id shows as the bare value 4 with no label, while row 6 is cancelled and
        // gets its own label and colour.
        assertEquals("4", row(list, 5, R.id.loStato));
        View cancelled = list.getAdapter().getView(6, null, list);
        assertEquals("Ordine Annullato", ((TextView) cancelled.findViewById(R.id.loStato)).getText().toString());
        assertEquals(0xFFB61515, ((TextView) cancelled.findViewById(R.id.loStato)).getCurrentTextColor());

        // a cancelled order's detail hides the cancel button, one without invoice the invoice icon
        click(list, 6);
        DettaglioOrdiniActivity detail = started(ordini, DettaglioOrdiniActivity.class);
        // The cancelled order's detail hides cancel as INVISIBLE, and the invoice icon is both
        // hidden and has no click listener, so it cannot open the invoice screen.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.annullaOrd).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.fatturaIcona).getVisibility());
        assertFalse(detail.findViewById(R.id.fatturaIcona).hasOnClickListeners());
    }
}
