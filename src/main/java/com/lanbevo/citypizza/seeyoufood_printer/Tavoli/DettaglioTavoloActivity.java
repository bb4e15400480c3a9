/*
 * Shows one table: its orders, their summed price and, in ALLYOUCANEAT builds, the covers and the
 * remaining dish credits with a top-up button. Each onResume calls loadData, which fetches the
 * orders of all tables. fillComande then keeps those whose nomeTavolo matches this table and binds
 * them to a PannelloComandeAdapter; tapping an order opens DettaglioComandaActivity. Closing the
 * table goes through a confirmation dialog, then a covers dialog, then a closeTavolo post, and
 * finishes on success. A top-up goes through a prefilled dialog, then an addCreditoAllYouCanEat
 * post, then a reload. The dialog field holds whichever progress dialog is showing, for the
 * request callbacks to dismiss.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Tavoli;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.lanbevo.citypizza.seeyoufood_printer.Modal.Tavolo;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DettaglioTavoloActivity extends AppCompatActivity {
    /**
     * The table received in the intent. Its nomeTavolo sets the title, filters the fetched orders
     * and names the table to close.
     */
    private Tavolo comanda;
    /**
     * Shared by loadData, aggiungiCreditiPietanze and chiudiQuestoTavolo. Each call overwrites it,
     * and a callback dismisses whatever dialog is stored at that moment.
     */
    public ProgressDialog dialog;

    /**
     * Orders of this table from the latest load, cleared before each refill. The adapter and click
     * handlers index into this list.
     */
    public List<Tavolo> comandeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_tavolo);
        comanda=(Tavolo) getIntent().getSerializableExtra("COMANDA");
        Log.i("GINGU","COMANDA: "+comanda.nomeTavolo);
        // Views are set up once here. Data is loaded in onResume, so the list also refreshes when
        // coming back from DettaglioComandaActivity after quantity edits.
        customizzami();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, right after onCreate.
        loadData();
    }


    private void customizzami(){
        // setStatusBarColor exists from API 21 (Lollipop), so older devices keep their default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // let the window draw the status bar background so its colour can be set
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#dd6567"));
        }
        // The action bar is hidden; the table name is shown in txtNomePietanza instead.
        getSupportActionBar().hide();
        TextView txtNome = (TextView) findViewById(R.id.txtNomePietanza);
        txtNome.setText(comanda.nomeTavolo);
        Button bttChiudiTavolo=(Button) findViewById(R.id.bttChiudiTavolo);
        bttChiudiTavolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostraConfermaChiusura(comanda);
            }
        });

        Button bttRicarica = (Button) findViewById(R.id.bttAggiungiCredito);
        TextView txtCredito = (TextView) findViewById(R.id.txtCreditoPietanze);

        // The top-up button and credit text are shown only when the typeEatIn string resource is
        // "ALLYOUCANEAT". Otherwise they are INVISIBLE and still take up layout space. The
        // button's listener is attached later, in fillComande.
        if(getApplicationContext().getResources().getString(R.string.typeEatIn)!=null && getApplicationContext().getResources().getString(R.string.typeEatIn).equals("ALLYOUCANEAT")){
            bttRicarica.setVisibility(View.VISIBLE);
            txtCredito.setVisibility(View.VISIBLE);
        }else{
            bttRicarica.setVisibility(View.INVISIBLE);
            txtCredito.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Second step of closing a table: it asks for the number of covers. TYPE_CLASS_NUMBER brings
     * up a numeric keyboard.
     */
    private void chiediCoperti( final Tavolo comanda){
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);


        final EditText edt=new EditText(this);
        edt.setHint("Numero dei coperti...");
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        l.addView(edt);

        new MaterialStyledDialog.Builder(this)
                .setTitle("Quanti coperti?")
                .setDescription("Inserisci il numero di coperti da conteggiare per il tavolo...")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setCustomView(l, 20, 10, 20, 10)

                .setPositiveText("CONFERMA")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Log.i("GINGU", "CHIUDI TAVOLO");
                        // Blank input opens the same dialog again. Any other text is trimmed and
                        // passed on as the covers count.
                        if(edt.getText().toString().trim().equals(""))
                            chiediCoperti(comanda);
                        else
                        chiudiQuestoTavolo(comanda.nomeTavolo, edt.getText().toString().trim());
                    }
                })
                .setNegativeText("ANNULLA")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })

                .show();

    }

    /**
     * Posts qty credits for the table, identified by nomeTavolo. On success the progress dialog is
     * dismissed and the list reloaded. On failure it is dismissed and an error shown.
     */
    private void aggiungiCreditiPietanze(final Tavolo comanda,String qty){
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(this, "Assenza di connessione", "Connettere il dispositivo e riprovare");

        }
        dialog = ProgressDialog.show(DettaglioTavoloActivity.this, "", "Aggiornamento credito in corso...", false);
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        final RequestParams params = new RequestParams();
        params.add("token", Utility.mem().token);
        // The typed quantity is sent as text, and the table is identified by its name under "tav".
        params.add("quant",qty);
        params.add("tav",comanda.nomeTavolo);


        Log.i("GINGU",Utility.mem().urlService+"?action=addCreditoAllYouCanEat&IDLocation=" + Utility.mem().idLocation+"&IDLang="+Utility.mem().lang);
        client.post(Utility.mem().urlService+"?action=addCreditoAllYouCanEat&IDLocation=" + Utility.mem().idLocation+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                dialog.dismiss();
                loadData();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
                dialog.dismiss();
                Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", DettaglioTavoloActivity.this);
            }
        });

    }


    /**
     * Asks how many credits to add, prefilled with 5 per cover: copertiTavolo "4" gives 20.
     * copertiTavolo must parse as an integer, or Integer.parseInt throws NumberFormatException
     * before the dialog opens.
     */
    private void chiediCreditiPietanze( final Tavolo comanda){
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);


        final EditText edt=new EditText(this);
        edt.setHint("Quantità da accreditare...");
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        int qty=5*Integer.parseInt(comanda.copertiTavolo);
        edt.setText(""+qty);
        l.addView(edt);

        new MaterialStyledDialog.Builder(this)
                .setTitle("Ricarica credito")
                .setDescription("Inserisci la quantità di crediti pietanze da aggiungere a questo tavolo...")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setCustomView(l, 20, 10, 20, 10)

                .setPositiveText("CONFERMA")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Log.i("GINGU", "CHIUDI TAVOLO");
                        // Blank input opens the dialog again; otherwise the trimmed text is
                        // posted.
                        if(edt.getText().toString().trim().equals(""))
                            chiediCreditiPietanze        (comanda);
                        else
                            aggiungiCreditiPietanze(comanda, edt.getText().toString().trim());
                    }
                })
                .setNegativeText("ANNULLA")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })

                .show();
    }
    /**
     * First step of closing: confirming leads to chiediCoperti, so a close request needs two
     * confirmations.
     */
    private void mostraConfermaChiusura(final Tavolo comanda) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(DettaglioTavoloActivity.this)
                        .setTitle("Chiudere il tavolo "+comanda.nomeTavolo+"?")
                        .setDescription("Conferma la chiusura del tavolo "+comanda.nomeTavolo+"...")
                        .setStyle(Style.HEADER_WITH_TITLE)

                        .setPositiveText("CONFERMA")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                Log.i("GINGU", "CHIUDI TAVOLO");
                                chiediCoperti(comanda);

                            }
                        })
                        .setNegativeText("ANNULLA")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        })

                        .show();
            }
        });
    }

    /**
     * aggiornaGestione is "1" in ALLYOUCANEAT builds and "0" otherwise. On success the activity
     * finishes and returns to the previous screen. On failure it stays, with an error shown.
     */
    private void chiudiQuestoTavolo(String tavolo,String coperti){

        String aggiornaCoperti="0";
        // Same resource test as in customizzami.
        if(getApplicationContext().getResources().getString(R.string.typeEatIn)!=null && getApplicationContext().getResources().getString(R.string.typeEatIn).equals("ALLYOUCANEAT")){
            aggiornaCoperti="1";
        }
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(this, "Assenza di connessione", "Connettere il dispositivo e riprovare");

        }

        dialog = ProgressDialog.show(DettaglioTavoloActivity.this, "", "Aggiorno comande in corso...", false);


        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        final RequestParams params = new RequestParams();
        params.add("token", Utility.mem().token);
        params.add("Tavolo",tavolo);
        params.add("coperti",coperti);
        params.add("aggiornaGestione",aggiornaCoperti);
        // The logged URL lists Tavolo, numCoperti and aggiornaGestione, but the request below
        // sends Tavolo, coperti and aggiornaGestione in the POST body.
        Log.i("GINGU",Utility.mem().urlService+"?action=closeTavolo&Tavolo="+tavolo+"&numCoperti="+coperti+"&aggiornaGestione="+aggiornaCoperti+"&IDLocation=" + Utility.mem().idLocation+"&IDLang="+Utility.mem().lang);
        Log.i("GINGU","TAVOLO:"+tavolo);
        client.post(Utility.mem().urlService+"?action=closeTavolo&IDLocation=" + Utility.mem().idLocation+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("GINGU", "RESULT closeTAVOLO:" + res + Utility.mem().urlService);
                dialog.dismiss();
                // Finishing returns to the previous screen; this activity does not reload.
                finish();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
                dialog.dismiss();
                Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", DettaglioTavoloActivity.this);
            }
        });

    }

    private void loadData(){
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(this, "Assenza di connessione", "Connettere il dispositivo e riprovare");

        }

        // The progress dialog is shown before the request and dismissed in both callbacks.
        dialog = ProgressDialog.show(DettaglioTavoloActivity.this, "", "Aggiorno comande in corso...", false);


        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        final RequestParams params = new RequestParams();
        // Only the token is sent, so the server returns orders for every table, and filtering by
        // table happens in fillComande.
        params.add("token", Utility.mem().token);
        Log.i("GINGU",Utility.mem().urlService+"?action=getOrdiniDalTavolo&IDLocation=" + Utility.mem().idLocation+"&IDLang="+Utility.mem().lang);
        client.post(Utility.mem().urlService+"?action=getOrdiniDalTavolo&IDLocation=" + Utility.mem().idLocation+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("GINGU", "RESULT:" + res + Utility.mem().urlService);
                // Clearing first stops repeated resumes from adding the same orders twice.
                comandeList.clear();
                fillComande(res);
                dialog.dismiss();


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
                // On failure the dialog is dismissed and no message is shown.
                dialog.dismiss();
            }
        });

    }


    private void apriDettaglioComanda(Tavolo comanda) {
        Intent i = new Intent(this, DettaglioComandaActivity.class);
        // Passed under "COMANDA", the key DettaglioComandaActivity reads.
        i.putExtra("COMANDA", comanda);
        startActivity(i);
    }




    private void fillComande(String res) {
        try
        {


            JSONArray arrayComande = new JSONArray(res);
            // Sum of prezzoComanda over the matching orders: orders for table "5" at 12.50 and
            // 8.00, plus one for table "7", give 20.50.
            double total=0;

            for (int i = 0; i < arrayComande.length(); i++) {
                try
                {
                    Tavolo c = new Tavolo();
                    // Each element is parsed in its own try, so a bad element is logged and
                    // skipped while the rest are still processed.
                    c.loadData(arrayComande, i);
                    // Orders are matched to the table by name, not by id.
                    if (c.nomeTavolo.equals(comanda.nomeTavolo)) {
                        comandeList.add(c);
                        total+=c.prezzoComanda;
                    }

                }catch (Exception ex)
                {
                    Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
                }

            }

            TextView txtCreditiComande = (TextView) findViewById(R.id.txtCreditoPietanze);
            // Covers and remaining credits are read from the first matching order. When there are
            // no orders the text is cleared and no listener is set here.
            if (comandeList.size() > 0) {

                txtCreditiComande.setText(Html.fromHtml("<b>"+comandeList.get(0).copertiTavolo+"</b> coperti<br/><b>" + comandeList.get(0).creditiPietanze + "</b> pietanze ancora disponibili"));
                Button bttRicarica = (Button) findViewById(R.id.bttAggiungiCredito);
                bttRicarica.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // comandeList.get(0) is read at click time, so it uses whatever is first
                        // in the list at that moment.
                        chiediCreditiPietanze(comandeList.get(0));
                    }
                });
            } else
                txtCreditiComande.setText("");

            TextView txtPrezzoTavolo=(TextView) findViewById(R.id.txtPrice);
            txtPrezzoTavolo.setText(Utility.getPriceFormat(total));
            Log.i("GINUG","QUI ARRIVOOO");
            ListView lstComande = (ListView) findViewById(R.id.lstComande);
            TextView txtEmpty = (TextView) findViewById(R.id.empty);
            txtEmpty.setText("Nessuna comanda da mostrare");
            // The ListView shows txtEmpty while the adapter has no items.
            lstComande.setEmptyView(txtEmpty);

            // A new adapter is built on each load over the same comandeList instance.
            lstComande.setAdapter(new PannelloComandeAdapter(this, comandeList, 100, R.layout.comanda_list_layout, ""));
            lstComande.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.i("GINGU", "CLICCATOOO");
                    // Position i matches comandeList because the adapter was built over that list.
                    Tavolo tCliccato = comandeList.get(i);
                    apriDettaglioComanda(tCliccato);

                }
            });

        }catch (Exception ex)
        {
            // A failure to parse the whole response is only logged; views already set stay as they
            // were.
            Log.i("ERRORE JsonARRAY",ex.getMessage()+" STO QUI");
        }
    }


}
