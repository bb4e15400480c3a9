/*
 * Lists the open tables with their order counts and totals. Every onResume and every tap on the
 * refresh button calls loadData, which shows a progress dialog and posts the session token to the
 * order service. The response handler clears both lists and passes the JSON text to fillTavolo.
 * fillTavolo turns each array element into a Tavolo, keeps it in tavoliList, and merges
 * consecutive orders of the same table into comandeList, which backs the list view. A tap on a row
 * opens DettaglioTavoloActivity with that merged entry. The string resource typeEatIn chooses both
 * the service action and whether the open-table button appears.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Tavoli;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Configurazioni.ConfigurazioniActivity;
import com.lanbevo.citypizza.seeyoufood_printer.Modal.Tavolo;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PannelloTavoliActivity extends AppCompatActivity {

    /**
     * Holds one merged entry for each run of consecutive orders with the same table name. It is
     * the adapter's backing list, so row positions index it directly.
     */
    public List<Tavolo> comandeList =  new ArrayList<Tavolo>();
    /**
     * Holds every parsed order as received, one entry for each array element that loaded.
     */
    public List<Tavolo> tavoliList =  new ArrayList<Tavolo>();

    public ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pannello_tavoli);

        customizzami();




    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate and again on each return from another screen, such as
        // configuration or table detail. The list is therefore fetched again each time it becomes
        // visible.
        super.onResume();

        loadData();


    }

    private void customizzami() {

        // The status bar colour call needs Lollipop or later, so older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#dd6567"));
        }

        getSupportActionBar().hide();


        final Button bttAggiorna = (Button) findViewById(R.id.bttAggiorna);
        bttAggiorna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden until the success or failure callback shows it again, so
                // it cannot start a second refresh while one is pending.
                bttAggiorna.setVisibility(View.INVISIBLE);

                loadData();
            }
        });

        Button bttConfig = (Button) findViewById(R.id.bttConfig);
        bttConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(PannelloTavoliActivity.this, ConfigurazioniActivity.class);
                startActivity(intent);

            }
        });

        Button bttApriTavolo = (Button) findViewById(R.id.bttApriTavolo);
        // The same resource check also picks the service action in loadData. The open-table button
        // is offered only in "ALLYOUCANEAT" mode.
        if (getApplicationContext().getResources().getString(R.string.typeEatIn) != null && getApplicationContext().getResources().getString(R.string.typeEatIn).equals("ALLYOUCANEAT")) {


            bttApriTavolo.setVisibility(View.VISIBLE);

            bttApriTavolo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(PannelloTavoliActivity.this, ApriTavoloActivity.class);
                    startActivity(intent);

                }
            });

        }
        else
        {
            bttApriTavolo.setVisibility(View.INVISIBLE);
        }



    }

    private void loadData() {

        if (Utility.hasConnectivity(Utility.mem().ma,true))
        {



        }
        else{
            Utility.mem().showMSG(this,"Assenza di connessione","Connettere il dispositivo e riprovare");

        }


        // A request still pending when the screen resumes again leaves its dialog here: it is
        // dismissed, since the callbacks dismiss only the dialog the field holds.
        if (dialog != null)
            dialog.dismiss();
        dialog = ProgressDialog.show(this, "", "Aggiorno comande in corso...", false);


        // The first argument turns off the library's NoHttpResponseException workaround. 80 and
        // 443 are the HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        // The token travels in the POST body, while action, location and language travel in the
        // query string.
        params.add("token", Utility.mem().token);
        if (getApplicationContext().getResources().getString(R.string.typeEatIn) != null && getApplicationContext().getResources().getString(R.string.typeEatIn).equals("ALLYOUCANEAT"))
        {
            Log.i("GINGU", Utility.mem().urlService+"?action=getOrdiniAllYouCanEat&IDLocation="+Utility.mem().idLocation+"&IDLang="+Utility.mem().lang);
            // The two branches differ only in the action parameter, so any change to response
            // handling must be made in both.
            client.post(Utility.mem().urlService+"?action=getOrdiniAllYouCanEat&IDLocation="+Utility.mem().idLocation+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, String result) {

                    Log.i("GINGU", "RESULT ALL YOU:" + result + Utility.mem().urlService);


                    // fillTavolo only appends, so both lists are emptied first. Without this, each
                    // refresh would list every table twice.
                    tavoliList.clear();
                    comandeList.clear();


                    fillTavolo(result);


                    dialog.dismiss();

                    Button bttAggiorna = (Button) findViewById(R.id.bttAggiorna);
                    bttAggiorna.setVisibility(View.VISIBLE);




                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String result, Throwable error) {

                    // On failure the lists and the list view are left as they were, so the last
                    // loaded tables stay on screen.
                    dialog.dismiss();

                    Button bttAggiorna = (Button) findViewById(R.id.bttAggiorna);
                    bttAggiorna.setVisibility(View.VISIBLE);

                    Log.i("GINGU", "ERROR");

                }
            });
        }
        else {
            Log.i("GINGU", Utility.mem().urlService+"?action=getOrdiniDalTavolo&IDLocation="+Utility.mem().idLocation+"&IDLang="+Utility.mem().lang);
            client.post(Utility.mem().urlService+"?action=getOrdiniDalTavolo&IDLocation="+Utility.mem().idLocation+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, String result) {

                    Log.i("GINGU", "RESULT:" + result + Utility.mem().urlService);


                    tavoliList.clear();
                    comandeList.clear();


                    fillTavolo(result);


                    dialog.dismiss();

                    Button bttAggiorna = (Button) findViewById(R.id.bttAggiorna);
                    bttAggiorna.setVisibility(View.VISIBLE);


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String result, Throwable error) {

                    dialog.dismiss();

                    Button bttAggiorna = (Button) findViewById(R.id.bttAggiorna);
                    bttAggiorna.setVisibility(View.VISIBLE);


                    Log.i("GINGU", "ERROR");

                }
            });
        }

    }

    /**
     * Starts a new merged entry by copying name, total and product count. countComande starts at 0
     * when the order has no products, which PannelloTavoliAdapter shows as "In attesa...", and at
     * 1 otherwise. Later merges in fillTavolo increment it whatever their product count.
     */
    private void creaNuovaComanda(Tavolo tempTavolo) {
        //Costruisco la nuova Comanda
        Tavolo newTavolo = new Tavolo();

        newTavolo.nomeTavolo = tempTavolo.nomeTavolo;
        newTavolo.prezzoComanda = tempTavolo.prezzoComanda;
        newTavolo.prodottiOrdinati = tempTavolo.prodottiOrdinati;

        if (tempTavolo.prodottiOrdinati == 0) {

            newTavolo.countComande = 0;

        }
        else {

            newTavolo.countComande = 1;
        }

        //Inserisco la nuova comanda nella lista
        comandeList.add(newTavolo);

    }

    /**
     * Parses result as a JSON array and rebuilds the list view. Only consecutive orders merge:
     * tables A, A, B, A give three entries A, B, A. Example: A with total 10.0 and 2 products,
     * followed by A with 5.5 and 1 product, yields one entry with total 15.5, 3 products and
     * countComande 2.
     */
    private void fillTavolo(String result) {
        JSONArray jArray;
        try {
            jArray = new JSONArray(result);


            for (int i = 0; i < jArray.length(); i++) {
                // An element that throws is logged and skipped, and the loop moves on to the next
                // one. If the exception comes after the add below, that order stays in tavoliList
                // but is not merged.
                try {

                    Tavolo temp = new Tavolo();
                    temp.loadData(jArray, i);

                    tavoliList.add(temp);

                    Log.i("GINGU","NUM COMANDE:"+comandeList.size());

                    // Consecutive orders of the same table are merged into one entry
                    if (comandeList.size() > 0) {

                        Log.i("GINGU",comandeList.get(comandeList.size()-1).nomeTavolo+" ==== "+temp.nomeTavolo);

                        if (comandeList.get(comandeList.size()-1).nomeTavolo.equals(temp.nomeTavolo)) {



                            comandeList.get(comandeList.size()-1).prodottiOrdinati += temp.prodottiOrdinati;
                            comandeList.get(comandeList.size()-1).prezzoComanda += temp.prezzoComanda;
                            comandeList.get(comandeList.size()-1).countComande++;

                        }
                        else {
                            creaNuovaComanda(temp);
                        }

                    }
                    else {

                        creaNuovaComanda(temp);

                    }

                } catch (Exception e) {
                    Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
                }
            }

            Log.i("GINUG","QUI ARRIVOOO");

            ListView lstTavoli = (ListView) findViewById(R.id.lstTavoli);


            TextView empty = (TextView)findViewById(R.id.empty);
            empty.setText("Nessun tavolo aperto da mostrare");
            // The empty view replaces the list whenever comandeList has no entries, including when
            // the array is empty or every element failed.
            lstTavoli.setEmptyView(empty);



            // A new adapter is built on every successful parse and bound over the old one. 100 and
            // "" only fill the constructor's wCol and typeCaller.
            PannelloTavoliAdapter allinone = new PannelloTavoliAdapter(this, comandeList, 100, R.layout.tavolo_list_layout, "");




            lstTavoli.setAdapter(allinone);

            lstTavoli.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.i("GINGU","CLICCATOOO");
                    // position indexes comandeList directly, because comandeList is the adapter's
                    // list.
                    Tavolo comandaScelta = comandeList.get(position);
                    Intent intent = new Intent(PannelloTavoliActivity.this, DettaglioTavoloActivity.class);

                    // This putExtra call compiles only because Tavolo is Serializable or
                    // Parcelable.
                    intent.putExtra("COMANDA", comandaScelta);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            // Invalid JSON ends up here. The list view is not rebuilt, but both lists were already
            // cleared, so the adapter bound before is told so.
            Log.i("ERRORE JsonARRAY", e.getMessage()+" STO QUI");
            ListView lstTavoli = (ListView) findViewById(R.id.lstTavoli);
            // The cast holds because PannelloTavoliAdapter is the only adapter this activity sets
            // on the list.
            if (lstTavoli.getAdapter() != null)
                ((PannelloTavoliAdapter) lstTavoli.getAdapter()).notifyDataSetChanged();

        }

    }
}
