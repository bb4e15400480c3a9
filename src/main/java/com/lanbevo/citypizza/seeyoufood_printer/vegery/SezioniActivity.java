/*
 * Lets the user choose which menu sections a discount applies to. The discount arrives as the
 * "Sconti" intent extra. A "getTipiAlimenti" POST fetches the location's sections, and the JSON
 * reply becomes Sezioni objects in SezioniList, with those already on the discount marked
 * selected. Taps on list rows flip each object's selezione flag. The save button then rebuilds the
 * discount's sezioni list and its sezioniMenu text from the flagged items and returns the discount
 * to the caller. SezioniList is the state shared by the response handler, the click listener and
 * the save handler.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Adapter.SezioniAdapter;
import com.lanbevo.citypizza.seeyoufood_printer.Classi.Sconti;
import com.lanbevo.citypizza.seeyoufood_printer.Classi.Sezioni;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SezioniActivity extends AppCompatActivity {

    DettaglioScontiActivity dsa;
    List<Sezioni> SezioniList = new ArrayList<Sezioni>();
    Sconti sconto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sezioni);

        // The discount's sezioni list drives the preselection below and is replaced on save, and
        // sezioniMenu is rewritten on save.
        sconto = (Sconti) getIntent().getExtras().get("Sconti");
        Log.i("DAReeeeeeee3", "RESULT,,,,,,:" + sconto.sezioniMenu);


        // The request is asynchronous, so the list fills in later. The save button is wired at
        // once. Until the response arrives, SezioniList is empty, and saving closes the screen
        // without changing the discount's sections.
        getTipiAlimenti();
        salvaCheck();

    }

    private void getTipiAlimenti() {

        // The library constructor arguments are: no fix for the no-response exception, port 80 for
        // HTTP and port 443 for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        // The location id from the shared Utility state scopes the request to one location.
        String idLocation = Utility.mem().idLocation;

        params.add("action", "getTipiAlimenti");
        params.add("start", "0");
        // Paging values sent with the request: start 0, limit 100.
        params.add("limit", "100");
        params.add("IDLocation", idLocation);


        // The loopj handler delivers its callbacks on the thread that issued the request, here the
        // UI thread, so start_listSez can touch views directly.
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                Log.i("DAR_SEZIONI", "RESULT_SEZIONI:" + result);

                start_listSez(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // On failure the list stays empty, so saving just closes the screen.
                Log.i("GINGU", "ERROR");
            }
        });

        // This runs as soon as the request is queued, before any response.
        Log.i("GINGU", "RESULT Dario1: loaddata finito");

    }

    private void start_listSez(String results) {

        ListView listview = (ListView) findViewById(R.id.lista_sezioni);

        try {


            // The reply must be a JSON array of objects, each with string fields "IDService" and
            // "Name".
            JSONArray json = new JSONArray(results);


            for (int i = 0; i < json.length(); i++) {

                JSONObject child = json.getJSONObject(i);
                Sezioni sezioni = new Sezioni();
                sezioni.IDService = child.getString("IDService");
                Log.i("DAR3", "RESULT:" + sezioni.IDService);
                sezioni.name = child.getString("Name");
                Log.i("DAR3", "RESULT:" + sezioni.name);

                // Preselect the sections already assigned to this discount
                Log.i("GINGU", "QUANTI SEZIONI:" + sconto.sezioni.size());
                // Matching is by IDService string equality, so a discount holding IDService "7"
                // preselects the fetched row whose IDService is "7".
                for (int j = 0; j < sconto.sezioni.size(); j++) {
                    if (sconto.sezioni.get(j).IDService.equals(sezioni.IDService)) {
                        Log.i("DAR3", "SETTO SELEZIONE TRUE: " + sconto.sezioni.get(j).name);
                        sezioni.selezione = true;
                    }
                }
                SezioniList.add(sezioni);
            }


        } catch (Exception error) {
            // A parse error stops the loop, but rows parsed before it stay in SezioniList and are
            // still shown.
            Log.i("SONO IN ERRORE", error.getLocalizedMessage());
        }


        // The adapter is attached outside the try, so the list is shown even after a partial
        // parse.
        SezioniAdapter adapter = new SezioniAdapter(SezioniActivity.this, SezioniList, R.layout.activity_sezioni_list);
        listview.setAdapter(adapter);
        listview.setEnabled(true);


        // Toggle the selection of the clicked section and update its colours
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection state lives on the Sezioni object itself, and the save button
                // reads it later.
                Sezioni itemValue = SezioniList.get(position);
                CheckedTextView checkName = null;

                CheckedTextView checkNameActivity = view.findViewById(R.id.nomeSezione);


                if (itemValue.selezione) {
                    checkName = (CheckedTextView) view.findViewById(R.id.nomeSezione);
                    // Deselected style: light background with black text.
                    checkName.setBackgroundColor(Color.parseColor("#F4F1F1"));
                    checkName.setTextColor(Color.parseColor("#000000"));
                    checkNameActivity.setChecked(false);
                    itemValue.selezione = false;
                } else {
                    checkName = (CheckedTextView) view.findViewById(R.id.nomeSezione);
                    // Selected style: coloured background with light text.
                    checkName.setBackgroundColor(Color.parseColor("#94446c"));
                    checkName.setTextColor(Color.parseColor("#F4F1F1"));
                    checkNameActivity.setChecked(true);
                    itemValue.selezione = true;
                }

                SezioniList.set(position, itemValue);


                Log.i("DARIO", "Click in questa posizione: " + position);


            }


        });


    }


    private void salvaCheck() {

        Button salvascelta = findViewById(R.id.salvaScelta);
        salvascelta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Before the sections have loaded, or when they failed to, there is nothing to
                // choose from: the screen closes and the discount keeps its sections.
                if (SezioniList.isEmpty()) {
                    finish();
                    return;
                }
                // Clearing first makes the saved list exactly the current selection, so sections
                // the user deselected drop out.
                sconto.sezioni.clear();
                sconto.sezioniMenu = "";

                for (int i = 0; i < SezioniList.size(); i++) {
                    if (SezioniList.get(i).selezione == true) {
                        sconto.sezioni.add(SezioniList.get(i));
                        // Builds a comma-separated label: selecting "Pizze" and then "Bibite"
                        // gives "Pizze, Bibite". With nothing selected, both the list and the
                        // label end up empty.
                        if (sconto.sezioniMenu.equals(""))
                            sconto.sezioniMenu = SezioniList.get(i).name;
                        else
                            sconto.sezioniMenu = sconto.sezioniMenu + ", " + SezioniList.get(i).name;
                    }
                    Log.i("GINGU", "SEZIONI:::" + sconto.sezioniMenu);

                }


                Intent returnIntent = new Intent();
                // The updated discount goes back under the same "Sconti" key it arrived with, and
                // RESULT_OK marks the change as saved.
                returnIntent.putExtra("Sconti", sconto);
                setResult(RESULT_OK, returnIntent);
                finish();


            }

        });


    }

}
