/*
 * Lists a location's orders and opens the tapped one in DettaglioOrdiniActivity. Every load goes
 * through getOrdiniLocale. It posts the token and location id from Utility.mem(), a status of
 * "open" or "all" and the search text, then passes the JSON reply to start_listOpen, which
 * rebuilds OrdineList and the list adapter. Two filter buttons choose the status and swap colors,
 * so the active one is white with purple text. onResume resets to the open filter and reloads, so
 * the list refreshes each time the screen returns to the foreground.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Adapter.OrdiniAdapter;
import com.lanbevo.citypizza.seeyoufood_printer.Ordine;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrdiniActivity extends AppCompatActivity {


    /**
     * Both the load path and the item click listener use this list. It is cleared and refilled on
     * every successful response, and a tapped row's position indexes into it.
     */
    List<Ordine> OrdineList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordini);
        getSupportActionBar().hide();
        search();
        open_ordAperti();
        open_tuttiOrdini();
        indietro();
    }

    /**
     * onResume also runs after onCreate, so the first load happens here. It runs again after
     * returning from a detail or help screen. setOnClickListener replaces any earlier listener, so
     * repeating the wiring does not add duplicate handlers.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ImageView simbolo = findViewById((R.id.linkEsterno));
        simbolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idLoc = Utility.mem().idLocation;
                // The current location id goes into the query string of an external web page.
                // goLink then opens that page in whichever app handles ACTION_VIEW.
                String link = "https://orders.example/webapp2/app/index.php?IDLocation="+idLoc+"&marketplace=SANASANA ";
                goLink(link);
            }
        });

        ImageView info= findViewById((R.id.info));
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrdiniActivity.this);

                builder.setMessage("Richiedi di essere contattato?");
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing yes opens the help screen with a fixed request text as its
                        // extra.
                        Intent myIntent = new Intent(OrdiniActivity.this, DettaglioAiutoActivity.class);
                        myIntent.putExtra("richiesta", "Richiedi di essere contattato");
                        startActivity(myIntent);
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Toast.makeText(OrdiniActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                });

                builder.show();
            }
        });

        //default
        open_ordAperti();
        open_tuttiOrdini();
        EditText cercaordine = findViewById((R.id.cercaOrdine));
        String status = "open";
        String ricercaOrdini= cercaordine.getText().toString();
        // Any text still in the search field is applied to this reload.
        getOrdiniLocale(Utility.mem().token, Utility.mem().idLocation,status,ricercaOrdini);


    }

    private void goLink(String link) {

        Uri uri = Uri.parse(link);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    /**
     * The Vai search always queries with status "all", whichever filter button is highlighted, and
     * leaves the button colors unchanged.
     */
    private void search() {        //cerca

        final Button vai=  findViewById((R.id.vaiBtn));
        vai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("FRANCO","Ora puoi iscriverti");

                //search
                EditText etxtdata= findViewById((R.id.cercaOrdine));
                String ricercaOrdini= etxtdata.getText().toString();
                String token =Utility.mem().token;
                String idLocationInserit= Utility.mem().idLocation;

                Log.i("FRANCO100","IDLocInserito= "+ idLocationInserit);

                getOrdiniLocale(token, idLocationInserit,"all",ricercaOrdini);

            }

        });

    }


    private void open_tuttiOrdini() {
        final Button opentutti=  findViewById((R.id.tuttiOrdini));
        opentutti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button tuttiOrdini = findViewById((R.id.tuttiOrdini));
                Button ordAperti = findViewById((R.id.ordAperti));

                String colorCodeWhite = "#ffffff";
                String colorCodeSanasana = "#94446c";

                // The selected filter is shown as white with purple text, and the other button is
                // shown as purple with white text.
                tuttiOrdini.setBackgroundColor(Color.parseColor(colorCodeWhite));
                tuttiOrdini.setTextColor(Color.parseColor(colorCodeSanasana));


                ordAperti.setBackgroundColor(Color.parseColor(colorCodeSanasana));
                ordAperti.setTextColor(Color.parseColor(colorCodeWhite));

                String token = Utility.mem().token;
                String idLocatinserit = Utility.mem().idLocation;
                String status = "all";
                EditText cercaordine = findViewById((R.id.cercaOrdine));
                String ricercaOrdini= cercaordine.getText().toString();
                getOrdiniLocale(token, idLocatinserit,status,ricercaOrdini);

            }
        });
    }

    /**
     * The local names here are crossed with the ids: ordAperti holds the tuttiOrdini button and
     * the reverse. Go by the ids. The net effect highlights the ordAperti button as active.
     */
    private void open_ordAperti() {
        Button ordAperti = findViewById((R.id.tuttiOrdini));

        String colorCodeSanasana = "#94446c";
        String colorCodeWhite = "#ffffff";
        ordAperti.setBackgroundColor(Color.parseColor(colorCodeSanasana));
        ordAperti.setTextColor(Color.parseColor(colorCodeWhite));



        Button tuttiOrdini = findViewById((R.id.ordAperti));

        tuttiOrdini.setBackgroundColor(Color.parseColor(colorCodeWhite));
        tuttiOrdini.setTextColor(Color.parseColor(colorCodeSanasana));


        // This registers the click listener for the ordAperti button. It repeats the same color
        // swap and then loads status "open".
        tuttiOrdini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button tuttiOrdini = findViewById((R.id.ordAperti));

                String colorCodeSanasana = "#94446c";
                String colorCodeWhite = "#ffffff";

                tuttiOrdini.setBackgroundColor(Color.parseColor(colorCodeWhite));
                tuttiOrdini.setTextColor(Color.parseColor(colorCodeSanasana));


                Button ordAperti = findViewById((R.id.tuttiOrdini));

                ordAperti.setBackgroundColor(Color.parseColor(colorCodeSanasana));
                ordAperti.setTextColor(Color.parseColor(colorCodeWhite));

                String token = Utility.mem().token;
                String idLocatinserit = Utility.mem().idLocation;
                EditText cercaordine = findViewById((R.id.cercaOrdine));
                String ricercaOrdini= cercaordine.getText().toString();
                String status="open";
                getOrdiniLocale(token, idLocatinserit,status,ricercaOrdini);

            }
        });
    }

    private void indietro() {
        Button indietro = (Button) findViewById((R.id.indBtn));
        indietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //getOrdiniLocale
    private void getOrdiniLocale(String token, String IDLocation,String status, String searchQuery) {
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);

        RequestParams params = new RequestParams();
        params.add("searchQuery", searchQuery);
        params.add("action", "getOrdiniLocale");
        params.add("token",token);
        Log.i("FRAN", "RESULT: token set");

        params.add("IDLocation",IDLocation);
        params.add("start","0");
        params.add("limit","100");
        params.add("idOrdine","");
        params.add("status",status);
        params.add("richiediFattura","");


        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                Log.i("start_listOpen", "start_listOpen RESULT:" + response );

                // Replies go straight to the parser, and any reply arriving later overwrites the
                // list. When several requests are in flight, the one that finishes last wins.
                start_listOpen(response);


            }

            @Override
            public void onFailure(int i, Header[] headers, String error, Throwable t) {
                Log.i("FRAN", "ERROR");
                // On failure the previous list stays on screen and the user sees an error message.
                Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", OrdiniActivity.this);
            }
        });
        Log.i("FRAN", "RESULT Franco1: loaddata finito");
    }


    private void start_listOpen(String response) {

        ListView listordini = (ListView) findViewById((R.id.listaordini));

        // The list is cleared before parsing. If the reply is not a JSON array, the list stays
        // empty and the empty-state message appears.
        OrdineList.clear();

        try {
            JSONArray json = new JSONArray(response);

            for (int i = 0; i < json.length(); i++) {
                // The returned object is discarded, but the call throws if element i is not a JSON
                // object. That ends the loop, and the orders added before element i remain in the
                // list.
                json.getJSONObject(i);

                Ordine ordiniLocation = new Ordine();

                ordiniLocation.loadData(json, i);

                OrdineList.add(ordiniLocation);
            }

        } catch (Exception e) {

            Log.i("SONO IN ERRORE", e.getLocalizedMessage());

        }

        // A new adapter is built over the same list on each load.
        OrdiniAdapter ordadap = new OrdiniAdapter(OrdiniActivity.this,OrdineList, R.layout.activity_ordinilist);

        listordini.setAdapter(ordadap);

        TextView av = findViewById((R.id.noOrdini));

        // The same "no open orders" text is shown for any empty result, including searches and the
        // all filter.
        if (OrdineList.size() == 0) {
            av.setText("Nessun ordine aperto");
            av.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE hides the message but keeps its layout space, so the list does not shift.
            av.setVisibility(View.INVISIBLE);
        }

        listordini.setEnabled(true);

        listordini.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("FRANCO", "CIAO "+position);

                // Position maps directly into OrdineList because the adapter was given this same
                // list. The order is passed as an intent extra, which the putExtra overloads allow
                // only for Serializable or Parcelable types.
                Ordine SelectedItemOrdine = OrdineList.get(position);
                Intent intent = new Intent(OrdiniActivity.this, DettaglioOrdiniActivity.class);
                intent.putExtra("ordiniClass", SelectedItemOrdine);
                startActivity(intent);
            }
        });

    }
}
