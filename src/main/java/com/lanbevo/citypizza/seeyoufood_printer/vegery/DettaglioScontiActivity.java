/*
 * Shows an editable form for one discount and posts it to the server at Utility.mem().urlService.
 * The form holds weekday checkboxes, start and end hour and minute, an order type, a percentage,
 * an enabled flag and menu sections. onCreate picks the mode: with a "sconti" extra, initDati
 * fills the widgets and salva wires a validated update. Without it, a fresh Sconti is created, and
 * initDatiNewProduct plus salvaNewProd wire doSalvaNuovoProdotto, which posts the same action with
 * an empty IDScontistica. elimina wires a confirmed delete in both modes. The field sconto is
 * shared state: SezioniActivity receives it and returns it through onActivityResult, and both save
 * paths read its sezioni list.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Classi.Sconti;
import com.lanbevo.citypizza.seeyoufood_printer.Classi.Sezioni;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Every network call in this activity uses its own AsyncHttpClient and posts form parameters that
 * include the action name, IDLocation and token from Utility.mem().
 */
public class DettaglioScontiActivity extends AppCompatActivity {

    /**
     * The discount being edited or created. It is replaced wholesale when SezioniActivity returns
     * one, and its sezioni list is what the save paths turn into the IDSService parameter, not
     * anything typed in the form.
     */
    Sconti sconto;
    /**
     * Cleared and refilled by start_Prod with one entry per element of the server's JSON array
     * reply.
     */
    List<Sconti> ScontiList = new ArrayList<>();

    /**
     * Only read, in start_Prod, where its IDService values are compared against a new Sezioni.
     */
    List<Sezioni> SezioniList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_sconti);

        this.setTitle("Dettaglio Sconto");

        // Extra keys are case sensitive, so this lowercase "sconti" extra is separate from the
        // "Sconti" key used for the section picker and checked in onResume.
        if (getIntent().hasExtra("sconti")) {

            // initDati runs first so the stored values are on screen before salva makes the save
            // button live; salva only grabs the views, and its listener reads their text at click
            // time.
            initDati();
            salva();

        }else{

            Log.i("GINGU","SETTO OGGETTO SCONTI");
            // sconto must exist before initDatiNewProduct, because initTxtSezioni reads
            // sconto.sezioniMenu and the save path later iterates sconto.sezioni.
            sconto = new Sconti();

            initDatiNewProduct();
            salvaNewProd();

        }

        // Wired in both modes. elimina reads the IDScontistica label once, now, so in edit mode it
        // gets the value initDati just set.
        elimina();

    }

    /**
     * Refreshes the sections label from sconto and makes a tap open SezioniActivity with the
     * current sconto under "Sconti" and request code 0. The edited copy comes back through
     * onActivityResult. Called from several places; each call simply replaces the click listener.
     */
    private void initTxtSezioni() {

        TextView sezioni = (TextView)findViewById(R.id.leSezioniMenu);

        sezioni.setText(sconto.sezioniMenu);


        sezioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DettaglioScontiActivity.this,SezioniActivity.class);
                intent.putExtra("Sconti",sconto);
                startActivityForResult(intent,0);

            }
        });
    }

    /**
     * Runs after onCreate and after returning from the picker, so the sections label is refreshed
     * from sconto whenever the launching intent lacks a "Sconti" extra.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!getIntent().hasExtra("Sconti"))
        {
            initTxtSezioni();
        } else {
            Sconti sconti = new Sconti();
        }
    }

    /**
     * The request code is not checked. sconto changes only when the result is RESULT_OK and
     * carries a "Sconti" extra; any other result leaves the current object and label untouched.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {

        Log.i("GINGU", "SONO IN RESULTTTTTTT");

        if (resultCode  == RESULT_OK) {

            if (data.hasExtra("Sconti")) {

                Log.i("GINGU", "SONO IN RESULTTTTTTT SCONTIII");
                // The returned object replaces the field entirely, so its sezioni list is what the
                // next save sends.
                sconto = (Sconti) data.getExtras().get("Sconti");

                Log.i("GINGU", "SONO IN RESULTTTTTTT SCONTIII:" + sconto.sezioniMenu );
                initTxtSezioni();


            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the incoming Sconti into the widgets. Each weekday box is ticked when the stored
     * string contains that digit, 0 for Sunday through 6 for Saturday. For example, "1,3,5" ticks
     * Monday, Wednesday and Friday. This works because every day code is a single digit.
     */
    private void initDati() {

        sconto = ((Sconti) getIntent().getExtras().get("sconti"));

        String GiornoSettimanaPast =   sconto.giorniSettimana;

        String[] giorniPast = GiornoSettimanaPast.split(",");

        CheckBox dom = ((CheckBox)findViewById(R.id.domCheck));
        if(GiornoSettimanaPast.contains("0")) {
            dom.setChecked(true);
        }else {
            dom.setChecked(false);
        }
        CheckBox lun = ((CheckBox)findViewById(R.id.lunCheck));
        if(GiornoSettimanaPast.contains("1")) {
            lun.setChecked(true);
        }else {
            lun.setChecked(false);
        }
        CheckBox mar = ((CheckBox)findViewById(R.id.marCheck));
        if(GiornoSettimanaPast.contains("2")) {
            mar.setChecked(true);
        }else {
            mar.setChecked(false);
        }
        CheckBox mer = ((CheckBox)findViewById(R.id.merCheck));
        if(GiornoSettimanaPast.contains("3")) {
            mer.setChecked(true);
        }else {
            mer.setChecked(false);
        }
        CheckBox gio = ((CheckBox)findViewById(R.id.gioCheck));
        if(GiornoSettimanaPast.contains("4")) {
            gio.setChecked(true);
        }else {
            gio.setChecked(false);
        }
        CheckBox ven = ((CheckBox)findViewById(R.id.venCheck));
        if(GiornoSettimanaPast.contains("5")) {
            ven.setChecked(true);
        }else {
            ven.setChecked(false);
        }

        CheckBox sab = ((CheckBox)findViewById(R.id.sabCheck));
        if(GiornoSettimanaPast.contains("6")) {
            sab.setChecked(true);
        }else {
            sab.setChecked(false);
        }

        // The stored time must contain a ':'; "08:30:00" gives hour "08" and minute "30". A value
        // without a colon leaves the array one element long, and reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        String[] splitoraInizio = sconto.oraInizio.split(":");
        ((EditText)findViewById(R.id.oraIni)).setText(splitoraInizio[0]);
        ((EditText)findViewById(R.id.minIni)).setText(splitoraInizio[1]);

        String[] splitoraFine = sconto.oraFine.split(":");
        ((EditText)findViewById(R.id.oraFi)).setText(splitoraFine[0]);
        ((EditText)findViewById(R.id.minFi)).setText(splitoraFine[1]);

        // The spinner lists the stored type first and the other type second, so the stored one
        // sits at position 0. For example, "TAKEWAY" gives ["TAKEWAY","DELIVERY"]. Any value other
        // than "DELIVERY" gets "DELIVERY" as its second entry.
        Spinner spinTipo = ((Spinner)findViewById(R.id.spinnerTipo));
        String spinner;
        String[] stringTipo;
        spinner = sconto.tipo;
        //DELIVERY,TAKEWAY
        if (sconto.tipo.equals("DELIVERY")) {
            stringTipo = new String[]{sconto.tipo, "TAKEWAY"};
        }else {
            stringTipo = new String[]{sconto.tipo, "DELIVERY"};
        }
        ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,stringTipo);

        spinTipo.setAdapter(aa);

        spinTipo.setSelection(aa.getPosition(spinner));
        Log.i("Dari","RESULT SpinnerNamePrezzo: " + spinner);

        CheckBox abilitato = ((CheckBox)findViewById(R.id.abilitatoCheck));

        // Only the exact string "1" ticks the enabled box; every other value leaves it unticked.
        if(sconto.abilitato.equals("1")) {
            abilitato.setChecked(true);
        }else {
            abilitato.setChecked(false);
        }

        ((EditText)findViewById(R.id.sconto2)).setText(sconto.sconto);

        ((TextView)findViewById(R.id.IDScontistica)).setText(sconto.IDScontistica);

    }

    /**
     * Looks up the views once; the click listener reads their text only when pressed. Validation
     * runs in a fixed nested order: start hour, end hour, start minute, end minute, then the
     * discount. The first failing field shows its dialog and nothing is sent.
     */
    private void salva() {

        EditText oraIni = ((EditText)findViewById(R.id.oraIni));
        EditText minIni = ((EditText)findViewById(R.id.minIni));

        EditText oraFi = ((EditText)findViewById(R.id.oraFi));
        EditText minFi = ((EditText)findViewById(R.id.minFi));

        EditText sconto2 = ((EditText)findViewById(R.id.sconto2));

        TextView IDSconto = ((TextView)findViewById(R.id.IDScontistica));

        Spinner spinTipo = ((Spinner)findViewById(R.id.spinnerTipo));


        Button salvaBtn = ((Button)findViewById(R.id.salva));

        salvaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    String oraIniFinale = oraIni.getText().toString();
                    // Pattern.matches must match the whole text, so empty text, a comma, a letter or
                    // anything else that isn't only digits is caught, before parseInt could throw on it.
                    if (!Pattern.matches("[0-9]+", oraIniFinale)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                        builder.setTitle("Campo errato");
                        builder.setMessage("Il campo orario non pu\u00f2 essere vuoto, contenere lettere o virgola");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        AlertDialog dialog = builder.show();

                    } else

                    if (Integer.parseInt(oraIni.getText().toString()) > 23) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                        builder.setTitle("Campo errato");
                        builder.setMessage("Il campo ore deve essere in un range da 0 a 23");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        AlertDialog dialog = builder.show();

                    } else {


                        // Same two checks as the start hour: only digits, then at most 23.
                        String oraFiFinale = oraFi.getText().toString();
                        if (!Pattern.matches("[0-9]+", oraFiFinale)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                            builder.setTitle("Campo errato");
                            builder.setMessage("Il campo orario non pu\u00f2 essere vuoto, contenere lettere o virgola");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            AlertDialog dialog = builder.show();

                        } else

                        if (Integer.parseInt(oraFi.getText().toString()) > 23) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                            builder.setTitle("Campo errato");
                            builder.setMessage("Il campo ore deve essere in un range da 0 a 23");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            AlertDialog dialog = builder.show();

                        } else {

                            // Minutes allow up to 59, so "60" is rejected while "05" and "5" both
                            // pass.
                            String minIniFinale = minIni.getText().toString();
                            if (!Pattern.matches("[0-9]+", minIniFinale)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                                builder.setTitle("Campo errato");
                                builder.setMessage("Il campo orario non pu\u00f2 essere vuoto, contenere lettere o virgola");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                AlertDialog dialog = builder.show();

                            } else

                            if (Integer.parseInt(minIni.getText().toString()) > 59) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                                builder.setTitle("Campo errato");
                                builder.setMessage("Il campo minuti deve essere in un range da 0 a 59");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                AlertDialog dialog = builder.show();

                            } else {


                                // The final time check; passing it hands control to the discount
                                // check below.
                                String minFiFinale = minFi.getText().toString();
                                if (!Pattern.matches("[0-9]+", minFiFinale)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                                    builder.setTitle("Campo errato");
                                    builder.setMessage("Il campo minuti deve essere in un range da 0 a 59");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                                    AlertDialog dialog = builder.show();

                                } else

                                if (Integer.parseInt(minFi.getText().toString()) > 59) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                                    builder.setTitle("Campo errato");
                                    builder.setMessage("Il campo minuti deve essere in un range da 0 a 59");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                                    AlertDialog dialog = builder.show();

                                } else {

                                    // This local String shadows the field sconto, which is why the
                                    // code below reaches the field as
                                    // DettaglioScontiActivity.this.sconto.
                                    String sconto = sconto2.getText().toString();

                                    if (!Pattern.matches("[0-9]+", sconto)) {


                                        AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                                        builder.setTitle("Campo errato");
                                        builder.setMessage("Il campo prezzo prodotto non pu\u00f2 contenere lettere o virgola");
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                        AlertDialog dialog = builder.show();


                                    } else {

                                        // The pattern check above only guarantees digits. A run
                                        // too long for an int, such as ten nines, still throws
                                        // NumberFormatException here, and the same holds for the
                                        // hour and minute parses.
                                        int num = Integer.parseInt(sconto2.getText().toString());
                                        // Accepts 0 to 99 inclusive, so "100" falls through to the
                                        // range dialog.
                                        if (num >= 0 && num <= 99) {

                                            String tipo = spinTipo.getSelectedItem().toString();
                                            String IDScontistica = IDSconto.getText().toString();

                                            TextView sezioniMenu = ((TextView) findViewById(R.id.leSezioniMenu));
                                            String dsezioneDescr = "";


                                            // Joins the section names with ", ", so sections named
                                            // "Pizze" and "Bibite" show as "Pizze, Bibite". The
                                            // label is rewritten from sconto before sending.
                                            for (int i = 0; i < DettaglioScontiActivity.this.sconto.sezioni.size(); i++) {
                                                if (dsezioneDescr.equals("")) {
                                                    dsezioneDescr = DettaglioScontiActivity.this.sconto.sezioni.get(i).name;
                                                } else {
                                                    dsezioneDescr = dsezioneDescr + ", " + DettaglioScontiActivity.this.sconto.sezioni.get(i).name;
                                                }
                                            }
                                            sezioniMenu.setText(dsezioneDescr);
                                            Log.i("sezioni.size()", "RESULT dsezioneDescr" + dsezioneDescr);


                                            // The request is only queued here. The success dialog
                                            // below appears at once, before the server has
                                            // answered or failed; a failure then shows its own
                                            // error through the handler.
                                            insertOrUpdatePriceManagement(sconto, oraIniFinale, minIniFinale, oraFiFinale, minFiFinale, tipo, IDScontistica, dsezioneDescr);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);

                                            builder.setMessage("Salvataggio effettuato");
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            });
                                            AlertDialog dialog1 = builder.show();


                                        } else {


                                            AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                                            builder.setTitle("Campo errato");
                                            builder.setMessage("Il campo sconto deve essere in un range da 0 a 99");
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            });
                                            AlertDialog dialog = builder.show();
                                        }

                                    }
                                }
                            }
                        }
                    }
            }

            // Builds the update request from the validated strings and widget state. Day codes
            // come from the checkboxes, times are zero padded into HHMMSS, and section ids come
            // from sconto.sezioni. The client uses ports 80 and 443 for HTTP and HTTPS.
            private void insertOrUpdatePriceManagement(String sconto2, String oraIniFinale, String minIniFinale, String oraFiFinale, String minFiFinale, String tipo, String iDScontistica, String dsezioneDescr) {

                AsyncHttpClient client = new AsyncHttpClient(false,80,443);
                RequestParams params = new RequestParams();


                params.add("action","insertOrUpdatePriceManagement");
                params.add("IDLocation",Utility.mem().idLocation);
                params.add("token",Utility.mem().token);
                params.add("IDScontistica",iDScontistica);

                String GiornoSettimana = "";
                String GiornoSettimanaPast =   sconto.giorniSettimana;

                String[] giorniPast = GiornoSettimanaPast.split(",");

                // Days are sent as comma-separated indexes, 0 = Sunday
                String DOM = "";
                String LUN = "";
                String MAR = "";
                String MER = "";
                String GIO = "";
                String VEN = "";
                String SAB = "";

                if (((CheckBox)findViewById(R.id.domCheck)).isChecked()) {
                    DOM = "0,";
                }
                if (((CheckBox)findViewById(R.id.lunCheck)).isChecked()) {
                    LUN = "1,";
                }
                if (((CheckBox)findViewById(R.id.marCheck)).isChecked()) {
                    MAR = "2,";
                }
                if (((CheckBox)findViewById(R.id.merCheck)).isChecked()) {
                    MER = "3,";
                }
                if (((CheckBox)findViewById(R.id.gioCheck)).isChecked()) {
                    GIO = "4,";
                }
                if (((CheckBox)findViewById(R.id.venCheck)).isChecked()) {
                    VEN = "5,";
                }
                if (((CheckBox)findViewById(R.id.sabCheck)).isChecked()) {
                    SAB = "6,";
                }

                // Each ticked day contributes its digit plus a comma. Sunday and Wednesday give
                // "0,3,", and the guard below drops the trailing comma to "0,3". With no day
                // ticked the string stays empty and is sent empty.
                GiornoSettimana = DOM + LUN + MAR + MER + GIO + VEN + SAB;
                if (GiornoSettimana.length() > 0) {
                    GiornoSettimana = GiornoSettimana.substring(0, GiornoSettimana.length() - 1);
                }



                // Fallback value for Abilitato; the checkbox test below picks between it and "1".
                String abilitato = "0";

                // A single digit is widened to two, "8" to "08", so that each part keeps its place.
                if (oraIniFinale.length() == 1) {
                    oraIniFinale = "0" + oraIniFinale;
                }

                if (minIniFinale.length() == 1) {
                    minIniFinale = "0" + minIniFinale;
                }
                if (minFiFinale.length() == 1) {
                    minFiFinale = "0" + minFiFinale;
                }
                if (oraFiFinale.length() == 1) {
                    oraFiFinale = "0" + oraFiFinale;
                }

                // Seconds are always "00". For example, start hour "8" and minute "5" are padded
                // to "08" and "05", giving "080500".
                String oraInizio = oraIniFinale + minIniFinale + "00";

                Log.i("Dario","oraInizio + minInizio" + oraIniFinale + minIniFinale);

                String minutiFine = minFiFinale;

                String oraFine = oraFiFinale + minutiFine + "00";

                Log.i("Dario","oraFine + minutiFine" + minutiFine + oraFiFinale);



                // Overwritten by the checkbox test below, so the initial "1" never reaches the
                // request on its own.
                String s = "1";
                    params.add("GiorniSettimana",GiornoSettimana);
                params.add("Sconto",sconto2);
                params.add("OraInizio",oraInizio);
                params.add("OraFine",oraFine);

                if (((CheckBox)findViewById(R.id.abilitatoCheck)).isChecked()) {
                    s = "1";
                } else {
                    s = abilitato;
                }

                params.add("Abilitato",s);
                params.add("typeOrdine",tipo);
                // The IDService values are joined with a single space here, e.g. "3 7", whereas
                // doSalvaNuovoProdotto joins them with commas.
                String sezioneOk = "";
                for (int i = 0; i < sconto.sezioni.size(); i++) {
                    if (i == 0) {
                        sezioneOk = sconto.sezioni.get(i).IDService;
                    } else {
                        sezioneOk = sezioneOk + " " + sconto.sezioni.get(i).IDService;
                    }

                }
                params.add("IDSService",sezioneOk);

                Log.i("Dario","IDSService e sezioneDescr" + sezioneOk);


                // loopj delivers these callbacks on the thread that created the client, so UI work
                // in start_Prod runs on the main thread. A failed request is logged and shown.
                client.post(Utility.mem().urlService,params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {

                        Log.i("DAR2", "RESULT:" + s);



                        // The raw reply body is passed on for parsing; no status beyond the HTTP
                        // success is checked.
                        start_Prod(s);

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.i("GINGU", "ERROR");
                        Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", DettaglioScontiActivity.this);
                    }
                });

                // Logged as soon as the request is queued, before any response arrives.
                Log.i("GINGU","RESULT Dario1: loaddata finito");
            }

            // Parses the reply as a JSON array. Each element adds to ScontiList a copy of the
            // current sconto's fields, not data read from the element. If parsing throws, the
            // exception is caught and logged, and ScontiList keeps whatever was added before the
            // failure.
            private void start_Prod(String s) {


                ScontiList.clear();

                try {

                    JSONArray array = new JSONArray(s);

                    for(int i = 0; i < array.length(); i++) {

                        Sconti sconti = new Sconti();
                        sconti.sezioniMenu = sconto.sezioniMenu;
                        sconti.IDScontistica = sconto.IDScontistica;
                        sconti.tipo = sconto.tipo;
                        sconti.sconto = sconto.sconto;
                        sconti.oraFine = sconto.oraFine;
                        sconti.oraInizio = sconto.oraInizio;


                        ScontiList.add(sconti);



                        // Added to sconto.sezioni, marked as selected, only when some SezioniList
                        // entry has the same IDService as this new object.
                        Sezioni sezioni = new Sezioni();

                        for (int j = 0; j < SezioniList.size(); j++) {

                            if (SezioniList.get(j).IDService.equals(sezioni.IDService)) {
                                sezioni.selezione = true;
                                sconto.sezioni.add(sezioni);
                            }

                        }

                    }


                } catch (Exception ex) {

                    Log.i("SONO IN ERRORE",ex.getLocalizedMessage());


                }


            }
        });



    }

    /**
     * New-discount setup. The spinner lists "DELIVERY" before "TAKEWAY", so DELIVERY is
     * preselected, and initTxtSezioni wires the sections label to the picker.
     */
    private void initDatiNewProduct() {

        Spinner spinTipo = ((Spinner)findViewById(R.id.spinnerTipo));
        String[] stringTipo;

        stringTipo = new String[]{"DELIVERY", "TAKEWAY"};

        ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,stringTipo);

        spinTipo.setAdapter(aa);

        initTxtSezioni();

    }


    /**
     * Every press runs the whole new-discount save, including its validation, again.
     */
    private void salvaNewProd() {

        Button salvaBtn = ((Button)findViewById(R.id.salva));

        salvaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doSalvaNuovoProdotto();

            }
        });

    }

    /**
     * On each press the time fields are first overwritten with 00, 00, 23 and 59 and only then
     * read back. A new discount therefore covers 00:00 to 23:59 whatever was typed, and the form
     * shows those values afterward.
     */
    private void doSalvaNuovoProdotto() {

        EditText oraIni = ((EditText)findViewById(R.id.oraIni));
        oraIni.setText("00");
        EditText minIni = ((EditText)findViewById(R.id.minIni));
        minIni.setText("00");

        EditText oraFi = ((EditText)findViewById(R.id.oraFi));
        oraFi.setText("23");
        EditText minFi = ((EditText)findViewById(R.id.minFi));
        minFi.setText("59");

        EditText sconto2 = ((EditText)findViewById(R.id.sconto2));

        TextView IDSconto = ((TextView)findViewById(R.id.IDScontistica));

        Spinner spinTipo = ((Spinner)findViewById(R.id.spinnerTipo));


        String oraIniFinale = oraIni.getText().toString();
        String minIniFinale = minIni.getText().toString();
        String oraFiFinale = oraFi.getText().toString();
        String minFiFinale = minFi.getText().toString();
        // This local String shadows the field sconto; the section loop below uses this.sconto to
        // reach the field.
        String sconto = sconto2.getText().toString();
        String IDScontistica = IDSconto.getText().toString();
        String tipo = spinTipo.getSelectedItem().toString();

        String txt1 = oraIni.getText().toString();
        txt1 = txt1.trim();
        String txt2 = oraFi.getText().toString();
        txt2 = txt2.trim();

        String txt3 = sconto2.getText().toString();
        txt3 = txt3.trim();



        // Because the hour fields were just filled, only the discount field can trigger this
        // dialog: empty, or not a whole number from 0 to 99 as in edit mode. The trimmed values are
        // used only for this check; the untrimmed text is what gets sent.
        if (txt1.equals("") || txt2.equals("") || !Pattern.matches("[0-9]{1,2}", txt3)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
            builder.setTitle("Dati errati");
            builder.setMessage("Compilare tutti i campi prima di salvare");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            AlertDialog dialog1 = builder.show();


        } else {

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();


            params.add("action", "insertOrUpdatePriceManagement");
            params.add("IDLocation", Utility.mem().idLocation);
            params.add("token", Utility.mem().token);
            // An empty IDScontistica with the same insertOrUpdatePriceManagement action is what
            // distinguishes a new record from an update.
            params.add("IDScontistica", "");


            String GiornoSettimana = "";


            String[] giorni = GiornoSettimana.split(",");

            String DOM = "";
            String LUN = "";
            String MAR = "";
            String MER = "";
            String GIO = "";
            String VEN = "";
            String SAB = "";
            if (((CheckBox) findViewById(R.id.domCheck)).isChecked()) {
                DOM = "0,";
            }
            if (((CheckBox) findViewById(R.id.lunCheck)).isChecked()) {
                LUN = "1,";
            }
            if (((CheckBox) findViewById(R.id.marCheck)).isChecked()) {
                MAR = "2,";
            }
            if (((CheckBox) findViewById(R.id.merCheck)).isChecked()) {
                MER = "3,";
            }
            if (((CheckBox) findViewById(R.id.gioCheck)).isChecked()) {
                GIO = "4,";
            }
            if (((CheckBox) findViewById(R.id.venCheck)).isChecked()) {
                VEN = "5,";
            }
            if (((CheckBox) findViewById(R.id.sabCheck)).isChecked()) {
                SAB = "6,";
            }

            // Same day encoding as in edit mode: ticked Monday and Friday give "1,5", and no
            // ticked day gives "".
            GiornoSettimana = DOM + LUN + MAR + MER + GIO + VEN + SAB;
            if (GiornoSettimana.length() > 0) {
                GiornoSettimana = GiornoSettimana.substring(0, GiornoSettimana.length() - 1);
            }

            String s = "1";
            params.add("GiorniSettimana", GiornoSettimana);
            params.add("Sconto", sconto);
            // With the fixed field values these become "000000" and "235900"; unlike edit mode, no
            // padding step is applied.
            params.add("OraInizio", oraIniFinale + minIniFinale + "00");
            params.add("OraFine", oraFiFinale + minFiFinale + "00");


            if (((CheckBox) findViewById(R.id.abilitatoCheck)).isChecked()) {
                s = "1";
            } else {
                s = "0";
            }

            params.add("Abilitato", s);

            params.add("typeOrdine", tipo);


            String sezioneOk = "";
            // Here the ids are comma joined, e.g. "3,7". With no section selected, an empty
            // IDSService is sent.
            for (int i = 0; i < this.sconto.sezioni.size(); i++) {
                if (i == 0) {
                    sezioneOk = this.sconto.sezioni.get(i).IDService;
                } else {
                    sezioneOk = sezioneOk + "," + this.sconto.sezioni.get(i).IDService;
                }

            }
            params.add("IDSService", sezioneOk);

            // The reply body is not inspected. Any HTTP success shows a dialog that cannot be
            // dismissed by back or an outside tap, and its only button closes the activity. A
            // failure shows an error and keeps the form open for another try.
            client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {

                    Log.i("GINGU", "RESULT Dario1: loaddata finito");
                    AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                    builder.setTitle("Sconto creato");
                    builder.setCancelable(false);
                    builder.setMessage("Lo sconto \u00e8 stato creato");
                    builder.setPositiveButton("TORNA ALLA LISTA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            DettaglioScontiActivity.this.finish();

                        }
                    });
                    AlertDialog alertDialog = builder.show();
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.i("GINGU", "ERROR");
                    Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", DettaglioScontiActivity.this);
                }
            });


        }
    }


    /**
     * Wires the delete button behind a yes/no confirmation. The id is captured when elimina runs,
     * during onCreate, so later changes to the label do not change which record is deleted.
     */
    private void elimina() {

        String IDScontisca = ((TextView)findViewById(R.id.IDScontistica)).getText().toString();

        Button eliminaBtn = ((Button)findViewById(R.id.eliminaBtn));

        eliminaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioScontiActivity.this);
                builder.setTitle("Elimina sconto");
                builder.setMessage("Confermi di voler eliminare lo sconto?");
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        deletePriceManagement(IDScontisca);

                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }

            // Posts deletePriceManagement for the captured id. Any HTTP success closes the
            // activity without reading the body. A failure is only logged, so the user sees no
            // message and the form stays open.
            private void deletePriceManagement(String IDScontisca) {

                AsyncHttpClient client = new AsyncHttpClient(false,80,443);
                RequestParams params = new RequestParams();


                params.add("action","deletePriceManagement");
                params.add("IDLocation",Utility.mem().idLocation);
                params.add("token",Utility.mem().token);
                params.add("IDScontistica",IDScontisca);

                client.post(Utility.mem().urlService,params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {

                        Log.i("DAR2", "RESULT:" + s);

                        finish();

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.i("GINGU", "ERROR");


                    }
                });

                // Logged right after queuing, before the delete response arrives.
                Log.i("GINGU","RESULT Dario1: loaddata finito");
            }
        });
    }


    /**
     * Like initTxtSezioni it opens SezioniActivity with sconto under "Sconti", but it uses
     * startActivity. No result reaches onActivityResult, so sconto is not replaced by the picker's
     * copy.
     */
    private void apriSceltaSezioni() {
        TextView leSezioni = ((TextView)findViewById(R.id.leSezioniMenu));
        leSezioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DettaglioScontiActivity.this,SezioniActivity.class);
                intent.putExtra("Sconti",sconto);
                startActivity(intent);

            }
        });
    }
}
