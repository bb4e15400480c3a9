/*
 * Shows one order of a table. The order is read from the intent, its dishes are fetched from the
 * service's getOrdine action, and the first element of the returned JSON array is parsed into an
 * Ordine. That Ordine's dishes are bound to a ComandeItemsAdapter and its total is displayed.
 * initView runs in onCreate and again each time the adapter reports a successful quantity change,
 * so every call rebinds the reprint button, resets the title and reloads the order. The reprint
 * button asks for confirmation, then hands the order id to NotificaRicevutaActivity.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Tavoli;

import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging.NotificaRicevutaActivity;
import com.lanbevo.citypizza.seeyoufood_printer.Modal.Tavolo;
import com.lanbevo.citypizza.seeyoufood_printer.Ordine;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;

public class DettaglioComandaActivity extends AppCompatActivity {
    /**
     * The order passed in under "COMANDA"; its id is sent as IDOrdine and used as the reprint
     * target.
     */
    private Tavolo comanda;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_comanda);
        // The caller must put a serializable Tavolo under "COMANDA", as
        // DettaglioTavoloActivity.apriDettaglioComanda does.
        comanda = (Tavolo) getIntent().getSerializableExtra("COMANDA");
        initView();
    }


    /**
     * Public because ComandeItemsAdapter calls it after each quantity update. Each call replaces
     * the button listener and starts a new load.
     */
    public void initView() {
        Button bttRistampa = (Button) findViewById(R.id.bttRistampa);
        bttRistampa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chiediConfermaDiRistampa(comanda);
            }
        });


        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(comanda.nomeTavolo);
        loadOrdine();


    }

    private void refreshTotale(Ordine o) {

        TextView txtTotale = (TextView) findViewById(R.id.txtPrice);
        // The total comes from the loaded Ordine and is formatted with Utility.getPriceFormat.
        txtTotale.setText(Utility.getPriceFormat(o.total));

    }

    /**
     * Only the element at index 0 is read. An empty array leaves the list and total as they were,
     * and parse errors are only logged.
     */
    private void fillOrdini(String res) {
        Log.i("GINGU", res);
        try {
            JSONArray arrayOrdini = new JSONArray(res);
            if (arrayOrdini.length() > 0) {
                try {
                    Ordine o = new Ordine();
                    o.loadData(arrayOrdini, 0);
                    ListView lstitems = (ListView) findViewById(R.id.lstItems);
                    // A fresh adapter on every load keeps the list in step with the server. The
                    // activity itself is passed in so rows can trigger the next reload.
                    lstitems.setAdapter(new ComandeItemsAdapter(this, o.pietanze, 100, R.layout.comandeitems_list_layout, "",this));
                    // Tapping a row does nothing; quantities are changed through the row buttons.
                    lstitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        }
                    });
                    refreshTotale(o);

                } catch (Exception ex) {
                    Log.e("GINGU", "ERROR ORDINE" + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            Log.e("GINGU", "ERROR ORDINE" + ex.getMessage());
        }
    }


    private void loadOrdine() {
        Log.i("GINGU", "CARICO ORDINI");
        // With no connectivity a message is shown and no request is made, so the current list
        // stays.
        if (!Utility.hasConnectivity(this, true)) {
            Utility.mem().showMSG(this, "Nessuna connessione", "Controlla di avere una connessione ad internet attiva");
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        final RequestParams params = new RequestParams();
        params.add("token", Utility.mem().token);
        params.add("IDOrdine",comanda.id);
        Log.i("GINGU", Utility.mem().urlService + "?action=getOrdine&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang + "&IDOrdine="+comanda.id);
        // IDLocation and IDLang go in the URL query, while the token and IDOrdine go in the POST
        // body.
        client.post(Utility.mem().urlService + "?action=getOrdine&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("GINGU", "RESULT:" + res + Utility.mem().urlService);
                fillOrdini(res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Failure is only logged; the screen keeps its last content.
                Log.i("GINGU", "ERROR");
            }
        });
    }


    private void chiediConfermaDiRistampa(final Tavolo tavishare) {
        // The dialog is built inside runOnUiThread so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(DettaglioComandaActivity.this)
                        .setTitle("Ristampare?")
                        .setDescription("Vuoi stampare di nuovo la comanda?")
                        .setStyle(Style.HEADER_WITH_TITLE)
                        .setPositiveText("RISTAMPA")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Printing is left to NotificaRicevutaActivity. It receives TITLE
                                // "PRINTORDER" and the order id under the AlarmClock.EXTRA_MESSAGE
                                // key, which the receiver must read with that same key.
                                Intent intent = new Intent(DettaglioComandaActivity.this, NotificaRicevutaActivity.class);
                                intent.putExtra("TITLE", "PRINTORDER");
                                intent.putExtra(AlarmClock.EXTRA_MESSAGE, tavishare.id);
                                startActivity(intent);

                            }
                        })
                        .setNegativeText("ANNULLA")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            // Cancel takes no further action.
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        })
                        .show();
            }
        });
    }

}
