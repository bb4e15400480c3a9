/*
 * Drives the products, menu change, discount and help screens against the backend set up by
 * AppHarness. It checks both what each screen shows and what the backend holds or the outbox
 * receives afterwards. Each test first starts MainActivity so that Utility holds the location,
 * token and print settings, and then builds the screens directly. A refusal from the backend is
 * provoked by setting the token to "scaduto", after which the screens show a dialog titled "Ops!".
 * Inside blocks synchronized on backend.data(), the assertions expect the screen to still show its
 * earlier state.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import static com.lanbevo.citypizza.seeyoufood_printer.AppHarness.started;
import static com.lanbevo.citypizza.seeyoufood_printer.AppHarness.text;
import static com.lanbevo.citypizza.seeyoufood_printer.AppHarness.waitUntil;
import static com.lanbevo.citypizza.seeyoufood_printer.TablesTest.click;
import static com.lanbevo.citypizza.seeyoufood_printer.TablesTest.latestTitle;
import static com.lanbevo.citypizza.seeyoufood_printer.TablesTest.loaded;
import static com.lanbevo.citypizza.seeyoufood_printer.TablesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbevo.citypizza.seeyoufood_printer.Classi.Sconti;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.AiutoActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.DettaglioAiutoActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.DettaglioScontiActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.ModificaMenuActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.ProdottiActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.ScontiActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.SezioniActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuDiscountsHelpTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Before
    public void start() {
        // Runs before each test so that Utility holds the token and settings the screens' requests
        // use.
        app.startMain();
    }

    /**
     * Sets the text directly; no key events or focus changes are involved.
     */
    private static void type(Activity screen, int view, String text) {
        ((EditText) screen.findViewById(view)).setText(text);
    }

    /** Title and message of the latest alert, of the platform or of AppCompat. */
    private static String alert() {
        // Works for both dialog kinds: a platform AlertDialog's title comes from its shadow, and
        // an AppCompat one's comes from its alertTitle view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        CharSequence title = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle()
                : ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // With an empty title only the message is returned; otherwise the result is "title:
        // message", as in "Campo vuoto: Compila campo motivo richiesta modifica menù".
        return title == null || title.length() == 0 ? message : title + ": " + message;
    }

    private JSONObject discount(String id) throws Exception {
        // Discounts match on IDScontistica; the result is null once a discount is deleted.
        return app.held("sconti", "IDScontistica", id);
    }

    /** The discount screen as a tap on that row of the discounts opens it. */
    private DettaglioScontiActivity discountScreen(int position) {
        // A fresh list is built on each call and is expected to hold two rows, so position is 0 or
        // 1; started checks that the detail screen opened and builds it from the list's intent.
        ScontiActivity list = Robolectric.buildActivity(ScontiActivity.class).setup().get();
        click(loaded(list, R.id.listasconti, 2), position);
        return started(list, DettaglioScontiActivity.class);
    }

    @Test
    public void productsBySectionSearchSoldOutAndToggle() throws Exception {
        ProdottiActivity products = Robolectric.buildActivity(ProdottiActivity.class).setup().get();
        // Six products are expected when no filter is set.
        ListView list = loaded(products, R.id.lalistaprodotti, 6);
        assertEquals("Margherita", row(list, 0, R.id.nameService));
        // Prices are shown with two decimals and a euro sign.
        assertEquals("6.00 €", row(list, 0, R.id.prePro));
        assertEquals("disponibile", row(list, 0, R.id.prEsau));
        assertEquals("esaurito", row(list, 2, R.id.prEsau));
        LinearLayout sections = products.findViewById(R.id.layout_categorie);
        // There are three section buttons, and the one at index 1 is Bevande.
        waitUntil(() -> sections.getChildCount() == 3);
        assertEquals("Bevande", ((Button) sections.getChildAt(1)).getText().toString());

        // Tapping a section shows only its products, two for Bevande.
        sections.getChildAt(1).performClick();
        assertEquals("Coca Cola", row(loaded(products, R.id.lalistaprodotti, 2), 0, R.id.nameService));
        type(products, R.id.cercaProd, "diav");
        // The search ignores case: "diav" finds Diavola.
        products.findViewById(R.id.vaiBtnProd).performClick();
        assertEquals("Diavola", row(loaded(products, R.id.lalistaprodotti, 1), 0, R.id.nameService));
        // The sold-out filter leaves only Bufala; list is the same ListView read at the start, so
        // its adapter count reflects the filter.
        products.findViewById(R.id.esauritiBtn).performClick();
        waitUntil(() -> row(products.findViewById(R.id.lalistaprodotti), 0, R.id.nameService).equals("Bufala"));
        assertEquals(1, list.getAdapter().getCount());

        // a tap switches the product between sold out and available, on extService
        type(products, R.id.cercaProd, "");
        // An empty search shows all six products again.
        products.findViewById(R.id.vaiBtnProd).performClick();
        // Row 0, Margherita, was available before the tap; the alert is read right after the tap,
        // and the backend change is waited for next.
        click(loaded(products, R.id.lalistaprodotti, 6), 0);
        assertEquals("Cambio effettuato", alert());
        app.waitHeld("prodotti", "IDResource", "10", "Esaurito", "1");
        // until the reload answers, the list still holds the products
        synchronized (app.backend.data()) {
            // While the monitor is held, the reload has time to be requested and the looper is
            // run, yet the list must still show the old rows.
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Margherita", row(products.findViewById(R.id.lalistaprodotti), 0, R.id.nameService));
        }
        // Once the monitor is released, the reload comes through with six rows and Margherita is
        // now marked sold out.
        waitUntil(() -> ((ListView) products.findViewById(R.id.lalistaprodotti)).getAdapter().getCount() == 6);
        assertEquals("esaurito", row(products.findViewById(R.id.lalistaprodotti), 0, R.id.prEsau));
        // Row 2 was sold out at the start, so this tap makes product 12 available again.
        click(products.findViewById(R.id.lalistaprodotti), 2);
        app.waitHeld("prodotti", "IDResource", "12", "Esaurito", "0");
        // refused by the backend, a change says so after its confirmation
        Utility.mem().token = "scaduto";
        // This tap on row 1 is made with the refused token, so the dialog title waited for is the
        // refusal's.
        click(loaded(products, R.id.lalistaprodotti, 6), 1);
        waitUntil(() -> "Ops!".equals(latestTitle()));

        products.findViewById(R.id.modificaMenu).performClick();
        assertEquals(ModificaMenuActivity.class.getName(), shadowOf(products).getNextStartedActivity().getComponent().getClassName());
    }


    @Test
    public void aMenuChangeRequestIsMailedAndSent() throws Exception {
        ModificaMenuActivity request = Robolectric.buildActivity(ModificaMenuActivity.class).setup().get();
        // An empty reason only raises an alert; the final outbox check shows that nothing was
        // mailed at this step.
        request.findViewById(R.id.inviaModMenu).performClick();
        assertEquals("Campo vuoto: Compila campo motivo richiesta modifica menù", alert());
        type(request, R.id.descrModMenu, "Togliere la Bufala dal menu");
        request.findViewById(R.id.inviaModMenu).performClick();
        // The screen finishes once the request is sent.
        waitUntil(request::isFinishing);
        // The subject joins the location name and the fixed text with a comma, and the body ends
        // with a dashed line.
        assertEquals("Oggetto: Pizzeria Centro,richiesta modifica menù\nTogliere la Bufala dal menu\n----\n", app.outboxText());
    }

    @Test
    public void theDiscountsListShowsEachDiscountAndOpensIt() throws Exception {
        ScontiActivity list = Robolectric.buildActivity(ScontiActivity.class).setup().get();
        ListView discounts = loaded(list, R.id.listasconti, 2);
        // Start and end times keep their seconds, and the end label starts with two spaces.
        assertEquals("Dalle 12:00:00", row(discounts, 0, R.id.oraInizio));
        assertEquals("  alle 15:00:00", row(discounts, 0, R.id.oraFine));
        assertEquals("10% su ", row(discounts, 0, R.id.sconto));
        assertEquals("TAKEWAY", row(discounts, 0, R.id.tipo));
        assertEquals("Valido solo per Pizze", row(discounts, 0, R.id.sezioniMenu));
        // Days appear in ascending order of their numbers, with Sunday (Dom) as 0, hence "Dom,
        // Sab" in row 1.
        assertEquals("Lun, Mar, Mer, Gio, Ven", row(discounts, 0, R.id.giorniSettimana));
        assertEquals(1f, discounts.getAdapter().getView(0, null, discounts).getAlpha(), 0);
        assertEquals("Valido per tutte le sezioni", row(discounts, 1, R.id.sezioniMenu));
        assertEquals("Dom, Sab", row(discounts, 1, R.id.giorniSettimana));
        assertEquals(0.4f, discounts.getAdapter().getView(1, null, discounts).getAlpha(), 0);

        list.findViewById(R.id.nuovoProd).performClick();
        Intent create = shadowOf(list).getNextStartedActivity();
        // A new discount is opened without the "sconti" extra, while an existing one is opened
        // with its Sconti object.
        assertFalse(create.hasExtra("sconti"));
        click(discounts, 1);
        assertEquals("2", ((Sconti) shadowOf(list).getNextStartedActivity().getSerializableExtra("sconti")).IDScontistica);
    }

    @Test
    public void editingADiscountChecksItsFieldsThenSavesIt() throws Exception {
        // This is set in the backend before the screen loads, so the edit screen names two
        // sections joined with ", ".
        discount("1").put("IDSService", "1,2");
        DettaglioScontiActivity edit = discountScreen(0);
        assertTrue(((CheckBox) edit.findViewById(R.id.lunCheck)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.domCheck)).isChecked());
        // The start and end times are split into separate hour and minute fields.
        assertEquals("12", text(edit, R.id.oraIni));
        assertEquals("00", text(edit, R.id.minFi));
        assertEquals("10", text(edit, R.id.sconto2));
        assertEquals("TAKEWAY", ((Spinner) edit.findViewById(R.id.spinnerTipo)).getSelectedItem());
        assertEquals("Pizze, Bevande", text(edit, R.id.leSezioniMenu));

        // The values are typed without padding: 8 and 5 are saved as "08:05:00" with the seconds
        // at 00, while the untouched end time stays "15:00:00".
        type(edit, R.id.oraIni, "8");
        type(edit, R.id.minIni, "5");
        type(edit, R.id.sconto2, "20");
        ((CheckBox) edit.findViewById(R.id.venCheck)).setChecked(false);
        ((CheckBox) edit.findViewById(R.id.domCheck)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.abilitatoCheck)).setChecked(false);
        // Turning Friday off and Sunday on changes Monday to Friday, "1,2,3,4,5", into
        // "0,1,2,3,4", since Sunday is 0; the unchecked Abilitato box saves "0".
        edit.findViewById(R.id.salva).performClick();
        assertEquals("Salvataggio effettuato", alert());
        // Saving leaves the sections label unchanged.
        assertEquals("Pizze, Bevande", text(edit, R.id.leSezioniMenu));
        // The discount value is waited on first, because the save is asynchronous and the other
        // fields are read after it.
        app.waitHeld("sconti", "IDScontistica", "1", "Sconto", "20");
        assertEquals("08:05:00", discount("1").getString("OraInizio"));
        assertEquals("15:00:00", discount("1").getString("OraFine"));
        assertEquals("0,1,2,3,4", discount("1").getString("GiorniSettimana"));
        assertEquals("0", discount("1").getString("Abilitato"));
        assertEquals("TAKEWAY", discount("1").getString("typeOrdine"));
        // The sections set through the backend at the start are saved back unchanged.
        assertEquals("1,2", discount("1").getString("IDSService"));

        // refused by the backend, the save says so after its confirmation
        Utility.mem().token = "scaduto";
        edit.findViewById(R.id.salva).performClick();
        waitUntil(() -> "Ops!".equals(latestTitle()));
    }

    @Test
    public void theFirstWrongFieldShowsItsMessageAndNothingIsSent() throws Exception {
        DettaglioScontiActivity edit = discountScreen(0);
        // Each row holds a view id name, a wrong value and the expected alert. An empty minute
        // field gives the range message, letters in an hour field give the text message, and both
        // "1,5" and "1.5" are rejected for the discount.
        String[][] cases = {
                {"oraIni", "24", "Campo errato: Il campo ore deve essere in un range da 0 a 23"},
                {"oraFi", "ab", "Campo errato: Il campo orario non può essere vuoto, contenere lettere o virgola"},
                {"oraIni", "8a", "Campo errato: Il campo orario non può essere vuoto, contenere lettere o virgola"},
                {"minIni", "60", "Campo errato: Il campo minuti deve essere in un range da 0 a 59"},
                {"minFi", "", "Campo errato: Il campo minuti deve essere in un range da 0 a 59"},
                {"sconto2", "1,5", "Campo errato: Il campo prezzo prodotto non può contenere lettere o virgola"},
                {"sconto2", "1.5", "Campo errato: Il campo prezzo prodotto non può contenere lettere o virgola"},
                {"sconto2", "100", "Campo errato: Il campo sconto deve essere in un range da 0 a 99"},
        };
        for (String[] wrong : cases) {
            // each case also has a wrong discount: the earlier field is the one named
            type(edit, R.id.sconto2, "150");
            // Resolves the id name from the table to the view's id.
            int field = edit.getResources().getIdentifier(wrong[0], "id", edit.getPackageName());
            // The old text is kept so the field can be restored, leaving the next case with only
            // its own wrong value besides the discount.
            String before = text(edit, field);
            type(edit, field, wrong[1]);
            edit.findViewById(R.id.salva).performClick();
            // The field's name labels a failing assertion.
            assertEquals(wrong[0], wrong[2], alert());
            type(edit, field, before);
        }
        // This gives any save sent by mistake time to reach the backend; the discount must still
        // be 10.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("10", discount("1").getString("Sconto"));
    }

    @Test
    public void sectionsChosenForADiscountAreSavedWithIt() throws Exception {
        DettaglioScontiActivity edit = discountScreen(0);
        // saved before the sections have loaded, the discount keeps its own
        edit.findViewById(R.id.leSezioniMenu).performClick();
        Intent early = shadowOf(edit).getNextStartedActivityForResult().intent;
        synchronized (app.backend.data()) {
            SezioniActivity unloaded = Robolectric.buildActivity(SezioniActivity.class, early).setup().get();
            unloaded.findViewById(R.id.salvaScelta).performClick();
            assertTrue(unloaded.isFinishing());
            // Hands the chooser's result to the edit screen, as the platform would when the
            // chooser returns.
            shadowOf(edit).receiveResult(early, shadowOf(unloaded).getResultCode(), shadowOf(unloaded).getResultIntent());
        }
        // Pizze is the section this discount already had, as its list row showed.
        assertEquals("Pizze", text(edit, R.id.leSezioniMenu));

        edit.findViewById(R.id.leSezioniMenu).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        ActivityController<SezioniActivity> controller = Robolectric.buildActivity(SezioniActivity.class, chooser).setup();
        SezioniActivity sections = controller.get();
        ListView list = loaded(sections, R.id.lista_sezioni, 3);
        assertTrue(((android.widget.CheckedTextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor() == 0xFFF4F1F1);
        // Row 0 starts checked for this discount, so the two taps leave only Dolci: sections {1}
        // become {3}, saved as IDSService "3".
        click(list, 0);
        click(list, 2);
        sections.findViewById(R.id.salvaScelta).performClick();
        assertTrue(sections.isFinishing());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, shadowOf(sections).getResultIntent());
        assertEquals("Dolci", text(edit, R.id.leSezioniMenu));

        edit.findViewById(R.id.salva).performClick();
        app.waitHeld("sconti", "IDScontistica", "1", "IDSService", "3");
    }

    @Test
    public void aNewDiscountIsSavedForTheWholeDay() throws Exception {
        ScontiActivity list = Robolectric.buildActivity(ScontiActivity.class).setup().get();
        loaded(list, R.id.listasconti, 2);
        list.findViewById(R.id.nuovoProd).performClick();
        DettaglioScontiActivity create = started(list, DettaglioScontiActivity.class);
        // A new discount starts on DELIVERY, and saving with nothing filled in is refused.
        assertEquals("DELIVERY", ((Spinner) create.findViewById(R.id.spinnerTipo)).getSelectedItem());
        create.findViewById(R.id.salva).performClick();
        assertEquals("Dati errati: Compilare tutti i campi prima di salvare", alert());

        // The times are left empty, and they are saved as the whole day, from 00:00:00 to
        // 23:59:00.
        type(create, R.id.sconto2, "5");
        ((CheckBox) create.findViewById(R.id.domCheck)).setChecked(true);
        ((CheckBox) create.findViewById(R.id.sabCheck)).setChecked(true);
        ((CheckBox) create.findViewById(R.id.abilitatoCheck)).setChecked(true);
        create.findViewById(R.id.leSezioniMenu).performClick();
        Intent chooser = shadowOf(create).getNextStartedActivityForResult().intent;
        SezioniActivity sections = Robolectric.buildActivity(SezioniActivity.class, chooser).setup().get();
        ListView sectionList = loaded(sections, R.id.lista_sezioni, 3);
        // Nothing is preselected for a new discount, so rows 0 and 1 give "1,2".
        click(sectionList, 0);
        click(sectionList, 1);
        sections.findViewById(R.id.salvaScelta).performClick();
        shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, shadowOf(sections).getResultIntent());
        create.findViewById(R.id.salva).performClick();
        waitUntil(() -> alert().startsWith("Sconto creato"));
        // The new discount gets the next id, 3, after the two existing ones.
        JSONObject created = discount("3");
        assertEquals("00:00:00", created.getString("OraInizio"));
        assertEquals("23:59:00", created.getString("OraFine"));
        assertEquals("5", created.getString("Sconto"));
        assertEquals("0,6", created.getString("GiorniSettimana"));
        assertEquals("DELIVERY", created.getString("typeOrdine"));
        assertEquals("1,2", created.getString("IDSService"));
        // The screen closes only after its success dialog is confirmed.
        AppHarness.confirm();
        assertTrue(create.isFinishing());
    }

    @Test
    public void deletingADiscountAsksFirst() throws Exception {
        // Row 1 opens discount 2.
        DettaglioScontiActivity edit = discountScreen(1);
        edit.findViewById(R.id.eliminaBtn).performClick();
        assertEquals("Elimina sconto: Confermi di voler eliminare lo sconto?", alert());
        // Deletion runs only after the dialog's positive button is tapped.
        AppHarness.confirm();
        waitUntil(edit::isFinishing);
        assertNull(discount("2"));
        // Discount 1 stays.
        assertEquals(1, app.backend.data().getJSONArray("sconti").length());
    }

    @Test
    public void helpRequestsAreMailed() throws Exception {
        AiutoActivity help = Robolectric.buildActivity(AiutoActivity.class).setup().get();
        ListView requests = help.findViewById(R.id.aiuto_list);
        // The help list holds its two entries right after setup, with no wait.
        assertEquals(2, requests.getAdapter().getCount());
        click(requests, 0);
        // The first entry starts its screen with a "hardware" extra carrying the entry's text.
        assertEquals("Segnalazione hardware non funzionante", shadowOf(help).getNextStartedActivity().getStringExtra("hardware"));
        click(requests, 1);
        DettaglioAiutoActivity detail = started(help, DettaglioAiutoActivity.class);
        assertEquals("Richiedi Assistenza", text(detail, R.id.rich));

        detail.findViewById(R.id.inviaBtn).performClick();
        assertTrue(alert().startsWith("Campo vuoto"));
        type(detail, R.id.descrMotivo, "La stampante non si accende");
        // a help request is only mailed, with no order status to update
        Utility.mem().token = "scaduto";
        // Even with a refused token, the request is mailed and the screen closes.
        detail.findViewById(R.id.inviaBtn).performClick();
        waitUntil(detail::isFinishing);
        // Unlike the menu request, the parts of this subject are joined by a space.
        assertEquals("Oggetto: Pizzeria Centro Richiedi Assistenza\nLa stampante non si accende\n----\n", app.outboxText());
    }
}
