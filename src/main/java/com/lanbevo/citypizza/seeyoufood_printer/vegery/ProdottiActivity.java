/*
 * Lists the location's products from a remote service and lets staff flip each product's sold-out
 * flag. onCreate asks for the full product list with the current search text and for the list of
 * service sections. Each section becomes a button added at runtime that reloads the list for that
 * section, while the search button reloads it for every section. ProdottiList backs the adapter
 * and is cleared and refilled by each product response, and lastBtt remembers the highlighted
 * section button so the next choice can restore its colors. Tapping a product posts the inverted
 * flag through updateResource, whose success callback updates the status label and reloads the
 * list.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Adapter.ProdottiAdapter;
import com.lanbevo.citypizza.seeyoufood_printer.Classi.Prodotti;
import com.lanbevo.citypizza.seeyoufood_printer.Ordine;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProdottiActivity extends AppCompatActivity {
    /**
     * Shared by both list renderers and both item-click listeners. The ListView's position indexes
     * straight into it, so it must hold exactly what the current adapter shows until the next
     * response clears and refills it.
     */
    List<Prodotti> ProdottiList = new ArrayList<Prodotti>();
    Ordine ord1;
    LinearLayout linearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prodotti);
        getSupportActionBar().hide();
        EditText cercaProd =  findViewById(R.id.cercaProd);
        // Read before any list is loaded, so the first product request uses whatever text the
        // search box starts with and no section filter (empty IDService).
        String searchQuery = cercaProd.getText().toString();
        // Both requests below are asynchronous and run at the same time; the listener setup after
        // them does not wait for either response.
        getResourceList("", searchQuery);
        getTipiAlimenti();
        indietro();
        searchProd();
        modificaMenu();
    }

    private void modificaMenu(){
       ImageView modificaMenu = findViewById(R.id.modificaMenu);
       modificaMenu.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(ProdottiActivity.this, ModificaMenuActivity.class);
               intent.putExtra("ordiniClass", ord1);
               startActivity(intent);
           }
       });
    }

    @Override
    protected void onResume(){
        super.onResume();

    }

    private void getTipiAlimenti() {
        // OTTIENI SISTEMA TIPI ALIMENTI
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // The client arguments are the library's no-response-fix flag (off), the HTTP port 80 and
        // the HTTPS port 443.
        RequestParams params = new RequestParams();

        String IDLocation =  Utility.mem().idLocation;
        params.add("action", "getTipiAlimenti");

        // start 0 with limit 1000 asks for the first thousand sections in a single call; no
        // further pages are requested.
        params.add("start", "0");
        params.add("limit", "1000");
        params.add("IDLocation", IDLocation);

        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                //Risponde lista sezioni
                Log.i("ALB_SEZIONI", "RESULT_SEZIONI:" + responseString);

                // The handler was created on the main thread, so the library delivers this
                // callback there and start_listSez can touch views directly.
                start_listSez(responseString);

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
        // Logged as soon as post returns, before any response, because the request does not block.
        Log.i("GINGU", "RESULT Alberto1: loaddata finito");

    }

    /**
     * Parses a JSON array of sections, each with IDService and Name, and appends one button per
     * section to layout_categorie. Buttons are only ever added, so calling this twice would append
     * a second set; onCreate is its only caller. A parse error stops the loop at the bad element
     * and keeps the buttons already added.
     */
    private void start_listSez(String result) {


        LinearLayout lin = findViewById(R.id.layout_categorie);

        JSONArray Results;
        try {
            Results = new JSONArray(result);
            for (int i = 0; i < Results.length(); i++) {
                JSONObject r = Results.getJSONObject(i);
                // final so the click listener below can capture this section's IDService.
                final Prodotti pc = new Prodotti();
                pc.IDService = r.getString("IDService");
                pc.name = r.getString("Name");
                Log.i("ALB3", "RESULT:" + pc.name);
                String IDService = pc.IDService;
                EditText cercaProd =  findViewById(R.id.cercaProd);
                Log.i("ALBERTO1", cercaProd.getText().toString());
                String searchQuery = cercaProd.getText().toString();

                final Button button = new Button(this);
                button.setText(pc.name);
                button.setBackgroundColor(Color.parseColor("#94446c"));
                button.setTextColor(Color.parseColor("#FFFFFF"));

                button.setPadding(20,0,20,0);

                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels; the 20 px left margin spaces the section buttons apart in
                // the row.
                layoutParams.setMargins(20, 0,0,0);
                button.setLayoutParams(layoutParams);
                lin.addView(button);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The search text is read at click time, so a section filter is combined
                        // with whatever the user has typed since.
                        String IDService;
                        EditText cercaProd =  findViewById(R.id.cercaProd);
                        String searchQuery = cercaProd.getText().toString();
                        IDService = pc.IDService;

                        getResourceList(IDService,  searchQuery);
                        // Order matters: the previous button is restored before lastBtt is
                        // replaced; swapping these lines would recolor the new button and leave
                        // the old one highlighted.
                        btnColorOnClick();
                        lastBtt = button;
                        button.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        button.setTextColor(Color.parseColor("#94446c"));

                        // The sold-out button goes back to its unselected colors because a section
                        // is now the active filter.
                        Button esauritiBtn = findViewById(R.id.esauritiBtn);
                        esauritiBtn.setBackgroundColor(Color.parseColor("#94446c"));
                        esauritiBtn.setTextColor(Color.parseColor("#ffffff"));
                        Log.i("ALBERTO", pc.IDService);
                    }
                });

            }


        } catch (Exception e) {
            Log.i("SONO IN ERRORE", e.getLocalizedMessage());
        }
    }
    /**
     * The highlighted section button, or null until a section is first chosen; the sold-out
     * button's handler also un-highlights it through btnColorOnClick.
     */
    Button lastBtt;

    /**
     * Restores the unselected colors, background #94446c with white text, on the last chosen
     * section button; it does nothing when none was chosen yet.
     */
    private void btnColorOnClick(){
        if(lastBtt != null){
            lastBtt.setBackgroundColor(Color.parseColor("#94446c"));
            lastBtt.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    //VERDE 347336 --- ROSSO B61515

    private void searchProd(){

        // Searching sends an empty IDService, so the results span all sections; the section
        // highlight is left as it is.
        Button btncerca = findViewById(R.id.vaiBtnProd);
        btncerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("ALBERTO", "Ora puoi iscriverti");
                EditText cercaProd =  findViewById(R.id.cercaProd);
                Log.i("ALBERTO1", cercaProd.getText().toString());


                //INSERIRE I PARAMETRI DI RICERCA
                String searchQuery = cercaProd.getText().toString();
                String IDLocInserito= Utility.mem().idLocation;
                Log.i("ALBERTO100", "IDLocInserito= " +IDLocInserito);


                getResourceList("", searchQuery);
            }


        });

    }

    /**
     * Posts getResourceList for one section (empty IDService means all) and the given search text;
     * on success start_listProd rebuilds the list. Apart from these two values and the stored
     * location and token, every parameter is fixed, e.g. type TAKEAWAY, language ITA and up to
     * 1000 rows.
     */
    private void getResourceList(String IDService, String searchQuery) {
        // RECUPERA LISTA PRODOTTI
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.add("searchQuery", searchQuery);
        params.add("action", "getResourceList");
        params.add("IDLocation", Utility.mem().idLocation);
        Log.i("IDLocInserito" , "RESULT di IDLocInserito:"+ Utility.mem().idLocation);
        params.add("IDService",IDService);
        params.add("IDCategory", "");
        params.add("IDLang", "ITA");
        params.add("start", "0");
        params.add("limit", "1000");
        params.add("onlyNextEvent", "");
        params.add("Codice", "");
        params.add("token", Utility.mem().token);
        params.add("typeOrdine", "TAKEAWAY");
        params.add("version", "100");
        params.add("codiceConvenzione", "");
        params.add("IDZona", "");
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                //Risponde lista prodotti
                Log.i("ALB2", "RESULT getResourceList:" + responseString);
                start_listProd(responseString);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
        Log.i("GINGU", "RESULT Alberto1: loaddata finito");
    }

    /**
     * Sends the same request without a searchQuery and with an empty IDService, so the server
     * returns all products; the sold-out filtering happens on the client in
     * start_listProd_esauriti.
     */
    private void getResourceListEsauriti() {
        // RECUPERA LISTA PRODOTTI
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();


        params.add("action", "getResourceList");
        params.add("IDLocation", Utility.mem().idLocation);
        Log.i("IDLocInserito" , "RESULT di IDLocInserito:"+ Utility.mem().idLocation);
        params.add("IDService","");
        params.add("IDCategory", "");
        params.add("IDLang", "ITA");
        params.add("start", "0");
        params.add("limit", "1000");
        params.add("onlyNextEvent", "");
        params.add("Codice", "");
        params.add("token", Utility.mem().token);
        params.add("typeOrdine", "TAKEAWAY");
        params.add("version", "100");
        params.add("codiceConvenzione", "");
        params.add("IDZona", "");
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                //Risponde lista prodotti
                Log.i("ALB2", "RESULT esauriti:" + responseString);
                start_listProd_esauriti(responseString);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });
        Log.i("GINGU", "RESULT Alberto1: loaddata finito");
    }
    /**
     * Rebuilds the list keeping only rows whose Esaurito is exactly "1"; rows with "0" or any
     * other text are dropped. If parsing fails partway, the rows kept so far are still shown,
     * because the adapter is set after the try block.
     */
    private void start_listProd_esauriti(String result) {

        ListView lalist = findViewById(R.id.lalistaprodotti);
        // Cleared first so stale rows never mix with the new ones, even when parsing fails.
        ProdottiList.clear();
        Log.i("PRODOTTI", result);
        JSONArray Results;
        try {

            Results = new JSONArray(result);
            for (int i = 0; i < Results.length(); i++) {
                JSONObject r = Results.getJSONObject(i);
                final Prodotti prod = new Prodotti();
                prod.title = r.getString("Title");
                prod.esaurito = r.getString("Esaurito");
                prod.IDResource = r.getString("IDResource");
                prod.prezzoProd = r.getString("Price");

                // mostra solo i prodotti esauriti
                if(prod.esaurito.equals("1")){
                    ProdottiList.add(prod);
                }
            }


        } catch (Exception e) {
            Log.i("SONO IN ERRORE", e.getLocalizedMessage());
        }

        // A new adapter is built per response over the same field list, which is the list the
        // click listener indexes.
        ProdottiAdapter adapter = new ProdottiAdapter(this, ProdottiList, R.layout.activity_prodotti_list);
        lalist.setAdapter(adapter);
        lalist.setEnabled(true);
        lalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Prodotti Prod = ProdottiList.get(position);
                Log.i("ALBERTO", "posizione " + position);
                // Inverts the flag: "0" becomes "1" and anything else, including "1", becomes "0".
                // In this filtered view every row is "1", so a tap always sends "0".
                String ProdEsaurito = "0";
                String Prodesaurito = Prod.esaurito;
                if (Prodesaurito.equals("0")) {
                    ProdEsaurito = "1";
                }
                Log.i("ALBERTO", "ProdEsaurito il risultato " + ProdEsaurito);
                //Chiamare la funzione che aggiorna i prodotti
                updateResource(Prod.IDResource, ProdEsaurito);
                Log.i("ALBERTO", "Prod.IDResource il risultato " + Prod.IDResource);

                AlertDialog.Builder builder = new AlertDialog.Builder(ProdottiActivity.this);
                builder.setMessage("Cambio effettuato");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();

            }


        });


    }



    /**
     * Rebuilds the list with every returned product, applying no client-side filter. It also
     * resets the sold-out button's colors and listener, but only inside the loop, so an empty
     * array leaves that button untouched by this call.
     */
    private void start_listProd(String result) {

        final ListView lalist = findViewById(R.id.lalistaprodotti);
        ProdottiList.clear();
        Log.i("PRODOTTI", result);
        JSONArray Results;
        try {

            Results = new JSONArray(result);
            for (int i = 0; i < Results.length(); i++) {
                JSONObject r = Results.getJSONObject(i);
                final Prodotti prod = new Prodotti();
                prod.title = r.getString("Title");
                prod.esaurito = r.getString("Esaurito");
                prod.IDResource = r.getString("IDResource");
                prod.prezzoProd = r.getString("Price");
                Log.i("IDResource", prod.IDResource);
                final Button esauritiBtn = findViewById(R.id.esauritiBtn);
                esauritiBtn.setBackgroundColor(Color.parseColor("#94446c"));
                esauritiBtn.setTextColor(Color.parseColor("#ffffff"));

                // Reassigned once per product; each replaces the last, so a single listener is
                // left in place.
                esauritiBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Un-highlights the chosen section button, highlights this one, then
                        // fetches. lastBtt keeps its value, so a later restore just repaints that
                        // section button in its unselected colors.
                        btnColorOnClick();
                        esauritiBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                        esauritiBtn.setTextColor(Color.parseColor("#94446c"));
                        getResourceListEsauriti();
                    }
                });
                ProdottiList.add(prod);

            }
        } catch (Exception e) {
            Log.i("SONO IN ERRORE", e.getLocalizedMessage());
        }


        // Set after the try block, so a failed parse still shows the rows read before the error,
        // or an empty list.
        ProdottiAdapter adapter = new ProdottiAdapter(this, ProdottiList, R.layout.activity_prodotti_list);
        lalist.setAdapter(adapter);
        lalist.setEnabled(true);
        lalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Prodotti Prod = ProdottiList.get(position);
                Log.i("ALBERTO", "posizione " + position);
                String ProdEsaurito = "0";
                String Prodesaurito = Prod.esaurito;
                // Same inversion as in the sold-out view: a row with "0" sends "1", and one with
                // "1" sends "0".
                if (Prodesaurito.equals("0")) {
                    ProdEsaurito = "1";
                }
                Log.i("ALBERTO", "ProdEsaurito il risultato " + ProdEsaurito);
                //Chiamare la funzione che aggiorna i prodotti
                updateResource(Prod.IDResource, ProdEsaurito);
                Log.i("ALBERTO", "Prod.IDResource il risultato " + Prod.IDResource);

                AlertDialog.Builder builder = new AlertDialog.Builder(ProdottiActivity.this);
                builder.setMessage("Cambio effettuato");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Posts updateResource to extService, a different endpoint from the list calls, with the
     * product ID and the new flag. prodEsaurito is final so the callback can pick the label state
     * from the value that was sent.
     */
    private void updateResource(String IDResource, final String prodEsaurito){

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.add("action", "updateResource");
        params.add("IDResource", IDResource);
        Log.i("IDResource", "result di IDResource: "+ IDResource);
        params.add("IDLocation", Utility.mem().idLocation);
        Log.i("idLocation", "result di: "+ Utility.mem().idLocation);
        params.add("token", Utility.mem().token);
        Log.i("token", "result di: [hidden]");
        params.add("IDLang", "ITA");
        // "1" = esaurito, "0" = disponibile
        params.add("Esaurito", prodEsaurito);
        Log.i("GINGU", "result di esaurito:" + prodEsaurito);

        client.post(Utility.mem().extService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.i("ALB2", "RESULT:" + responseString);
                // Fills a list of its own with blank entries, so the list on screen keeps its
                // products until the reload at the end of this callback replaces them.
                start_Prod_dettaglio(responseString);

                // The label shows the value just sent, not one read from the response. For
                // example, sending "1" gives "Esaurito" in #B61515.
                TextView prodsEsaur = findViewById(R.id.prEsau);
                 // VERDE 347336 --- ROSSO B61515
                // LO STATO E' ROSSO ESAURITO SE 1
                if (prodEsaurito.equals("1")){ ;
                    prodsEsaur.setText("Esaurito");
                    prodsEsaur.setTextColor(Color.parseColor("#B61515"));
                } else {
                    prodsEsaur.setText("Disponibile");
                    prodsEsaur.setTextColor(Color.parseColor("#347336"));
                }

                EditText cercaProd =  findViewById(R.id.cercaProd);
                String searchQuery = cercaProd.getText().toString();
                // Always reloads the full list with the current search text, so after a change the
                // screen drops back from a section or the sold-out view to all products. The
                // button highlights are not reset.
                getResourceList("", searchQuery);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
                // On failure the list is not reloaded, so it keeps the flag as it was before the
                // tap.
                Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", ProdottiActivity.this);
            }
        });
        Log.i("GINGU", "RESULT Alberto1: loaddata finito");
    }


    /**
     * Adds one empty Prodotti per array element to a list of its own, not to the one the adapter
     * shows. A non-array response leaves that list empty.
     */
    private void start_Prod_dettaglio(String result) {
        List<Prodotti> ProdottiList = new ArrayList<>();
        ProdottiList.clear();

        JSONArray Results;
        try {
            Results = new JSONArray(result);
            for (int i = 0; i < Results.length(); i++) {
                JSONObject r = Results.getJSONObject(i);
                final Prodotti pc = new Prodotti();
                ProdottiList.add(pc);
            }
        } catch (Exception e) {
            Log.i("SONO IN ERRORE", e.getLocalizedMessage());
        }
    }

    /**
     * Wires the back button to finish, which closes this screen and returns to the one that opened
     * it.
     */
    private void indietro() {
        Button indietro = findViewById(R.id.indietro);
        indietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



}
