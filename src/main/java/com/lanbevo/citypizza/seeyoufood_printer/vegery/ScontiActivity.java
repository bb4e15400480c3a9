/*
 * Shows the location's discount rules from the remote service and opens an editor for a new or a
 * tapped rule. The list is fetched in onResume rather than onCreate, so coming back from the
 * editor reloads it. Each response clears and refills ScontiList, which the adapter and the click
 * listener share. Each rule's comma-separated section IDs are paired by position with its ",
 * "-joined section names to build Sezioni entries.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Adapter.ScontiAdapter;
import com.lanbevo.citypizza.seeyoufood_printer.Classi.Sconti;
import com.lanbevo.citypizza.seeyoufood_printer.Classi.Sezioni;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScontiActivity extends AppCompatActivity {
    List<Sconti> ScontiList = new ArrayList<Sconti>();
    Sconti sconto;
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sconti);
        this.setTitle("Sconti");
        indietro();
         nuovoPr();
    }

    /**
     * Wires the new-discount button to open DettaglioScontiActivity, passing the sconto field
     * under the key "Sconti".
     */
    private void nuovoPr() {
        // listener clic
        Button nuovoProd = findViewById(R.id.nuovoProd);

        //INVIA A NUOVO SCONTO
        nuovoProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScontiActivity.this, DettaglioScontiActivity.class);
                intent.putExtra("Sconti", sconto);
                startActivity(intent);


            }
        });

    }

    @Override
    protected void onResume(){
        super.onResume();
         // Fetching here means every return to this screen, including from the editor, refetches
         // the rules and shows the latest edits.
         getPriceManagement();
    }

    /**
     * Posts getPriceManagement with only the action, location and token, with no paging
     * parameters; on success start_PriceManagement rebuilds the list.
     */
    private void getPriceManagement() {
        // OTTIENI LISTA SCONTI
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.add("action", "getPriceManagement");


        params.add("IDLocation", Utility.mem().idLocation);
        Log.i("ALB2", "Utility.mem().idLocation:" + Utility.mem().idLocation);
        params.add("token", Utility.mem().token);
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                //Risponde lista sconti
                Log.i("ALB2", "RESULT getPriceManagement:" + responseString);


                start_PriceManagement(responseString);

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
        Log.i("GINGU", "RESULT Alberto1: loaddata finito");

    }

    /**
     * Only JSONException is caught. A missing key stops parsing at that rule, and the adapter
     * below is still set with the rules already added.
     */
    private void start_PriceManagement(String result) {
        ListView lalist = findViewById(R.id.listasconti);
        ScontiList.clear();
        JSONArray Results;
        try {
            Results = new JSONArray(result);
            for (int i = 0; i < Results.length(); i++) {
                JSONObject r = Results.getJSONObject(i);
                final Sconti scont = new Sconti();
                scont.oraInizio = r.getString("OraInizio");
                scont.sconto = r.getString("Sconto");

                scont.giorniSettimana = r.getString("GiorniSettimana");
                scont.oraFine = r.getString("OraFine");
                scont.tipo = r.getString("typeOrdine");
                scont.sezioniMenu = r.getString("Services");

                scont.IDScontistica = r.getString("IDScontistica");
                scont.abilitato = r.getString("Abilitato");
                String IDServices;
                IDServices = r.getString("IDSService");
                // IDSService è una lista di ID separati da virgola
                StringTokenizer myTokens = new StringTokenizer(IDServices, ",");
                // Services holds the names of those sections, in the same order, joined by ", ".
                String[] nomiSezioni = scont.sezioniMenu.split(", ");
                // StringTokenizer skips empty tokens, so "3,,5" yields just "3" and "5"; the empty
                // check below guards the same case.
                while (myTokens.hasMoreTokens()) {
                    String IDService = myTokens.nextToken();
                    if (!IDService.equals("")) {
                        Sezioni sezione = new Sezioni();
                        sezione.IDService = IDService;
                        // The list's size before the add counts the IDs already paired, so it
                        // indexes the matching name. Example: IDSService "3,5" with Services
                        // "Pizze, Bibite" gives 3→Pizze (index 0) and 5→Bibite (index 1).
                        sezione.name = nomiSezioni[scont.sezioni.size()];
                        scont.sezioni.add(sezione);
                    }

                }
                ScontiList.add(scont);
            }
        } catch (JSONException e) {
            Log.i("SONO IN ERRORE", e.getLocalizedMessage());
        }



        // A new adapter over the same field list that the click listener reads by position.
        ScontiAdapter adapter = new ScontiAdapter(this, ScontiList, R.layout.activity_lalistasconti);
        lalist.setAdapter(adapter);
        lalist.setEnabled(true);
        lalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("ALBERTO", "CIAO " + position);
                // The tapped rule is passed to the editor under the key "sconti".
                final Sconti st = ScontiList.get(position);
                Intent intent = new Intent(ScontiActivity.this, DettaglioScontiActivity.class);
                intent.putExtra("sconti", st);
                startActivity(intent);
            }
        });
    }



    /**
     * Wires the back button to finish, which closes this screen.
     */
    private void indietro() {

        Button indieBtn =  findViewById(R.id.indieBtn);
        indieBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }
}
