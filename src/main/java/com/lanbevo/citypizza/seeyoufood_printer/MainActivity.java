/*
 * Fills the shared Utility store with this location's identity and print settings, and links the
 * home buttons to their screens. onCreate records the activity, the location's id, name and token,
 * notes whether a Bluetooth printer is paired, and then calls loadAll. loadAll posts to
 * getConfigLocation, and its reply comes back on the main thread to fillConfig, which sets
 * Utility's IPs, ports and template and the two flags here. Utility.urlService must be set before
 * onCreate, because extService and the request URL are both built from it.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging.NotificaRicevutaActivity;
import com.lanbevo.citypizza.seeyoufood_printer.Tavoli.PannelloTavoliActivity;
import com.lanbevo.citypizza.seeyoufood_printer.utils.BluetoothUtil;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.AiutoActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.OrdiniActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.ProdottiActivity;
import com.lanbevo.citypizza.seeyoufood_printer.vegery.ScontiActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen. It gives Utility the location's identity and print settings, which every other
 * screen and the print jobs read, and opens the back office screens.
 */
public class MainActivity extends AppCompatActivity {

    /** Set from the location's settings: the backend is told when an order is printed. */
    public boolean hasPrinterFeedback = false;
    /** Set from the location's settings: a printer whose IP carries '*' prints labels. */
    public boolean hasPrinterEtichette = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Utility.mem().ma = this;
        Utility.mem().idLocation = getString(R.string.idLocation);
        Utility.mem().nameLocation = getString(R.string.nameLocation);
        // The token goes in the POST body of loadAll's request, not in its query string.
        Utility.mem().token = getString(R.string.token);
        // updateResource is posted to extService, on the same backend
        Utility.mem().extService = Utility.mem().urlService;
        // This is evaluated once per creation, so the pairing state at this moment decides where
        // tickets go until the flag is set again.
        BluetoothUtil.isBlueToothPrinter = BluetoothUtil.getPairedPrinter() != null;

        // Each click starts its screen with an intent that carries no extras.
        apriConClick(R.id.bttOrdini, OrdiniActivity.class);
        apriConClick(R.id.bttProdotti, ProdottiActivity.class);
        apriConClick(R.id.bttSconti, ScontiActivity.class);
        apriConClick(R.id.bttAiuto, AiutoActivity.class);
        apriConClick(R.id.bttTavoli, PannelloTavoliActivity.class);

        // With false, the first load shows no toast.
        loadAll(false);
    }

    private void apriConClick(int idBottone, final Class<?> schermata) {
        findViewById(idBottone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, schermata));
            }
        });
    }

    /**
     * Fetches the location's print settings into Utility (printer IPs and ports, print template)
     * and the two printer flags. After a save (aggiornato true) a toast confirms the new settings.
     */
    public void loadAll(final boolean aggiornato) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("token", Utility.mem().token);
        // IDLocation and IDLang go in the query string; lang is read from Utility and is not set
        // in this class.
        client.post(Utility.mem().urlService + "?action=getConfigLocation&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String r) {
                Log.i("GINGU", "RESULT CONFIG:" + r);
                // fillConfig catches its own errors, so the toast follows any reply the client
                // reports as a success, even one that could not be parsed.
                fillConfig(r);
                if (aggiornato) {
                    Toast.makeText(MainActivity.this, "Configurazioni aggiornate", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request leaves the settings in Utility and the flags as they were.
                Log.i("GINGU", "ERROR CONFIG");
            }
        });
    }

    /**
     * Reads the getConfigLocation reply; as in ConfigurazioniActivity the last object wins.
     */
    private void fillConfig(String dati) {
        // A JSON error, such as a missing ipPrinter, portPrinter or templateStampa key, ends the
        // loop where it happens: values set from earlier objects, and from earlier lines of the
        // failing object, stay in place.
        try {
            JSONArray array = new JSONArray(dati);
            for (int i = 0; i < array.length(); i++) {
                JSONObject config = array.getJSONObject(i);
                Utility.mem().ips = Arrays.asList(config.getString("ipPrinter").split("\\|"));
                Utility.mem().ports = Arrays.asList(config.getString("portPrinter").split("\\|"));
                Utility.mem().templateStampa = config.getString("templateStampa");
                // A flag changes only when its key is present, so a reply without the key keeps
                // the previous value (false at first); "1" gives true and any other value gives
                // false.
                if (config.has("hasPrinterFeedback")) {
                    hasPrinterFeedback = config.getString("hasPrinterFeedback").equals("1");
                }
                if (config.has("hasPrinterEtichette")) {
                    hasPrinterEtichette = config.getString("hasPrinterEtichette").equals("1");
                }
            }
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage() + " CONFIG");
        }
    }

    /** Two sample tickets on the first printer. */
    public void testStampa() {
        new NotificaRicevutaActivity.LongTestOperation().execute("");
    }
}
