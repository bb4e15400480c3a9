/*
 * Lets the user pick a Tavolo and open it with a covers count. On create it posts getSaleLocation,
 * fills a spinner with the returned Sala list, then at once loads the list for the first entry
 * through getAllTavoli into a ListView. Tapping a row asks for the covers count and runs
 * checkStatusTavolo. Unless the first result has Stato "A", it sends apriTavolo, and the activity
 * finishes on success. Each step is an asynchronous POST that carries the token, location and
 * language from Utility.mem() and shows a progress dialog while it runs.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Tavoli;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Modal.Sala;
import com.lanbevo.citypizza.seeyoufood_printer.Modal.Tavolo;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ApriTavoloActivity extends AppCompatActivity {
    /**
     * fillListTavoli only appends here. The click handler maps a row position straight to an index
     * in this list, so the list and the adapter must keep the same order.
     */
    public List<Tavolo> tavoliList=new ArrayList<>();
    public String[] sale;
/**
 * Holds the latest progress dialog from loadData, fillTavoli or aprilo.
 */
public ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede loadData, since fillSale and fillListTavoli look up views in this layout.
        setContentView(R.layout.activity_apri_tavolo);
        customizzami();
        loadData();
    }

    private void customizzami() {
        // setStatusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#dd6567"));
        }
        getSupportActionBar().hide();

    }

    private void loadData() {
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(this, "Assenza di connessione", "Connettere il dispositivo e riprovare");

        }
         // Each request reassigns the shared dialog field. Callbacks dismiss whatever dialog the
         // field holds at the moment they run.
         dialog = ProgressDialog.show(this, "", "Aggiorno comande in corso...", false);
        // Registers ports 80 and 443 for http and https. false leaves the library's default SSL
        // socket handling.
        AsyncHttpClient client=new AsyncHttpClient(false,80,443);
        RequestParams params=new RequestParams();
        // The token goes in the form body, while action, IDLocation and IDLang ride in the query
        // string.
        params.add("token",Utility.mem().token);
        Log.i("GINGU",Utility.mem().urlService+"?action=getSaleLocation&IDLocation="+ Utility.mem().idLocation+"&IDLang="+Utility.mem().lang);

        // onSuccess doesn't dismiss the dialog here. fillSale does that after it parses, or fails to.
        client.post(Utility.mem().urlService+"?action=getSaleLocation&IDLocation="+ Utility.mem().idLocation+"&IDLang="+Utility.mem().lang,params, new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the spinner stays empty and no list is requested.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+Utility.mem().urlService);
                // The handler was created on the main thread, so callbacks arrive there and
                // fillSale can touch views.
                fillSale(responseString);

            }

        });





    }
    /**
     * Loads the list for one Sala. On success it binds the ListView and dismisses the dialog, and
     * on failure it only dismisses.
     */
    private void fillTavoli(Sala salaSelezionata){
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(this, "Assenza di connessione", "Connettere il dispositivo e riprovare");

        }
        dialog = ProgressDialog.show(this, "", "Aggiorno comande in corso...", false);
        AsyncHttpClient client=new AsyncHttpClient(false,80,443);
        RequestParams params=new RequestParams();
        params.add("token",Utility.mem().token);
        // The Sala id goes in the body, not the URL.
        params.add("IDSala",salaSelezionata.id);

        Log.i("GINGU",Utility.mem().urlService+"?action=getAllTavoli&IDLocation="+ Utility.mem().idLocation+"&IDLang="+Utility.mem().lang);

        client.post(Utility.mem().urlService+"?action=getAllTavoli&IDLocation="+ Utility.mem().idLocation+"&IDLang="+Utility.mem().lang,params, new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+Utility.mem().urlService);
                // fillListTavoli catches its own exceptions, so the dismiss below still runs after
                // a bad body.
                fillListTavoli(responseString);
                dialog.dismiss();
            }

        });
    }

    /**
     * Parses the body as a JSON array and adds one Tavolo per element. loadDataTavolo catches its
     * own errors, so even a malformed element is added with partial fields. Only a body that is
     * not an array reaches the outer catch, and then the ListView is left unbound.
     */
    private void fillListTavoli(String responseString){
        try {
            final JSONArray jsonArray=new JSONArray(responseString);

            for (int i = 0; i < jsonArray.length(); i++) {
                try {

                    Tavolo tavolo=new Tavolo();
                    tavolo.loadDataTavolo(jsonArray, i);
                    tavoliList.add(tavolo);



                } catch (Exception e) {
                    Log.i("CITYPIZZA","Error parse data TAVOLO"+e.getMessage()+"  "+e.getStackTrace());

                }
            }
            Log.i("GINUG","QUI ARRIVOOO");
            ListView listView=(ListView)findViewById(R.id.lstTavoli);
            TextView emptyView = (TextView) findViewById(R.id.empty);

            // Shown by the ListView whenever the adapter has no rows.
            emptyView.setText("Nessun tavolo da mostrare");
            listView.setEmptyView(emptyView);
            listView.setAdapter(new TavoliAdapter(this,tavoliList,100,R.layout.tavoli_list_layout,""));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("GINGU", "CLICCATOOO");

                    // Row position indexes tavoliList directly.
                    Tavolo selezionato=tavoliList.get(position);
                    chiediAprireTavolo(selezionato);

                }
            });



        }catch (Exception ex){
            Log.i("ERRORE JsonARRAY",ex.getMessage() + " STO QUI");
        }
    }

    /**
     * Sends apriTavolo with the covers count. On success the activity finishes. On failure it
     * stays open with the dialog dismissed.
     */
    private void aprilo(Tavolo selezionato,String coperti){
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(this, "Assenza di connessione", "Connettere il dispositivo e riprovare");

        }
        dialog = ProgressDialog.show(this, "", "Verifica in corso...", false);
        AsyncHttpClient client=new AsyncHttpClient(false,80,443);
        RequestParams params=new RequestParams();
        params.add("token",Utility.mem().token);
        // The id loadDataTavolo read from IDTavolo.
        params.add("IDTavolo",selezionato.id);
        // The trimmed text typed in chiediAprireTavolo, sent as-is.
        params.add("coperti",coperti);

        Log.i("GINGU",Utility.mem().urlService+"?action=apriTavolo&IDTavolo="+selezionato.id+"&IDLocation="+ Utility.mem().idLocation+"&IDLang="+Utility.mem().lang);

        client.post(Utility.mem().urlService+"?action=apriTavolo&IDLocation="+ Utility.mem().idLocation+"&IDLang="+Utility.mem().lang,params, new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+Utility.mem().urlService);
                dialog.dismiss();
                // Closes this screen once the server accepts the request.
                finish();

            }

        });


    }

    /**
     * Checks the Tavolo's status before opening it. aprilo runs only when the status is not "A".
     */
    private void apriQuestoTavolo(Tavolo selezionato,String coperti) {

        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(this, "Assenza di connessione", "Connettere il dispositivo e riprovare");

        }
        // A dialog of its own: aprilo, called from onSuccess, puts its dialog in the field.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Verifica in corso...", false);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("token", Utility.mem().token);
        // Spaces are stripped from the name, for example "T 12" is sent as "T12". The log line
        // below shows the unstripped name.
        params.add("tav", selezionato.nomeTavolo.replace(" ", ""));

        Log.i("GINGU", Utility.mem().urlService + "?action=checkStatusTavolo&tav=" + selezionato.nomeTavolo + "&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang);

        client.post(Utility.mem().urlService + "?action=checkStatusTavolo&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU", "RESULT:" + responseString + Utility.mem().urlService);
                try {
                    JSONArray result = new JSONArray(responseString);
                    // [{"Stato":"A"}] shows the already-open dialog and sends nothing. [] or
                    // [{"Stato":"C"}] calls aprilo. A first element without Stato throws into the
                    // catch, so aprilo is skipped.
                    if (result.length() > 0) {
                        if (result.getJSONObject(0).getString("Stato").equals("A")) {

                            new MaterialStyledDialog.Builder(ApriTavoloActivity.this)
                                    .setTitle("Tavolo aperto")
                                    .setDescription("Questo tavolo risulta già aperto.")
                                    .setStyle(Style.HEADER_WITH_TITLE)
                                    .setNegativeText("HOCAPITO")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                        }
                                    })
                                    .show();

                        } else {
                            aprilo(selezionato, coperti);
                        }
                    } else {
                        aprilo(selezionato, coperti);

                    }


                    dialog.dismiss();
                } catch (Exception ex) {
                    Log.i("ERRORE JsonARRAY Sale", ex.getMessage() + " STO QUI");
                }
                // Also reached after the catch, so a bad body still clears this dialog.
                dialog.dismiss();
            }

        });

    }

    /**
     * Shows a dialog with a digits-only field for the covers count. A blank entry reopens the same
     * dialog instead of sending anything.
     */
    private void chiediAprireTavolo(final Tavolo selezionato) {

        LinearLayout layout=new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText edt=new EditText(this);
        edt.setHint("Numero dei coperti...");
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(edt);
        new MaterialStyledDialog.Builder(this)
                .setTitle("Apertura tavolo...")
                .setDescription("Inserisci il numero di coperti e conferma l'apertura del tavolo...")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setCustomView(layout, 20, 10, 20, 10)
                .setPositiveText("APRI TAVOLO")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // For example, "  " trims to empty and reopens the dialog, while " 4 "
                        // goes on as "4".
                        if (edt.getText().toString().trim().equals("")) {
                            chiediAprireTavolo(selezionato);
                        } else {
                            apriQuestoTavolo(selezionato, edt.getText().toString().trim());
                        }
                    }
                })
                .setNegativeText("ANNULLA")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Cancelling just closes the dialog.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();

    }

    /**
     * Binds the spinner to an empty list first, so it has an adapter even if parsing fails. It
     * fills the list afterwards and notifies the adapter.
     */
    private void fillSale(String responseString) {
        SalaAdapter spinnerAdapter;
        Spinner sale=(Spinner)findViewById(R.id.spinnerSale);
        List<Sala> salaList=new ArrayList<>();
        spinnerAdapter = new SalaAdapter(this,salaList, 100, R.layout.spinner_item_sale, "");
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_sale);
        sale.setAdapter(spinnerAdapter);
        try {
            final JSONArray jsonArray=new JSONArray(responseString);


                for (int i = 0; i < jsonArray.length(); i++) {
                    Sala sala=new Sala();
                    // Sala.loadData catches its own errors, so every element adds a Sala, possibly
                    // with null fields.
                    sala.loadData(jsonArray,i);
                    salaList.add(sala);
                }
                spinnerAdapter.notifyDataSetChanged();
            // Dismisses the loadData dialog before fillTavoli replaces the field with its own.
            dialog.dismiss();
            // Only the first entry's list is loaded, and none when the array is empty.
            if (salaList.size()>0) {
                fillTavoli(salaList.get(0));
            }


        }catch (Exception ex){
            Log.i("ERRORE JsonARRAY Sale",ex.getMessage() + " STO QUI");
            // A body that is not an array still clears the loadData dialog and leaves the spinner
            // empty.
            dialog.dismiss();
        }
    }
}
