/*
 * Robolectric tests that drive the table screens: the panel of open tables, opening a table, a
 * table's detail and one order's detail. Each test runs against the backend data reached through
 * the AppHarness rule, reading and changing it with app.held, and starts after app.startMain.
 * Loads finish asynchronously, so the helpers below poll until a list reaches an exact row count.
 * The helpers also click list rows and answer the latest MaterialDialog. Assertions then check
 * either the rows on screen or the held data the screens wrote.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import static com.lanbevo.citypizza.seeyoufood_printer.AppHarness.started;
import static com.lanbevo.citypizza.seeyoufood_printer.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.AlarmClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.citypizza.seeyoufood_printer.Configurazioni.ConfigurazioniActivity;
import com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging.NotificaRicevutaActivity;
import com.lanbevo.citypizza.seeyoufood_printer.Modal.Tavolo;
import com.lanbevo.citypizza.seeyoufood_printer.Tavoli.ApriTavoloActivity;
import com.lanbevo.citypizza.seeyoufood_printer.Tavoli.DettaglioComandaActivity;
import com.lanbevo.citypizza.seeyoufood_printer.Tavoli.DettaglioTavoloActivity;
import com.lanbevo.citypizza.seeyoufood_printer.Tavoli.PannelloTavoliActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    /**
     * The rule supplies the helpers used below. The tests change the objects app.held returns, and
     * the next requests the screens make see those changes.
     */
    @Rule
    public final AppHarness app = new AppHarness();

    @Before
    public void start() {
        app.startMain();
    }

    /** The text of a view of a list's row. */
    static String row(ListView list, int position, int view) {
        // Each call builds a fresh row from the adapter with no view to reuse, so it reads the
        // adapter's current data rather than what is laid out. The id must name a TextView in that
        // row, or the cast throws.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
    }

    static ListView loaded(Activity screen, int list, int rows) {
        ListView view = screen.findViewById(list);
        // Right after setup the adapter can be null or stale. An exact count also waits out a
        // reload that shrinks the list, as when table 5 is closed and the panel drops from 3 rows
        // to 2.
        waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        return view;
    }

    /** Whether a progress dialog is still on screen. */
    static boolean progressShown() {
        // This checks every dialog shown so far, not only the latest, because a progress dialog
        // can sit beneath a later MaterialDialog. It is true only while one of them is still
        // showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    static String latestTitle() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Any latest dialog that is not a MaterialDialog, a progress dialog included, gives "".
        // Title checks such as "Ops!" then keep waiting instead of failing on the cast.
        return latest instanceof MaterialDialog ? ((MaterialDialog) latest).getTitleView().getText().toString() : "";
    }

    static void click(ListView list, int position) {
        // Without populating first, the ListView has no child views, and performItemClick would
        // find nothing at the position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
    }

    /** Answers the latest dialog: the text into its field (if any), then its positive button. */
    static void answer(String text) {
        // This assumes the latest dialog is a MaterialDialog, so a progress dialog shown last
        // would fail the cast. With null text the field keeps its own value, which is how the
        // pre-filled "20" credit is sent.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((TextView) AppHarness.find(dialog.getCustomView(), android.widget.EditText.class)).setText(text);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private DettaglioTavoloActivity table(String name) {
        // Only the name is set, so the detail screen must load the table's orders and credit
        // itself.
        Tavolo table = new Tavolo();
        table.nomeTavolo = name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DettaglioTavoloActivity.class).putExtra("COMANDA", table);
        return Robolectric.buildActivity(DettaglioTavoloActivity.class, intent).setup().get();
    }

    private DettaglioComandaActivity order(String id, String table) {
        // Only the id and the table name are set; the screen fetches the order's lines.
        Tavolo order = new Tavolo();
        order.id = id;
        order.nomeTavolo = table;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DettaglioComandaActivity.class).putExtra("COMANDA", order);
        return Robolectric.buildActivity(DettaglioComandaActivity.class, intent).setup().get();
    }

    @Test
    public void thePanelListsTheOpenTablesAndOpensTheirScreens() throws Exception {
        ActivityController<PannelloTavoliActivity> screen;
        // the screen comes back while its first request is still pending
        synchronized (app.backend.data()) {
            // While this thread holds the monitor of the backend data, any answer built under that
            // same lock waits. The pause and resume therefore happen before the first list
            // arrives, and the list must still reach 3 rows once the block ends.
            screen = Robolectric.buildActivity(PannelloTavoliActivity.class).setup().pause().resume();
        }
        PannelloTavoliActivity panel = screen.get();
        ListView tables = loaded(panel, R.id.lstTavoli, 3);
        // No progress dialog may survive the pause and resume that ran mid-request.
        assertFalse(progressShown());
        assertEquals("2", row(tables, 0, R.id.txtNomePietanza));
        // Row 0 is table 2, showing "In attesa..." where a total would stand.
        assertEquals("In attesa...", row(tables, 0, R.id.txtImportoTotale));
        assertEquals("3", row(tables, 1, R.id.txtNomePietanza));
        assertEquals("2", row(tables, 1, R.id.txtNumComande));
        // Table 3 shows as one row counting 2 orders with a total of 21.0. Utility.getPriceFormat
        // gives the same formatting the screen uses, so the check does not depend on locale.
        assertEquals(Utility.getPriceFormat(21.0), row(tables, 1, R.id.txtImportoTotale));
        assertEquals("1", row(tables, 2, R.id.txtNumComande));

        // Aggiorna reloads: a table closed meanwhile is gone
        app.held("tavoli", "Numero", "5").put("Stato", "C");
        panel.findViewById(R.id.bttAggiorna).performClick();
        // With table 5 marked "C" in the held data, the reload must leave exactly 2 rows.
        loaded(panel, R.id.lstTavoli, 2);

        panel.findViewById(R.id.bttConfig).performClick();
        // getNextStartedActivity consumes the intent, so the check after the next click sees only
        // the ApriTavoloActivity start.
        assertEquals(ConfigurazioniActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.bttApriTavolo).getVisibility());
        panel.findViewById(R.id.bttApriTavolo).performClick();
        assertEquals(ApriTavoloActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        // Position 1 is table 3, and its detail screen shows that name.
        click(tables, 1);
        DettaglioTavoloActivity detail = started(panel, DettaglioTavoloActivity.class);
        assertEquals("3", ((TextView) detail.findViewById(R.id.txtNomePietanza)).getText().toString());
    }

    @Test
    public void openingATableAsksTheCoversChecksItAndOpensIt() throws Exception {
        ApriTavoloActivity open = Robolectric.buildActivity(ApriTavoloActivity.class).setup().get();
        ListView tables = loaded(open, R.id.lstTavoli, 5);
        Spinner rooms = open.findViewById(R.id.spinnerSale);
        // The room spinner holds 2 rooms, and "Sala interna" is selected first.
        assertEquals(2, rooms.getAdapter().getCount());
        assertEquals("Sala interna", ((TextView) rooms.getSelectedView().findViewById(R.id.txtSala)).getText().toString());
        assertEquals("1", row(tables, 0, R.id.txtTavolo));

        // an already open table: the message, nothing sent
        click(tables, 2);
        // Position 2 is a table already open. The covers answer "2" must end on the "Tavolo
        // aperto" title, and the held covers stay "4", showing nothing was written.
        answer("2");
        waitUntil(() -> "Tavolo aperto".equals(latestTitle()));
        assertEquals("4", app.held("tavoli", "Numero", "3").getString("coperti"));

        click(tables, 0);
        MaterialDialog asked = (MaterialDialog) ShadowDialog.getLatestDialog();
        // An empty covers answer is refused: the dialog asked is replaced by another, and only
        // then is "3" accepted.
        answer("");
        assertNotEquals(asked, ShadowDialog.getLatestDialog());
        answer("3");
        // Opening ends by finishing the screen. The held table 1 is then in state "A" with 3
        // covers.
        waitUntil(open::isFinishing);
        assertFalse(progressShown());
        assertEquals("A", app.held("tavoli", "Numero", "1").getString("Stato"));
        assertEquals("3", app.held("tavoli", "Numero", "1").getString("coperti"));

        PannelloTavoliActivity panel = Robolectric.buildActivity(PannelloTavoliActivity.class).setup().get();
        // A new panel now has 4 rows, with table 1 first and still waiting since nothing has been
        // ordered.
        ListView open4 = loaded(panel, R.id.lstTavoli, 4);
        assertEquals("1", row(open4, 0, R.id.txtNomePietanza));
        assertEquals("In attesa...", row(open4, 0, R.id.txtImportoTotale));
    }

    @Test
    public void aTableShowsItsOrdersTakesCreditAndCloses() throws Exception {
        DettaglioTavoloActivity detail = table("3");
        ListView orders = loaded(detail, R.id.lstComande, 2);
        assertEquals(Utility.getPriceFormat(21.0), ((TextView) detail.findViewById(R.id.txtPrice)).getText().toString());
        // The text joins the covers and the dishes still available: 4 covers and 12 dishes before
        // any credit is added.
        assertEquals("4 coperti\n12 pietanze ancora disponibili", ((TextView) detail.findViewById(R.id.txtCreditoPietanze)).getText().toString());

        detail.findViewById(R.id.bttAggiungiCredito).performClick();
        assertEquals("20", ((TextView) AppHarness.find(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView(), android.widget.EditText.class)).getText().toString());
        // The field keeps its default "20", so the credit goes from 12 to 32 dishes.
        answer(null);
        TextView credit = detail.findViewById(R.id.txtCreditoPietanze);
        waitUntil(() -> credit.getText().toString().contains("32 pietanze"));

        click(orders, 0);
        Intent comanda = shadowOf(detail).getNextStartedActivity();
        // Row 0 opens order "103", passed whole as the COMANDA extra.
        assertEquals("103", ((Tavolo) comanda.getSerializableExtra("COMANDA")).id);

        // refused by the backend, a recharge, a close and a reload end their progress; the first two say so
        String token = Utility.mem().token;
        // The real token is saved to be restored below. "scaduto" is not the token the backend
        // expects, so every request that checks the token is refused.
        Utility.mem().token = "scaduto";
        detail.findViewById(R.id.bttAggiungiCredito).performClick();
        answer(null);
        waitUntil(() -> "Ops!".equals(latestTitle()));
        detail.findViewById(R.id.bttChiudiTavolo).performClick();
        // Closing asks twice: first a confirmation, answered with the positive button, then the
        // covers field.
        answer(null);
        answer("4");
        waitUntil(() -> "Ops!".equals(latestTitle()));
        // A refused close leaves the screen open and no progress dialog behind.
        assertFalse(progressShown() || detail.isFinishing());
        // A new table screen built while requests are refused must also end its loading progress,
        // though no error title is checked for it.
        table("3");
        waitUntil(() -> !progressShown());
        Utility.mem().token = token;

        detail.findViewById(R.id.bttChiudiTavolo).performClick();
        answer(null);
        MaterialDialog covers = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A single space is refused like an empty answer, and a new dialog replaces the covers
        // one.
        answer(" ");
        assertNotEquals(covers, ShadowDialog.getLatestDialog());
        answer("4");
        waitUntil(detail::isFinishing);
        assertEquals("C", app.held("tavoli", "Numero", "3").getString("Stato"));
        // The close stores state "C" and closing covers "4" on the held table.
        assertEquals("4", app.held("tavoli", "Numero", "3").getString("copertiChiusura"));
    }

    @Test
    public void anOrderOfATableChangesItsQuantitiesAndPrintsAgain() throws Exception {
        DettaglioComandaActivity detail = order("103", "3");
        ListView lines = loaded(detail, R.id.lstItems, 2);
        assertEquals("Margherita", row(lines, 0, R.id.txtNome));
        assertEquals("2", row(lines, 0, R.id.txtQty));
        TextView total = detail.findViewById(R.id.txtPrice);
        // Order 103 has 2 lines; the first is "Margherita" × 2, and the order total is 16.0.
        assertEquals(Utility.getPriceFormat(16.0), total.getText().toString());

        lines.getAdapter().getView(0, null, lines).findViewById(R.id.bttMeno).performClick();
        waitUntil(() -> total.getText().toString().equals(Utility.getPriceFormat(10.0)));
        assertEquals("1", row((ListView) detail.findViewById(R.id.lstItems), 0, R.id.txtQty));
        ListView reloaded = detail.findViewById(R.id.lstItems);
        reloaded.getAdapter().getView(1, null, reloaded).findViewById(R.id.bttPiu).performClick();
        waitUntil(() -> total.getText().toString().equals(Utility.getPriceFormat(14.0)));

        detail.findViewById(R.id.bttRistampa).performClick();
        answer(null);
        // Confirming the reprint starts NotificaRicevutaActivity with "PRINTORDER" as title and
        // the order id in AlarmClock.EXTRA_MESSAGE.
        Intent reprint = shadowOf(detail).getNextStartedActivity();
        assertEquals(NotificaRicevutaActivity.class.getName(), reprint.getComponent().getClassName());
        assertEquals("PRINTORDER", reprint.getStringExtra("TITLE"));
        assertEquals("103", reprint.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        Robolectric.buildActivity(NotificaRicevutaActivity.class, reprint).setup();
        // Running that activity prints on port1, and the printout carries the lowered quantity,
        // "1x Margherita".
        assertTrue(app.printed(app.port1, 1).contains("1x Margherita"));
    }

    @Test
    public void aQuantityAtZeroSendsNothingOnMinus() throws Exception {
        // The held line is set to "0" before the screen is built, so the screen loads it at zero.
        app.held("ordini", "IDOrdine", "104").getJSONArray("Resources").getJSONObject(0).put("Quantita", "0");
        DettaglioComandaActivity detail = order("104", "3");
        ListView lines = loaded(detail, R.id.lstItems, 1);
        View line = lines.getAdapter().getView(0, null, lines);
        // a sent minus would hold the next tap back with a toast
        line.findViewById(R.id.bttMeno).performClick();
        line.findViewById(R.id.bttPiu).performClick();
        // No toast shows the minus was not sent. The plus then raises 0 to 1, so the quantity
        // never went below zero.
        assertNull(ShadowToast.getLatestToast());
        waitUntil(() -> row((ListView) detail.findViewById(R.id.lstItems), 0, R.id.txtQty).equals("1"));
    }

    @Test
    public void onlyNeighbouringOrdersOfATableMerge() {
        PannelloTavoliActivity panel = Robolectric.buildActivity(PannelloTavoliActivity.class).setup().get();
        loaded(panel, R.id.lstTavoli, 3);
        // fillTavolo is private, so it is reached by reflection with four rows: A 10, A 7.5, B 3
        // and A 1. The 3 rows already loaded stay, so the new ones start at position 3, 6 in all.
        ReflectionHelpers.callInstanceMethod(panel, "fillTavolo", ClassParameter.from(String.class,
                "[" + tableRow("A", 10) + "," + tableRow("A", 7.5) + "," + tableRow("B", 3) + "," + tableRow("A", 1) + "]"));
        ListView tables = panel.findViewById(R.id.lstTavoli);
        assertEquals(6, tables.getAdapter().getCount());
        assertEquals("A", row(tables, 3, R.id.txtNomePietanza));
        assertEquals("2", row(tables, 3, R.id.txtNumComande));
        // The two neighbouring A rows merge into one counting 2 orders, with 10 + 7.5 = 17.5. The
        // A after B stays a row of its own counting 1.
        assertEquals(Utility.getPriceFormat(17.5), row(tables, 3, R.id.txtImportoTotale));
        assertEquals("B", row(tables, 4, R.id.txtNomePietanza));
        assertEquals("A", row(tables, 5, R.id.txtNomePietanza));
        assertEquals("1", row(tables, 5, R.id.txtNumComande));
    }

    private static String tableRow(String table, double total) {
        // Every row carries the same IDOrdine "1" and one product, so between rows only the table
        // name, the total and their order differ.
        return "{\"IDOrdine\":\"1\",\"Tavolo\":\"" + table + "\",\"PrezzoTotale\":" + total
                + ",\"Note\":\"\",\"ProdottiOrdinati\":1,\"Pietanze\":\"1|Pane\"}";
    }

    @Test
    public void aRowOfATableShowsItsDishesWithAddedAndRemovedVariations() {
        DettaglioTavoloActivity detail = table("3");
        ListView orders = loaded(detail, R.id.lstComande, 2);
        Spanned dishes = (Spanned) ((TextView) orders.getAdapter().getView(1, null, orders).findViewById(R.id.txtNomePietanza)).getText();
        // Order row 1 of table 3 lists "1x Tiramisù", then "+Panna" on the next line indented by
        // five non-breaking spaces.
        assertEquals("1x Tiramisù\n\u00a0\u00a0\u00a0\u00a0\u00a0+Panna\n", dishes.toString());
        int added = dishes.toString().indexOf("+Panna");
        // The span over the first character of "+Panna" must carry the added color, 0xFF009933.
        assertEquals(0xFF009933, dishes.getSpans(added, added + 1, ForegroundColorSpan.class)[0].getForegroundColor());

        DettaglioTavoloActivity five = table("5");
        ListView fiveOrders = loaded(five, R.id.lstComande, 1);
        Spanned removed = (Spanned) ((TextView) fiveOrders.getAdapter().getView(0, null, fiveOrders).findViewById(R.id.txtNomePietanza)).getText();
        int minus = removed.toString().indexOf("-Cipolla");
        // "-Cipolla" is found past the start of table 5's only row, and its span carries the
        // removed color, 0xFFC7001B.
        assertTrue(minus > 0);
        assertEquals(0xFFC7001B, removed.getSpans(minus, minus + 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }
}
