/*
 * Shows a screen for an incoming order notification, loads the order from the web service and
 * prints it as ESC/POS tickets. onCreate reads the TITLE extra and the AlarmClock.EXTRA_MESSAGE
 * extra. For NEWORDER or PRINTORDER the message is posted as IDOrdine to the getOrdine action, and
 * for NEWORDERTAVOLO it is posted as tav to getComandeTavolo. Both responses go to fillOrdini,
 * which merges the returned JSON rows into one Ordine, shows it and hands it to printOrdine.
 * printOrdine stores the order in crtOrdine and in the shared Utility.mem().orderToPrint, starts a
 * looping sound and runs LongOperation, which picks a layout from Utility.mem().templateStampa and
 * writes to the network printers in Utility.mem().ips and ports, or to a Bluetooth or built-in
 * printer. Only when no print failed does onPostExecute call setAsStampato, which sends the
 * printed flag when hasPrinterFeedback is set.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.anastaciocintra.escpos.EscPos;
import com.github.anastaciocintra.escpos.EscPosConst;
import com.github.anastaciocintra.escpos.Style;
import com.github.anastaciocintra.escpos.image.CoffeeImage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Ingrediente;
import com.lanbevo.citypizza.seeyoufood_printer.Ordine;
import com.lanbevo.citypizza.seeyoufood_printer.Pietanza;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;
import com.lanbevo.citypizza.seeyoufood_printer.utils.BluetoothUtil;
import com.lanbevo.citypizza.seeyoufood_printer.utils.SunmiPrintHelper;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotificaRicevutaActivity extends AppCompatActivity {


    /**
     * Looping alert sound. printOrdine creates it, the Ricevuto and Chiudi buttons only stop it,
     * and onDestroy releases it.
     */
    private MediaPlayer mPlayer;
    /**
     * The last order passed to printOrdine. For table orders it is the merged order built by
     * fillOrdini, so Stampa reprints every comanda of the table again.
     */
    private Ordine crtOrdine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifica_ricevuta);
        // Must come after setContentView, because customizzami looks up the three buttons with
        // findViewById, and that finds none of them before the layout is set.
        customizzami();


        Intent i = getIntent();
        // The launching intent must carry both TITLE and AlarmClock.EXTRA_MESSAGE, because
        // toString is called directly on each value it returns.
        String title =i.getSerializableExtra("TITLE").toString();
        String body =i.getSerializableExtra(AlarmClock.EXTRA_MESSAGE).toString();
        Log.i("TITLE",title);
        Log.i("BODY",body);
        // Only these three titles start a fetch. With any other title the screen stays as the
        // layout defines it: nothing is loaded or printed, Stampa does nothing, and Chiudi only
        // closes the screen.
        if (title.equals("NEWORDER") || title.equals("PRINTORDER")){
            getOrder(body);
        }else if (title.equals("NEWORDERTAVOLO")) {
            // For table notifications the message body identifies the table. getOrderTavolo sends
            // it as the tav parameter, not as an order id.
            getOrderTavolo(body);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPlayer stays null until an order has reached printOrdine, so closing earlier has
        // nothing to stop or release. It is cleared, so that a Chiudi click still queued by the
        // QRCODE variant finds no player.
        if (mPlayer!=null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Colours the status bar, hides the action bar and wires the three buttons. The button
     * listeners share mPlayer and crtOrdine with printOrdine, so what they do depends on whether
     * an order has already reached printOrdine.
     */
    private void customizzami() {

        //da livello 21 cambia il colore della status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // This flag is needed for setStatusBarColor to have any effect. On older versions the
            // whole block is skipped and the system bar keeps its default look.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#dd6567"));
        }

        // Relies on the activity theme providing an action bar, since hide is called directly on
        // the object returned.
        getSupportActionBar().hide();




        // Ricevuto only silences the alert. The screen stays open, and the stopped player is kept
        // until the next printOrdine or onDestroy releases it.
        Button bttRicevuto  = (Button)findViewById(R.id.bttRicevuto);
        bttRicevuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mPlayer is still null when no order has reached printOrdine, so the click does
                // nothing then.
                if (mPlayer!=null) {
                    mPlayer.stop();
                }



            }
        });


        // Stampa prints crtOrdine again. printOrdine sets it, so before the first order has loaded
        // it is still null and Stampa does nothing.
        Button bttStampa  = (Button)findViewById(R.id.bttStampa);
        bttStampa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (crtOrdine!=null)
                printOrdine(crtOrdine);

            }
        });

        // Chiudi stops the sound and closes the screen. The QRCODE app type also presses it from
        // fillOrdini through performClick after a delay.
        Button bttChiudi  = (Button)findViewById(R.id.bttChiudi);
        bttChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayer!=null) {
                    mPlayer.stop();
                }

                // finish only schedules destruction. Releasing the player is left to onDestroy,
                // which runs afterwards.
                finiscila();

            }
        });


    }

    /**
     * Loads every comanda of one table and passes the JSON array to fillOrdini, which merges the
     * comande into a single order for display and printing. When there is no connection it shows a
     * message and returns, so nothing is loaded or printed.
     */
    private void getOrderTavolo(String idOrdine){
        Log.i("GINGU","CARICO ORDINI TAVOLO");
        //TESTO CONNESISONE
        if (!Utility.hasConnectivity(this,true)) {
            Utility.mem().showMSG(this, "Nessuna connessione", "Controlla di avere una connessione ad internet attiva");
            return;
        }

        // The second and third arguments are the ports used for http and https URLs, 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        final RequestParams params = new RequestParams();
        // token and tav travel in the POST body, while action, IDLocation and IDLang are appended
        // to the URL as query parameters.
        params.add("token", Utility.mem().token);
        params.add("tav", idOrdine);

        Log.i("GINGU",Utility.mem().urlService + "?action=getComandeTavolo&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang + "&tav="+idOrdine);
        // The response handler is created on the main thread, so onSuccess and onFailure run
        // there, and fillOrdini can touch views directly.
        client.post(Utility.mem().urlService + "?action=getComandeTavolo&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int srvresult, Header[] headers, String result) {
                Log.i("GINGU", "RESULT:" + result+""+Utility.mem().urlService);
                fillOrdini(result);
            }
            // A failed request is only logged. No message appears, nothing prints, and with the
            // QRCODE app type the screen does not close by itself, because that timer is set only
            // inside fillOrdini.
            public void onFailure(int srvresult, Header[] headers, String responseString, Throwable throwable) {

                Log.i("GINGU","ERROR");

            }
        });


    }

/**
 * Loads one order by id. The service answers with a JSON array here too, so the same fillOrdini
 * merge handles a single row.
 */
private void getOrder(String idOrdine){
    Log.i("GINGU","CARICO ORDINI");
    //TESTO CONNESISONE
    if (!Utility.hasConnectivity(this,true)) {
        Utility.mem().showMSG(this, "Nessuna connessione", "Controlla di avere una connessione ad internet attiva");
        return;
    }

    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    final RequestParams params = new RequestParams();
    // As in getOrderTavolo, the token and the id go in the POST body, and the rest of the request
    // goes in the query string.
    params.add("token", Utility.mem().token);
    params.add("IDOrdine", idOrdine);

    Log.i("GINGU",Utility.mem().urlService + "?action=getOrdine&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang + "&IDOrdine="+idOrdine);
    client.post(Utility.mem().urlService + "?action=getOrdine&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang, params, new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int srvresult, Header[] headers, String result) {
            Log.i("GINGU", "RESULT:" + result+""+Utility.mem().urlService);
            // Runs on the main thread. Parsing, display and the start of printing all happen here,
            // before the background task takes over.
            fillOrdini(result);
        }
        public void onFailure(int srvresult, Header[] headers, String responseString, Throwable throwable) {

            Log.i("GINGU","ERROR");

        }
    });


}

    /**
     * Turns the service response into one order. Each JSON row is loaded as an Ordine. The first
     * row supplies every header field, the totals of all rows are summed, and the dishes of all
     * rows are concatenated in row order. The merged order is then shown and printed.
     */
    public void fillOrdini(String dati) {
        try{
            // Text that is not a JSON array throws here. The outer catch logs it, nothing is shown
            // or printed, and the QRCODE auto-close below still runs.
            JSONArray jArray = new JSONArray(dati);
            try {

                // This default order is used only when the array is empty, and in that case the
                // branch below skips both display and printing.
                Ordine oTemp = new Ordine();
                List<Pietanza>listTemp= new ArrayList<Pietanza>();
            // An empty array leaves the screen, crtOrdine and orderToPrint unchanged.
            if (jArray.length()>0) {


                for (int i = 0; i < jArray.length(); i++) {
                    Ordine o = new Ordine();
                    // loadData fills o from row i of the array.
                    o.loadData(jArray, i);
                    // Row 0 becomes the base, so its id, customer, address, time and payment type
                    // appear on screen and on the tickets. Later rows add only their total and
                    // dishes. Example: rows with totals 12.50 and 8.00 give oTemp.total 20.50 with
                    // the header of the first row.
                    if (i==0) {
                        oTemp = o;
                    }else{
                        oTemp.total=oTemp.total+o.total;
                    }
                    // Dishes are collected into listTemp rather than into oTemp.pietanze, because
                    // oTemp is the same object as row 0 and adding to its list while copying would
                    // also change that row.
                    for (int y = 0; y < o.pietanze.size(); y++) {
                        listTemp.add(o.pietanze.get(y));
                    }

                    Log.i("GINGU","STAMPO:"+i);

                }

                // Without this assignment the merged order would keep only the dishes of row 0,
                // and the dishes of later comande would never print.
                oTemp.pietanze=listTemp;
                // Display runs before printing. An exception in either one is caught by the inner
                // catch and logged, so a display error also prevents the print.
                mostraOrdine(oTemp);

                printOrdine(oTemp);


            }
            }catch(Exception e){
                Log.i("CITYPIZZA","Error parse data"+e.getMessage()+"  "+e.getStackTrace());
            }


        }catch(Exception e){
            Log.i("ERRORE JsonARRAY",e.getMessage());
        }

        // With the QRCODE app type, every call schedules an automatic close, whether or not the
        // response could be parsed.
        if (getApplicationContext().getResources().getString(R.string.typeApp) != null && getApplicationContext().getResources().getString(R.string.typeApp).equals("QRCODE")){
            // A Handler built with no arguments uses the looper of the current thread, the main
            // thread here. The click therefore runs on the UI thread 5000 ms later.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Button bttClose = (Button) findViewById(R.id.bttChiudi );
                    // performClick runs the Chiudi listener, which stops the sound and finishes
                    // the activity, exactly as a user tap would.
                    bttClose.performClick();
                }
            }, 5000);
        }
    }

    /**
     * Reports the order as printed to the service. Only onPostExecute calls it, after a task with
     * no failed print, and it does nothing unless Utility.mem().ma.hasPrinterFeedback is set.
     */
    public void setAsStampato(String idOrdine) {
        //SETTA IL FLAG STAMPA OK SE IL BOOLEANO È SETTATO
        if (Utility.mem().ma.hasPrinterFeedback) {
            Log.i("GINGU", "SETTO STAMPATO:" + idOrdine);
            // When there is no connection, a message is shown and the flag is never sent. Nothing
            // retries it later.
            if (!Utility.hasConnectivity(this, true)) {
                Utility.mem().showMSG(this, "Nessuna connessione", "Controlla di avere una connessione ad internet attiva");
                return;
            }

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // The body stays empty. token and IDOrdine are appended to the URL instead, unlike
            // getOrder, which sends them as POST parameters.
            final RequestParams params = new RequestParams();


            Log.i("GINGU", Utility.mem().urlService + "?action=setAsStampato&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang + "&IDOrdine=" + idOrdine);
            client.post(Utility.mem().urlService + "?action=setAsStampato&IDLocation=" + Utility.mem().idLocation + "&IDLang=" + Utility.mem().lang + "&token=" + Utility.mem().token + "&IDOrdine=" + idOrdine, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int srvresult, Header[] headers, String result) {
                    // The response is only logged and changes no state, so a rejected flag cannot
                    // be told apart from an accepted one here.
                    Log.i("GINGU", "RESULT:" + result + "" + Utility.mem().urlService);

                }

                public void onFailure(int srvresult, Header[] headers, String responseString, Throwable throwable) {

                    Log.i("GINGU", "ERROR");

                }
            });
        }
    }

    /**
     * Fills the four header TextViews from the merged order. It is called on the main thread
     * before printOrdine.
     */
    public void mostraOrdine(Ordine o){
        TextView tv = (TextView) findViewById(R.id.txtHeaderOrdine);
        // This check trims the names, while the print layouts compare them untrimmed. A surname of
        // only spaces therefore shows extraData1 and extraData2 on screen, yet prints the name
        // line on the tickets.
        if (o.user.cognome.trim().equals("") && o.user.nome.trim().equals("")) {
            tv.setText("Nuovo ordine ricevuto da\n" + o.extraData1 + " (" + o.extraData2 + ")");
        }else{
            tv.setText("Nuovo ordine ricevuto da\n" + o.user.cognome+" "+o.user.nome);
        }
        TextView txtPrezzo = (TextView)findViewById(R.id.txtPrezzo);
        // Shows the summed total from fillOrdini, not getTotaleConCredito, which the tickets
        // print.
        txtPrezzo.setText(Utility.getPriceFormat(o.total));
        TextView txtConsegna = (TextView)findViewById(R.id.txtConsegna);
        // An empty giornoOrdine gives a single delivery line. Otherwise the day and the time are
        // built as HTML, so that the <br/> becomes a line break.
        if (o.giornoOrdine.equals("")) {
            txtConsegna.setText("Consegna: " + o.orario.value);
        }else{
            txtConsegna.setText(Html.fromHtml("Ordine per il giorno: " + o.giornoOrdine+"<br/>Orario: "+o.orario.value));
        }
        TextView txtIndirizzo = (TextView)findViewById(R.id.txtIndirizzo);
        // Joins the payment type name, the address and puntoDiConsegna, each separated by a space.
        txtIndirizzo.setText(o.payType.nome+" - "+o.address+" "+o.puntoDiConsegna);
    }

    /**
     * Called from fillOrdini and from the Stampa button, always on the main thread.
     * MediaPlayer.create and AsyncTask.execute are called here, and the task reports back to this
     * activity.
     */
    public void printOrdine(Ordine o ) {

        crtOrdine=o;
        Log.i("GINGU","SONO ALLA STAMPA");
        // The background task reads the order only through this shared field, not through its
        // argument.
        Utility.mem().orderToPrint = o;
        // Every call creates a new looping player and stores it in mPlayer, so the one stored
        // before is released first: the buttons and onDestroy stop only the player stored last.
        if (mPlayer!=null)
        mPlayer.release();
        // create returns a player that is already prepared, so start can follow without a separate
        // prepare call.
        mPlayer = MediaPlayer.create(this, R.raw.neworder);
        // Looping keeps the alert sounding until a button stops it or onDestroy releases it.
        mPlayer.setLooping(true);
        mPlayer.start();
        Log.i("GINGU","PARTE IL SUONO?");
        // The task hands the order id back to onPostExecute, which requests the printed flag
        // only when the ticket was sent without an error.
        new LongOperation().execute(o.id);


    }

    /**
     * Background print job. Every method here reads the order from Utility.mem().orderToPrint, and
     * each printed line reads that field again. The field must therefore keep the same order until
     * the task has finished. Any exception inside a print method is caught, logged and marks the
     * print as failed. Nothing reaches the screen, and onPostExecute sends the printed flag only
     * when no print failed.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        /**
         * Set to true by the catch block of each print method and by the catch block of
         * doInBackground. It is read once at the end of doInBackground. Each printOrdine call
         * creates a new task, so the flag starts false for every print.
         */
        private boolean stampaFallita = false;

        /**
         * Builds the whole ticket in memory, then sends it once to the Bluetooth printer or to the
         * built-in printer through SunmiPrintHelper. It ignores the ips list and prints every dish
         * of the order, whatever printer each dish is assigned to.
         */
        private void printSunMi() {

            try {

                Log.i("GINGU", "PIETANZE TROVATE:" + Utility.mem().orderToPrint.pietanze.size());


                // True only when typeOrdine and extraData1 both equal "QRCODE". Example:
                // typeOrdine "QRCODE" with extraData1 "T4" gives false, and the full ticket
                // prints. With extraData1 "QRCODE", most customer and payment lines are left out.
                Boolean soloQRCODE=false;
                if (Utility.mem().orderToPrint.typeOrdine.equals("QRCODE")) {
                    if (Utility.mem().orderToPrint.extraData1.equals(Utility.mem().orderToPrint.typeOrdine)){
                        soloQRCODE=true;
                    }
                }


                // With no dishes nothing is sent, stampaFallita stays false, and onPostExecute
                // still sends the printed flag.
                if (Utility.mem().orderToPrint.pietanze.size()>0) {


                    // Every command goes into this buffer. ByteArrayOutputStream.close has no
                    // effect, so toByteArray still returns the full ticket after escpos.close
                    // below.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    EscPos escpos = new EscPos(out);


                    // Centred style at the default size, reused for the title and for every
                    // separator line.
                    Style heading1 = new Style().setJustification(EscPosConst.Justification.Center);
                    escpos.writeLF(heading1,
                            "ORDINE SeeYouFood");
                    escpos.writeLF(heading1,
                            "========================");

                    //IL QRCODE NON STAMPA L'ID ORDINE
                    if (soloQRCODE) {
                        // For QR-only orders, extraData2 is printed in large text where the order
                        // id would otherwise appear.
                        Style subheading = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(subheading, Utility.mem().orderToPrint.extraData2);
                    }




                    // Other orders show the id in large text, followed by typeOrdine when it is
                    // not empty.
                    if (soloQRCODE==false) {
                        Style subheading = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(subheading, Utility.mem().orderToPrint.id);
                    }
                    if (!Utility.mem().orderToPrint.typeOrdine.equals("") && soloQRCODE==false) {
                        Style subheading = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(subheading, Utility.mem().orderToPrint.typeOrdine);
                    }
                    // The order's date and time in the smallest font, always printed.
                    Style subheading2 = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                    escpos.writeLF(subheading2, Utility.mem().orderToPrint.dataora);
                    // The day line appears only when giornoOrdine is not empty, and it prints for
                    // QR-only orders too.
                    if (!Utility.mem().orderToPrint.giornoOrdine.equals("")) {
                        Style subheading3 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(subheading3, "Ordine per il " + Utility.mem().orderToPrint.giornoOrdine);
                    }
                    escpos.writeLF(heading1, "========================");


                    // An exact empty surname and an empty first name select the extraData block,
                    // which QR-only orders skip entirely. Otherwise the bold "surname name" line
                    // prints for every order type.
                    if (Utility.mem().orderToPrint.user.cognome.equals("") && Utility.mem().orderToPrint.user.nome.equals("")) {

                        if (soloQRCODE==false) {
                            Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                            escpos.writeLF(tableStyle,
                                    Utility.mem().orderToPrint.extraData1);
                            Style tableStyle2 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                            escpos.writeLF(tableStyle2,
                                    Utility.mem().orderToPrint.extraData2);
                            escpos.writeLF(heading1,
                                    Utility.mem().orderToPrint.extraData3);
                        }
                    }else {
                        Style headingnome = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                        escpos.writeLF(headingnome,
                                Utility.mem().orderToPrint.user.cognome + " " + Utility.mem().orderToPrint.user.nome);
                    }
                    // QRCODE orders on a printer whose typePrinter is not WEBPRINTER get phone,
                    // extraData and address lines, or none for QR-only orders. Example: a QR-only
                    // order with typePrinter "WEBPRINTER" fails this test, so the else branch
                    // still prints its address line.
                    if (Utility.mem().orderToPrint.typeOrdine.equals("QRCODE")  && Utility.mem().orderToPrint.typePrinter.equals("WEBPRINTER")==false ) {
                        if (soloQRCODE == false) {
                            Style tableStyle2 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                            escpos.writeLF(tableStyle2,
                                    Utility.mem().orderToPrint.user.phone + " " + Utility.mem().orderToPrint.extraData2 + " (" + Utility.mem().orderToPrint.extraData1 + ")");
                            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontSize(Style.FontSize._3, Style.FontSize._5),
                                    " - " + Utility.mem().orderToPrint.extraData3);

                            Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                            escpos.writeLF(tableStyle,
                                    Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " " + Utility.mem().orderToPrint.user.phone);
                        }
                    } else {
                        Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                        // Address, puntoDiConsegna and phone, with " - " before the phone, unlike
                        // the single space used in the QRCODE branch.
                        escpos.writeLF(tableStyle,
                                Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " - " + Utility.mem().orderToPrint.user.phone);
                    }


                    // QR-only orders leave out the payment method line.
                    if (soloQRCODE == false) {
                        Style tavolo = new Style().setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(tavolo,
                                "Pag. e consegna: " + Utility.mem().orderToPrint.payType.nome);
                    }
                    // Only the exact string "1" prints "DA PAGARE". Any other value, including "0"
                    // or an empty string, prints "NIENTE DA PAGARE". This line prints for QR-only
                    // orders too.
                    if (Utility.mem().orderToPrint.payType.Contanti.equals("1")) {
                        Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(tableStyle,
                                "DA PAGARE");
                    }else {
                        Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(tableStyle,
                                "NIENTE DA PAGARE");
                    }

                        //STAMPA FATTURA
                        if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                            // A bold invoice marker near the header. The same request is repeated
                            // as a second notice after the totals.
                            Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                            escpos.writeLF(Allergeni,
                                    "** RICHIESTA FATTURA **");

                    }
                    // The preparation time appears only when oradisable is not empty, and never on
                    // QR-only tickets.
                    if (!Utility.mem().orderToPrint.orario.oradisable.equals("") && soloQRCODE == false)  {
                        Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                        escpos.writeLF(Allergeni,
                                "Ora preparazione: " + Utility.mem().orderToPrint.orario.oradisable);
                    }

                    if (soloQRCODE == false)  {
                    // A non-empty testoStampa replaces the default "Orario: " line, which would
                    // show orario.value.
                    if (Utility.mem().orderToPrint.orario.testoStampa.equals("")) {
                        Style tavolo = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center).setBold(true);
                        escpos.writeLF(tavolo,
                                "Orario: "+Utility.mem().orderToPrint.orario.value);
                    }else{
                        Style tavolo = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center).setBold(true);
                        escpos.writeLF(tavolo,
                                Utility.mem().orderToPrint.orario.testoStampa);
                    }
                    }


                    escpos.writeLF(heading1,
                            "========================");


                    //I DETTAGLI DI OGNI PIETANZA
                    for (int i = 0; i < Utility.mem().orderToPrint.pietanze.size(); i++) {

                        Pietanza p = Utility.mem().orderToPrint.pietanze.get(i);


                        {
                            Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2);

                            // The regex removes every character outside letters, marks, digits,
                            // punctuation, separators, format and surrogate classes and
                            // whitespace, which drops symbols. Example: quantita 2 and value "Menù
                            // 10€" print "2x Menù 10", because € is a currency symbol.
                            escpos.writeLF(tableStyle,
                                    p.quantita+"x "+p.value.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));

                            // The single exclusive choice, when present, prints as a "+" line
                            // before the ingredient changes.
                            if (p.variazioneEsclusiva != null) {
                                escpos.writeLF(tableStyle,
                                        "  + " + p.variazioneEsclusiva.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                            }

                                // Added extras are non-base ingredients marked active and print
                                // with "+". Removed ingredients are base ingredients marked
                                // inactive and print with "-". Example: an active non-base
                                // ingredient prints "  + " and its name, while base-and-active and
                                // non-base-and-inactive ingredients print nothing.
                                for (int z = 0; z < p.variazioni.size(); z++) {
                                    Ingrediente ing = p.variazioni.get(z);
                                    if (ing.diBase == false && ing.active == true) {
                                        escpos.writeLF(tableStyle,
                                                "  + " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                    } else if (ing.diBase == true && ing.active == false) {
                                        escpos.writeLF(tableStyle,
                                                "  - " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                    }
                            }

                        }
                    }

                    escpos.writeLF(heading1,
                            "========================");

                    // The total uses getTotaleConCredito rather than total, and QR-only tickets
                    // leave it out.
                    if (soloQRCODE == false) {
                        Style totale = new Style().setBold(true).setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(totale, "Totale: " + Utility.getPriceFormat(Utility.mem().orderToPrint.getTotaleConCredito()));
                    }

                    // The delivery extra prints only when it is above zero.
                    if (Utility.mem().orderToPrint.payType.extra > 0) {
                        Style totale = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(totale, "Consegna: " + Utility.getPriceFormat(Utility.mem().orderToPrint.payType.extra));
                    }

                    // The credit used is printed negated. Example: CreditoUtilizzato 3.00 is
                    // formatted from -3.00. A negative credit would print as a positive amount.
                    if (Utility.mem().orderToPrint.CreditoUtilizzato != 0) {
                        Style totale = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(totale, "Credito usato: " + Utility.getPriceFormat(Utility.mem().orderToPrint.CreditoUtilizzato * -1));
                    }

                    if (soloQRCODE == false) {
                     escpos.writeLF(heading1,
                            "========================");
                     }
                    // Notes, coupon and invoice notices print for QR-only orders as well.
                    if  (Utility.mem().orderToPrint.note.equals("") == false) {
                        Style tavolo = new Style();
                        escpos.writeLF(tavolo,
                                "Note: " + Utility.mem().orderToPrint.note);
                    }
                    if  (Utility.mem().orderToPrint.coupon != null) {
                        Style tavolo = new Style().setJustification(EscPosConst.Justification.Center);
                        // The "\n" splits the coupon code and the coupon text onto two printed
                        // lines.
                        escpos.writeLF(tavolo,
                                "** Utilizzato coupon sconto " + Utility.mem().orderToPrint.coupon.code+ "\n" + Utility.mem().orderToPrint.coupon.testo + "**");
                    }

                    if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                        Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(Allergeni,
                                "** IL CLIENTE HA RICHIESTO LA FATTURA **");

                    }


                    // Only when idlocation is exactly the string "11" is the order id repeated in
                    // large text at the foot of the ticket.
                    if (Utility.mem().orderToPrint.idlocation.equals("11") ) {
                        Style sfc = new Style().setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(sfc,
                                "========================");
                        sfc = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                        escpos.writeLF(sfc,
                                Utility.mem().orderToPrint.id);
                    }

                    // Feeds five lines before a full cut, then closes the EscPos writer so that
                    // every command is in the buffer before the bytes are taken.
                    escpos.feed(5);
                    escpos.cut(EscPos.CutMode.FULL);
                    escpos.close();

                    Log.i("GINGU","SONO QUI");

                    // The static flag chooses the output. The else-if tests its negation, so
                    // exactly one branch runs.
                    if (BluetoothUtil.isBlueToothPrinter) {

                        BluetoothUtil.sendData(out.toByteArray());

                    } else if (!BluetoothUtil.isBlueToothPrinter) {

                        Log.i("GINGU",out.toByteArray().toString());
                        // Sends the raw ESC/POS bytes to the helper singleton, then asks it to
                        // feed paper, passing this activity as the context.
                        SunmiPrintHelper.getInstance().sendRawData(out.toByteArray());
                        SunmiPrintHelper.getInstance().feedPaper(NotificaRicevutaActivity.this);
                    }




                }

            } catch (Exception e) {
                // Any exception, including one from a missing order field, ends this method. Since
                // the bytes are sent only at the end, a failure while the ticket is being built
                // sends nothing at all.
                stampaFallita = true;
                Log.i("GINGU", "NIENTE:" + e.getMessage());
                Log.i("GINGU", Log.getStackTraceString(e));

            }


        }

        /**
         * Prints one delivery ticket for each configured network printer, each holding only the
         * dishes assigned to that printer. Every ticket shows the full header, payment, time and
         * totals of the whole order.
         */
        private void printDelivery() {

            try {

                Log.i("GINGU","SIZE:"+Utility.mem().ips.size());
                // ips and ports are parallel lists, paired by index, so ports needs at least as
                // many entries as ips.
                for (int i = 0; i < Utility.mem().ips.size(); i++) {


                    // An entry with an empty ip or an empty port is skipped, but its index still
                    // decides which "PRINTER" + number its dishes match.
                    if (Utility.mem().ips.get(i).equals("")==false && Utility.mem().ports.get(i).equals("")==false) {

                        // Filters the dishes for index i. Example: i = 0 keeps dishes whose
                        // printer is "" or "PRINTER1".
                        Ordine ng = getOrdineByPrinter(Utility.mem().orderToPrint,i);

                        // The "*" that marks label printers in other layouts is simply removed
                        // here, so a starred printer receives a normal ticket.
                        String ipAddr = Utility.mem().ips.get(i).replace("*","");
                        Log.i("GINGU", "PIETANZE TROVATE:" + ng.pietanze.size());

                        // A printer with no matching dishes is never contacted.
                        if (ng.pietanze.size()>0) {

                            Log.i("GINGU","STAMPO su ip:["+ipAddr+"] - porta:["+Utility.mem().ports.get(i)+"]");
                            // Connects synchronously on the background thread. A port that is not
                            // a number throws NumberFormatException, and a refused connection
                            // throws IOException. Either one jumps to the catch below, so printers
                            // later in the list get nothing.
                            Socket socket = new Socket(ipAddr, Integer.parseInt(Utility.mem().ports.get(i)));
                            DataInputStream dis = new DataInputStream(socket.getInputStream());
                            PrintWriter out = new PrintWriter(socket.getOutputStream());
                            // The EscPos writer sends straight into the socket's output stream, so
                            // each command goes out as it is written rather than being buffered as
                            // in printSunMi.
                            EscPos escpos = new EscPos(socket.getOutputStream());
                            Style heading1 = new Style().setJustification(EscPosConst.Justification.Center);
                            escpos.writeLF(heading1,
                                    "ORDINE SeeYouFood");
                            escpos.writeLF(heading1,
                                    "========================");
                            Style subheading = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                            // Unlike printSunMi there is no QR-only variant here. The id always
                            // prints, and typeOrdine prints whenever it is not empty.
                            escpos.writeLF(subheading, Utility.mem().orderToPrint.id);

                            if (!Utility.mem().orderToPrint.typeOrdine.equals("")) {
                                escpos.writeLF(subheading, Utility.mem().orderToPrint.typeOrdine);
                            }
                            Style subheading2 = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                            escpos.writeLF(subheading2, Utility.mem().orderToPrint.dataora);
                            if (!Utility.mem().orderToPrint.giornoOrdine.equals("")) {
                                Style subheading3 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(subheading3, "Ordine per il " + Utility.mem().orderToPrint.giornoOrdine);
                            }
                            escpos.writeLF(heading1, "========================");

                            // Same name rule as printSunMi, but the extraData block is always
                            // printed when both names are empty.
                            if (Utility.mem().orderToPrint.user.cognome.equals("") && Utility.mem().orderToPrint.user.nome.equals("")) {
                                Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tableStyle,
                                        Utility.mem().orderToPrint.extraData1);
                                Style tableStyle2 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tableStyle2,
                                        Utility.mem().orderToPrint.extraData2);
                                escpos.writeLF(heading1,
                                        Utility.mem().orderToPrint.extraData3);
                            }else {
                                Style headingnome = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                escpos.writeLF(headingnome,
                                        Utility.mem().orderToPrint.user.cognome + " " + Utility.mem().orderToPrint.user.nome);
                            }
                            // Same QRCODE and WEBPRINTER rule as in printSunMi, without the
                            // QR-only suppression.
                            if (Utility.mem().orderToPrint.typeOrdine.equals("QRCODE") && Utility.mem().orderToPrint.typePrinter.equals("WEBPRINTER")==false) {
                                Style tableStyle2 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tableStyle2,
                                        Utility.mem().orderToPrint.user.phone + " " + Utility.mem().orderToPrint.extraData2 + " (" + Utility.mem().orderToPrint.extraData1 + ")");
                                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontSize(Style.FontSize._3, Style.FontSize._5),
                                        " - " + Utility.mem().orderToPrint.extraData3);

                                Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tableStyle,
                                        Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " " + Utility.mem().orderToPrint.user.phone);
                            } else {
                                Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tableStyle,
                                        Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " - " + Utility.mem().orderToPrint.user.phone);
                            }


                            Style tavolo = new Style().setJustification(EscPosConst.Justification.Center);
                            escpos.writeLF(tavolo,
                                    "Pag. e consegna: " + Utility.mem().orderToPrint.payType.nome);
                            // Only the exact string "1" prints "DA PAGARE".
                            if (Utility.mem().orderToPrint.payType.Contanti.equals("1")) {
                                Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tableStyle,
                                        "DA PAGARE");
                            }else {
                                Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tableStyle,
                                        "NIENTE DA PAGARE");
                            }

                            //STAMPA FATTURA
                            if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                                Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                escpos.writeLF(Allergeni,
                                        "** RICHIESTA FATTURA **");

                            }
                            if (!Utility.mem().orderToPrint.orario.oradisable.equals(""))  {
                                Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                escpos.writeLF(Allergeni,
                                        "Ora preparazione: " + Utility.mem().orderToPrint.orario.oradisable);
                            }

                            // A non-empty testoStampa replaces the "Orario: " line.
                            if (Utility.mem().orderToPrint.orario.testoStampa.equals("")) {
                                Style tavolo2 = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center).setBold(true);
                                escpos.writeLF(tavolo2,
                                        "Orario: "+Utility.mem().orderToPrint.orario.value);
                            }else{
                                Style tavolo3 = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center).setBold(true);
                                escpos.writeLF(tavolo3,
                                        Utility.mem().orderToPrint.orario.testoStampa);
                            }


                            escpos.writeLF(heading1,
                                    "========================");


                            //I DETTAGLI DI OGNI PIETANZA
                            for (int i1 = 0; i1 < ng.pietanze.size(); i1++) {

                                Pietanza p = ng.pietanze.get(i1);


                                {
                                    Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2);

                                    escpos.writeLF(tableStyle,
                                            p.quantita+"x "+p.value.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));

                                    if (p.variazioneEsclusiva != null) {
                                        escpos.writeLF(tableStyle,
                                                "  + " + p.variazioneEsclusiva.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                    }

                                    for (int z = 0; z < p.variazioni.size(); z++) {
                                        Ingrediente ing = p.variazioni.get(z);
                                        if (ing.diBase == false && ing.active == true) {
                                            escpos.writeLF(tableStyle,
                                                    "  + " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                        } else if (ing.diBase == true && ing.active == false) {
                                            escpos.writeLF(tableStyle,
                                                    "  - " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                        }
                                    }

                                }
                            }

                            escpos.writeLF(heading1,
                                    "========================");

                            Style totale = new Style().setBold(true).setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                            // The total is that of the whole order, not of this printer's dishes.
                            // Example: with two printers that each receive half the dishes, both
                            // tickets show the same total.
                            escpos.writeLF(totale, "Totale: " + Utility.getPriceFormat(Utility.mem().orderToPrint.getTotaleConCredito()));
                            if (Utility.mem().orderToPrint.payType.extra>0) {
                                Style totaleExtra = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(totaleExtra, "Consegna: " + Utility.getPriceFormat(Utility.mem().orderToPrint.payType.extra));
                            }
                            if (Utility.mem().orderToPrint.CreditoUtilizzato!=0) {
                                Style totaleExtra = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(totaleExtra, "Credito usato: " + Utility.getPriceFormat(Utility.mem().orderToPrint.CreditoUtilizzato*-1));
                            }
                            escpos.writeLF(heading1,
                                    "========================");
                            if  (Utility.mem().orderToPrint.note.equals("") == false) {
                                tavolo = new Style();
                                escpos.writeLF(tavolo,
                                        "Note: " + Utility.mem().orderToPrint.note);
                            }
                            if  (Utility.mem().orderToPrint.coupon != null) {
                                tavolo = new Style().setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tavolo,
                                        "** Utilizzato coupon sconto " + Utility.mem().orderToPrint.coupon.code+ "\n" + Utility.mem().orderToPrint.coupon.testo + "**");
                            }

                            if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                                Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(Allergeni,
                                        "** IL CLIENTE HA RICHIESTO LA FATTURA **");

                            }


                            // Same idlocation "11" footer with the order id.
                            if (Utility.mem().orderToPrint.idlocation.equals("11") ) {
                                Style sfc = new Style().setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(sfc,
                                        "========================");
                                sfc = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(sfc,
                                        Utility.mem().orderToPrint.id);
                            }

                            escpos.feed(5);
                            escpos.cut(EscPos.CutMode.FULL);
                            // Closing the EscPos writer closes the socket stream. Each printer
                            // gets its own connection, which is opened and closed within one
                            // iteration.
                            escpos.close();
                            out.flush();
                            out.close();
                            socket.close();


                        }
                    }



                }

            } catch (Exception e) {
                // One failing printer ends the loop and marks the print as failed, so no printed
                // flag is sent even if earlier printers succeeded.
                stampaFallita = true;
                Log.i("GINGU", "NIENTE:" + e.getMessage());
                Log.i("GINGU", Log.getStackTraceString(e));

            }
        }
        /**
         * Table-order layout. When hasPrinterEtichette is set, a starred printer entry receives a
         * short header label and then one cut label for each unit of each dish. Every other entry
         * receives a kitchen ticket with only its assigned dishes, with no payment or totals.
         */
        private void printOrdinaTavolo() {

            try {

                Log.i("GINGU","SIZE:"+Utility.mem().ips.size());
                for (int i = 0; i < Utility.mem().ips.size(); i++) {


                    if (Utility.mem().ips.get(i).equals("")==false && Utility.mem().ports.get(i).equals("")==false) {

                        // A starred entry is treated as a label printer only while
                        // hasPrinterEtichette is set. Otherwise it falls into the else branch and
                        // gets a normal ticket after the star is removed.
                        if (Utility.mem().ma.hasPrinterEtichette && Utility.mem().ips.get(i).contains("*")) {
                            //STAMPO LE ETICHETTE SULLA STAMPANTE CON * SULL'IP
                            Log.i("GINGU", "PRINTO ETICHETTE ORDINA DAL ");

                            String ipAddr = Utility.mem().ips.get(i).replace("*","");
                            Socket socket = new Socket(ipAddr, Integer.parseInt(Utility.mem().ports.get(i)));
                            DataInputStream dis = new DataInputStream(socket.getInputStream());
                            PrintWriter out = new PrintWriter(socket.getOutputStream());

                            EscPos escpos = new EscPos(socket.getOutputStream());

                            // A small centred style for the date and a default-size centred style
                            // for the address lines.
                            Style heading2 = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                            Style subheading = new Style().setJustification(EscPosConst.Justification.Center);

                            escpos.writeLF(heading2,
                                    Utility.mem().orderToPrint.dataora);
                            escpos.writeLF(subheading, "========================");

                            // Without a customer name the label shows only extraData1, not the
                            // full extraData block used on tickets.
                            if (Utility.mem().orderToPrint.user.cognome.equals("") && Utility.mem().orderToPrint.user.nome.equals("")) {
                                Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tableStyle,
                                        Utility.mem().orderToPrint.extraData1);
                            }else {
                                Style headingnome = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                escpos.writeLF(headingnome,
                                        Utility.mem().orderToPrint.user.cognome + " " + Utility.mem().orderToPrint.user.nome);

                            }
                            if (Utility.mem().orderToPrint.typeOrdine.equals("QRCODE") && Utility.mem().orderToPrint.typePrinter.equals("WEBPRINTER")==false) {
                                Style tableStyle2 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tableStyle2,
                                        Utility.mem().orderToPrint.user.phone + " " + Utility.mem().orderToPrint.extraData2 + " (" + Utility.mem().orderToPrint.extraData1 + ")");
                                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontSize(Style.FontSize._3, Style.FontSize._5),
                                        " - " + Utility.mem().orderToPrint.extraData3);
                                escpos.writeLF(subheading,
                                        Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " " + Utility.mem().orderToPrint.user.phone);
                            } else {
                                escpos.writeLF(subheading,
                                        Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " - " + Utility.mem().orderToPrint.user.phone);
                            }
                            //STAMPO LA FATTURA
                            if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                                Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                escpos.writeLF(Allergeni,
                                        "** RICHIESTA FATTURA **");
                            }else {
                                Style tavolo2 = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center).setBold(true);
                                escpos.writeLF(tavolo2,
                                        Utility.mem().orderToPrint.orario.testoStampa);
                            }

                            // Cuts the header label off before the dish labels begin.
                            escpos.feed(5);
                            escpos.cut(EscPos.CutMode.FULL);

                            //I DETTAGLI DI OGNI PIETANZA
                            for (int i1 = 0; i1 < Utility.mem().orderToPrint.pietanze.size(); i1++) {

                                Pietanza p = Utility.mem().orderToPrint.pietanze.get(i1);


                                {
                                    // quantita decides how many identical labels are printed.
                                    // Example: quantita 3 prints three labels, each ending in a
                                    // feed and a cut. Zero or a negative value prints none for
                                    // that dish.
                                    int quanti = p.quantita;
                                    //ripete n th in base alla quantità
                                    for (int z = 0; z < quanti; z++) {

                                        Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2);

                                        // Each label is one unit, so the "Nx" quantity prefix of
                                        // the tickets is left out.
                                        escpos.writeLF(tableStyle,
                                                p.value.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));

                                        if (p.variazioneEsclusiva != null) {
                                            escpos.writeLF(tableStyle,
                                                    "  + " + p.variazioneEsclusiva.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                        }

                                        for (int y = 0; y < p.variazioni.size(); y++) {
                                            Ingrediente ing = p.variazioni.get(y);
                                            if (ing.diBase == false && ing.active == true) {
                                                escpos.writeLF(tableStyle,
                                                        "  + " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                            } else if (ing.diBase == true && ing.active == false) {
                                                escpos.writeLF(tableStyle,
                                                        "  - " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                            }

                                        }


                                        escpos.feed(5);
                                        escpos.cut(EscPos.CutMode.FULL);
                                    }
                                }
                            }

                            // After the last dish label has already been cut, this extra feed and
                            // cut produce one more piece of paper with no text on it.
                            escpos.feed(5);
                            escpos.cut(EscPos.CutMode.FULL);
                            escpos.close();
                            out.flush();
                            out.close();
                            socket.close();



                        } else {

                            // A normal kitchen ticket with the dishes whose printer is empty or
                            // matches this index.
                            Ordine ng = getOrdineByPrinter(Utility.mem().orderToPrint, i);

                            Log.i("GINGU", "PIETANZE TROVATE:" + ng.pietanze.size());
                            if (ng.pietanze.size() > 0) {

                                String ipAddr = Utility.mem().ips.get(i).replace("*", "");
                                Log.i("GINGU", "STAMPO su ip:[" + ipAddr + "] - porta:[" + Utility.mem().ports.get(i) + "]");
                                Socket socket = new Socket(ipAddr, Integer.parseInt(Utility.mem().ports.get(i)));
                                DataInputStream dis = new DataInputStream(socket.getInputStream());
                                PrintWriter out = new PrintWriter(socket.getOutputStream());
                                EscPos escpos = new EscPos(socket.getOutputStream());
                                Style heading1 = new Style().setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(heading1,
                                        "ORDINE SeeYouFood");
                                escpos.writeLF(heading1,
                                        "========================");


                                // A small centred style for the date. The same variable is reused
                                // further down for the note and coupon lines.
                                Style tavolo = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tavolo,
                                        Utility.mem().orderToPrint.dataora);


                                Style sfc = new Style().setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(sfc,
                                        "========================");

                                // Without a customer name, only extraData2 is shown in large text.
                                if (Utility.mem().orderToPrint.user.cognome.equals("") && Utility.mem().orderToPrint.user.nome.equals("")) {
                                    Style tableStyle = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(tableStyle,
                                            Utility.mem().orderToPrint.extraData2);
                                } else {
                                    Style headingnome = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                    escpos.writeLF(headingnome,
                                            Utility.mem().orderToPrint.user.cognome + " " + Utility.mem().orderToPrint.user.nome);

                                }

                                // The address prints only for orders that are not QRCODE, or when
                                // typePrinter is WEBPRINTER. Example: a QRCODE order on another
                                // printer type gets no address or phone line on this ticket.
                                if (Utility.mem().orderToPrint.typeOrdine.equals("QRCODE") == false || Utility.mem().orderToPrint.typePrinter.equals("WEBPRINTER")) {
                                    Style tableStyle = new Style().setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(tableStyle,
                                            Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " - " + Utility.mem().orderToPrint.user.phone);
                                }

                                //STAMPA FATTURA
                                if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                                    Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                    escpos.writeLF(Allergeni,
                                            "** RICHIESTA FATTURA **");

                                }


                                escpos.writeLF(heading1,
                                        "========================");



                                //I DETTAGLI DI OGNI PIETANZA
                                for (int i1 = 0; i1 < ng.pietanze.size(); i1++) {

                                    Pietanza p = ng.pietanze.get(i1);


                                    {
                                        Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2);

                                        escpos.writeLF(tableStyle,
                                                p.quantita + "x " + p.value.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));

                                        if (p.variazioneEsclusiva != null) {
                                            escpos.writeLF(tableStyle,
                                                    "  + " + p.variazioneEsclusiva.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                        }

                                        for (int z = 0; z < p.variazioni.size(); z++) {
                                            Ingrediente ing = p.variazioni.get(z);
                                            if (ing.diBase == false && ing.active == true) {
                                                escpos.writeLF(tableStyle,
                                                        "  + " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                            } else if (ing.diBase == true && ing.active == false) {
                                                escpos.writeLF(tableStyle,
                                                        "  - " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                            }
                                        }
                                    }
                                }


                                if (Utility.mem().orderToPrint.note.equals("") == false) {
                                    tavolo = new Style();
                                    escpos.writeLF(tavolo,
                                            "Note: " + Utility.mem().orderToPrint.note);
                                }
                                // Here the coupon code and text share one line, joined by a space,
                                // where the other layouts break the line.
                                if (Utility.mem().orderToPrint.coupon != null) {
                                    tavolo = new Style().setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(tavolo,
                                            "** Utilizzato coupon sconto " + Utility.mem().orderToPrint.coupon.code + " " + Utility.mem().orderToPrint.coupon.testo + "**");
                                }

                                // The same idlocation "11" footer with the order id.
                                if (Utility.mem().orderToPrint.idlocation.equals("11") ) {
                                    sfc = new Style().setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(sfc,
                                            "========================");
                                    sfc = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(sfc,
                                            Utility.mem().orderToPrint.id);
                                }


                                escpos.feed(5);
                                escpos.cut(EscPos.CutMode.FULL);
                                escpos.close();
                                out.flush();
                                out.close();
                                socket.close();


                            }
                        }
                    }



                }

            } catch (Exception e) {
                // Any failure marks the print as failed and skips the printers that remain.
                stampaFallita = true;
                Log.i("GINGU", "NIENTE:" + e.getMessage());
                Log.i("GINGU", Log.getStackTraceString(e));

            }
        }

        // Pietanze senza stampante assegnata o assegnate a "PRINTER" + (idPrinter + 1)
        private Ordine getOrdineByPrinter(Ordine o,int idPrinter) {
            // Only the dish list of the returned order is filled. Its header fields keep the
            // Ordine defaults, which is why callers read the header from orderToPrint. The dishes
            // are the same objects as in the source order.
            Ordine temp = new Ordine();
            try {


                for (int i = 0; i < o.pietanze.size(); i++) {
                    Log.i("GINGU","CONTROLLO:" + o.pietanze.get(i).printer);


                    // A dish with an empty printer goes to every printer in the list. Example:
                    // idPrinter 1 also keeps dishes marked "PRINTER2". A dish whose printer is
                    // null throws here, and the catch returns the dishes collected up to that
                    // point.
                    if (o.pietanze.get(i).printer.equals("") ||  o.pietanze.get(i).printer.equals("PRINTER"+(idPrinter+1))) {
                        temp.pietanze.add(o.pietanze.get(i));
                    }


                }
            }catch (Exception e) {
                Log.i("GINGU","ERRORE CLONA");
            }

            return temp;

        }

        /**
         * The string parameter is the order id, handed back as the result when no print failed and
         * null otherwise. The printer layout is chosen from Utility.mem().templateStampa at run
         * time.
         */
        @Override
        protected String doInBackground(String... params) {


            try {

                // The templates are compared exactly, including case. Any other value selects the
                // default layout in the final else.
                if (Utility.mem().templateStampa.equals("Ordina dal tavolo")) {

                    printOrdinaTavolo();

                }else if (Utility.mem().templateStampa.equals("Default DELIVERY")) {

                    printDelivery();

                }else if (Utility.mem().templateStampa.equals("SunMi")) {

                    printSunMi();


                }else {
                    // Default layout. With hasPrinterEtichette set, a starred printer gets an id
                    // header label followed by one label per unit. Every other entry gets a full
                    // delivery ticket with its assigned dishes and the totals of the whole order.
                    Log.i("GINGU","SIZE:"+Utility.mem().ips.size());
                    for (int i = 0; i < Utility.mem().ips.size(); i++) {


                        if (Utility.mem().ips.get(i).equals("") == false && Utility.mem().ports.get(i).equals("") == false) {

                            // Without hasPrinterEtichette, a starred entry is printed as a normal
                            // ticket after its "*" is removed.
                            if (Utility.mem().ma.hasPrinterEtichette && Utility.mem().ips.get(i).contains("*")) {
                                Log.i("GINGU", "PRINTO ETICHETTE");

                                //STAMPO LE ETICHETTE SULLA STAMPANTE CON * SULL'IP
                                String ipAddr = Utility.mem().ips.get(i).replace("*", "");
                                Socket socket = new Socket(ipAddr, Integer.parseInt(Utility.mem().ports.get(i)));
                                DataInputStream dis = new DataInputStream(socket.getInputStream());
                                PrintWriter out = new PrintWriter(socket.getOutputStream());

                                EscPos escpos = new EscPos(socket.getOutputStream());

                                // This label header opens with the order id in large text, then
                                // the date.
                                Style heading1 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(heading1, Utility.mem().orderToPrint.id);

                                Style tavolo2 = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tavolo2,
                                        Utility.mem().orderToPrint.dataora);
                                Style subheading = new Style().setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(subheading,
                                        "========================");



                                // Without a customer name, the full extraData block prints, unlike
                                // the table labels, which show only extraData1.
                                if (Utility.mem().orderToPrint.user.cognome.equals("") && Utility.mem().orderToPrint.user.nome.equals("")) {
                                    Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(tableStyle,
                                            Utility.mem().orderToPrint.extraData1);
                                    Style tableStyle2 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(tableStyle2,
                                            Utility.mem().orderToPrint.extraData2);
                                    escpos.writeLF(subheading,
                                            Utility.mem().orderToPrint.extraData3);
                                }else {
                                    Style headingnome = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                    escpos.writeLF(headingnome,
                                            Utility.mem().orderToPrint.user.cognome + " " + Utility.mem().orderToPrint.user.nome);

                                }
                                if (Utility.mem().orderToPrint.typeOrdine.equals("QRCODE") && Utility.mem().orderToPrint.typePrinter.equals("WEBPRINTER")==false) {
                                    Style tableStyle2 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(tableStyle2,
                                            Utility.mem().orderToPrint.user.phone + " " + Utility.mem().orderToPrint.extraData2 + " (" + Utility.mem().orderToPrint.extraData1 + ")");
                                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontSize(Style.FontSize._3, Style.FontSize._5),
                                            " - " + Utility.mem().orderToPrint.extraData3);
                                    escpos.writeLF(subheading,
                                            Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " " + Utility.mem().orderToPrint.user.phone);
                                } else {
                                    escpos.writeLF(subheading,
                                            Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " - " + Utility.mem().orderToPrint.user.phone);
                                }



                                Style tavolo = new Style().setJustification(EscPosConst.Justification.Center);
                                escpos.writeLF(tavolo,
                                        "Pag. e consegna: " + Utility.mem().orderToPrint.payType.nome);
                                // The invoice marker and testoStampa are independent here, so both
                                // can appear on one label.
                                if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                                    Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                    escpos.writeLF(Allergeni,
                                            "** RICHIESTA FATTURA **");

                                }

                                if (Utility.mem().orderToPrint.orario.oradisable.equals("") == false) {
                                    Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                    escpos.writeLF(Allergeni,
                                            "Ora preparazione: " + Utility.mem().orderToPrint.orario.oradisable);
                                }
                                // The default time line reads "Ora Consegna: " in this layout,
                                // where the other layouts print "Orario: ".
                                if (Utility.mem().orderToPrint.orario.testoStampa.equals("")) {
                                    Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                    escpos.writeLF(Allergeni,
                                            "Ora Consegna: " + Utility.mem().orderToPrint.orario.value);

                                }else {

                                    Style tavolo3 = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center).setBold(true);
                                    escpos.writeLF(tavolo3,
                                            Utility.mem().orderToPrint.orario.testoStampa);
                                }


                                // Cuts the header label off before the dish labels begin.
                                escpos.feed(5);
                                escpos.cut(EscPos.CutMode.FULL);

                                //I DETTAGLI DI OGNI PIETANZA
                                for (int i1 = 0; i1 < Utility.mem().orderToPrint.pietanze.size(); i1++) {

                                    Pietanza p = Utility.mem().orderToPrint.pietanze.get(i1);


                                    {
                                        int quanti = p.quantita;
                                        //ripete n th in base alla quantità
                                        for (int z = 0; z < quanti; z++) {

                                            Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2);

                                            escpos.writeLF(tableStyle,
                                                    p.value.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));

                                            if (p.variazioneEsclusiva != null) {
                                                escpos.writeLF(tableStyle,
                                                        "  + " + p.variazioneEsclusiva.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                            }

                                            for (int y = 0; y < p.variazioni.size(); y++) {
                                                Ingrediente ing = p.variazioni.get(y);
                                                if (ing.diBase == false && ing.active == true) {
                                                    escpos.writeLF(tableStyle,
                                                            "  + " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                                } else if (ing.diBase == true && ing.active == false) {
                                                    escpos.writeLF(tableStyle,
                                                            "  - " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                                }

                                            }


                                            escpos.feed(5);
                                            escpos.cut(EscPos.CutMode.FULL);
                                        }
                                    }
                                }

                                // After the last dish label has been cut, this feed and cut
                                // produce one more blank piece.
                                escpos.feed(5);
                                escpos.cut(EscPos.CutMode.FULL);
                                escpos.close();
                                out.flush();
                                out.close();
                                socket.close();


                            } else {


                                String ipAddr = Utility.mem().ips.get(i).replace("*", "");


                                // A normal ticket with the dishes assigned to this printer index.
                                Ordine ng = getOrdineByPrinter(Utility.mem().orderToPrint, i);

                                Log.i("GINGU", "PIETANZE TROVATE:" + ng.pietanze.size());
                                if (ng.pietanze.size() > 0) {

                                    Log.i("GINGU", "STAMPO su ip:[" + ipAddr + "] - porta:[" + Utility.mem().ports.get(i) + "]");
                                    Socket socket = new Socket(ipAddr, Integer.parseInt(Utility.mem().ports.get(i)));
                                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                                    EscPos escpos = new EscPos(socket.getOutputStream());
                                    Style heading1 = new Style().setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(heading1,
                                            "ORDINE SeeYouFood");
                                    escpos.writeLF(heading1,
                                            "========================");
                                    Style subheading = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                    // Unlike printDelivery, this ticket never prints typeOrdine.
                                    escpos.writeLF(subheading, Utility.mem().orderToPrint.id);
                                    Style subheading2 = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(subheading2, Utility.mem().orderToPrint.dataora);
                                    if (!Utility.mem().orderToPrint.giornoOrdine.equals("")) {
                                        Style subheading3 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(subheading3, "Ordine per il " + Utility.mem().orderToPrint.giornoOrdine);
                                    }
                                    escpos.writeLF(heading1, "========================");

                                    if (Utility.mem().orderToPrint.user.cognome.equals("") && Utility.mem().orderToPrint.user.nome.equals("")) {
                                        Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(tableStyle,
                                                Utility.mem().orderToPrint.extraData1);
                                        Style tableStyle2 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(tableStyle2,
                                                Utility.mem().orderToPrint.extraData2);
                                        escpos.writeLF(heading1,
                                                Utility.mem().orderToPrint.extraData3);
                                    }else {
                                        Style headingnome = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                        escpos.writeLF(headingnome,
                                                Utility.mem().orderToPrint.user.cognome + " " + Utility.mem().orderToPrint.user.nome);

                                    }

                                    if (Utility.mem().orderToPrint.typeOrdine.equals("QRCODE") && Utility.mem().orderToPrint.typePrinter.equals("WEBPRINTER")==false ) {
                                        Style tableStyle2 = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(tableStyle2,
                                                Utility.mem().orderToPrint.user.phone + " " + Utility.mem().orderToPrint.extraData2 + " (" + Utility.mem().orderToPrint.extraData1 + ")");
                                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontSize(Style.FontSize._3, Style.FontSize._5),
                                                " - " + Utility.mem().orderToPrint.extraData3);

                                        // The address lines use the default size here instead of
                                        // the double size used in printDelivery.
                                        Style tableStyle = new Style().setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(tableStyle,
                                                Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " " + Utility.mem().orderToPrint.user.phone);
                                    } else {
                                        Style tableStyle = new Style().setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(tableStyle,
                                                Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " - " + Utility.mem().orderToPrint.user.phone);
                                    }


                                    Style tavolo = new Style().setJustification(EscPosConst.Justification.Center);
                                    escpos.writeLF(tavolo,
                                            "Pag. e consegna: " + Utility.mem().orderToPrint.payType.nome);
                                    if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                                        Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                        escpos.writeLF(Allergeni,
                                                "** RICHIESTA FATTURA **");
                                    }
                                    if (Utility.mem().orderToPrint.orario.oradisable.equals("") == false) {
                                        Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                        escpos.writeLF(Allergeni,
                                                "Ora preparazione: " + Utility.mem().orderToPrint.orario.oradisable);
                                    }
                                    if (Utility.mem().orderToPrint.orario.testoStampa.equals("")) {
                                        Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center).setBold(true);
                                        escpos.writeLF(Allergeni,
                                                "Ora Consegna: " + Utility.mem().orderToPrint.orario.value);

                                    }else {

                                        Style tavolo2 = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center).setBold(true);
                                        escpos.writeLF(tavolo2,
                                                Utility.mem().orderToPrint.orario.testoStampa);
                                    }


                                    escpos.writeLF(heading1,
                                            "========================");


                                    //I DETTAGLI DI OGNI PIETANZA
                                    for (int i1 = 0; i1 < ng.pietanze.size(); i1++) {

                                        Pietanza p = ng.pietanze.get(i1);


                                        {
                                            Style tableStyle = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2);

                                            escpos.writeLF(tableStyle,
                                                    p.quantita + "x " + p.value.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));

                                            if (p.variazioneEsclusiva != null) {
                                                escpos.writeLF(tableStyle,
                                                        "  + " + p.variazioneEsclusiva.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                            }

                                            for (int z = 0; z < p.variazioni.size(); z++) {
                                                Ingrediente ing = p.variazioni.get(z);
                                                if (ing.diBase == false && ing.active == true) {
                                                    escpos.writeLF(tableStyle,
                                                            "  + " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                                } else if (ing.diBase == true && ing.active == false) {
                                                    escpos.writeLF(tableStyle,
                                                            "  - " + ing.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", ""));
                                                }
                                            }
                                        }
                                    }

                                    escpos.writeLF(heading1,
                                            "========================");

                                    Style totale = new Style().setBold(true).setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Center);
                                    // As in printDelivery, each printer's ticket shows the total
                                    // of the whole order, credit included.
                                    escpos.writeLF(totale, "Totale: " + Utility.getPriceFormat(Utility.mem().orderToPrint.getTotaleConCredito()));

                                    if (Utility.mem().orderToPrint.payType.extra > 0) {
                                        Style totaleExtra = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(totaleExtra, "Consegna: " + Utility.getPriceFormat(Utility.mem().orderToPrint.payType.extra));
                                    }
                                    if (Utility.mem().orderToPrint.CreditoUtilizzato != 0) {
                                        Style totaleExtra = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(totaleExtra, "Credito usato: " + Utility.getPriceFormat(Utility.mem().orderToPrint.CreditoUtilizzato * -1));
                                    }


                                    escpos.writeLF(heading1,
                                            "========================");


                                    if (Utility.mem().orderToPrint.note.equals("") == false) {
                                        tavolo = new Style();
                                        escpos.writeLF(tavolo,
                                                "Note: " + Utility.mem().orderToPrint.note);
                                    }
                                    if  (Utility.mem().orderToPrint.coupon != null) {
                                        tavolo = new Style().setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(tavolo,
                                                "** Utilizzato coupon sconto " + Utility.mem().orderToPrint.coupon.code+ "\n" + Utility.mem().orderToPrint.coupon.testo + "**");
                                    }

                                    if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                                        Style Allergeni = new Style().setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(Allergeni,
                                                "** IL CLIENTE HA RICHIESTO LA FATTURA **");

                                    }

                                    if (Utility.mem().orderToPrint.idlocation.equals("11") ) {
                                        Style sfc = new Style().setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(sfc,
                                                "========================");
                                        sfc = new Style().setFontSize(Style.FontSize._3, Style.FontSize._5).setJustification(EscPosConst.Justification.Center);
                                        escpos.writeLF(sfc,
                                                Utility.mem().orderToPrint.id);
                                    }

                                    escpos.feed(5);
                                    escpos.cut(EscPos.CutMode.FULL);
                                    escpos.close();
                                    out.flush();
                                    out.close();
                                    socket.close();


                                }
                            }
                        }


                    }


                    // Logged after the loop even when no printer received anything.
                    Log.i("GINGU", "ORDINE STAMPATO!");

                }
            } catch (Exception e) {
                // Catches failures of the default layout and of the templateStampa lookup. The
                // three template methods catch their own exceptions and report through
                // stampaFallita instead.
                stampaFallita = true;
                Log.i("GINGU","NIENTE:"+e.getMessage());
                Log.i("GINGU", Log.getStackTraceString(e));
            }



            // Passes the order id on only when no print failed. Otherwise it returns null, and
            // onPostExecute skips the printed flag.
            return stampaFallita ? null : params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the offline message in setAsStampato can be shown from
            // here.
            if (result != null) {
                setAsStampato(result);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }


    /**
     * Builds byte sequences for a printer command. Each modifier ORs one bit into the third byte
     * of a single shared array and returns this, so calls can be chained. Example: new
     * Formatter().bold().width() leaves the third byte at 8 | 32 = 40.
     */
    public static class Formatter {
        /**
         * The first two bytes never change, and the third starts at 0 before any modifier sets
         * bits in it.
         */
        private byte[] mFormat = new byte[]{27, 33, 0};

        public byte[] get() {
            // Returns the internal array itself, so modifiers called later also change arrays that
            // were returned earlier.
            return mFormat;
        }

        public Formatter bold() {
            // Sets the bit with value 8.
            mFormat[2] |= 8;
            return this;
        }

        public Formatter small() {
            // Sets the bit with value 1.
            mFormat[2] |= 1;
            return this;
        }

        public Formatter height() {
            // Sets the bit with value 16.
            mFormat[2] |= 1 << 4;
            return this;
        }

        public Formatter width() {
            // Sets the bit with value 32.
            mFormat[2] |= 1 << 5;

            return this;
        }

        public Formatter underlined() {
            // Sets the bit with value 128. Because byte is signed, the stored value becomes -128
            // when no other bit is set, with the same bit pattern.
            mFormat[2] |= 1 << 7;
            return this;
        }

        /**
         * Each alignment call returns a new array, built from the same two leading bytes with a
         * final byte of 2, 0 or 1.
         */
        public static byte[] rightAlign() {
            return new byte[]{27, 97, 2};
        }

        public static byte[] leftAlign() {
            return new byte[]{27, 97, 0};
        }

        public static byte[] centerAlign() {
            return new byte[]{27, 97, 1};
        }
    }

    /**
     * Prints a fixed sample ticket twice, each copy cut, on the printer at index 0 of the
     * configured lists. It reads no order data, only logs failures, and always returns null.
     */
    public static final class LongTestOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {

				Log.i("GINGU","STAMPO");

				// Index 0 is used as it stands, with no empty check and no "*" removal. An empty
				// list throws inside the try and is only logged.
				String ipAddr = Utility.mem().ips.get(0);
			Socket socket = new Socket(ipAddr,Integer.parseInt(Utility.mem().ports.get(0)));
				DataInputStream dis = new DataInputStream(socket.getInputStream());
				PrintWriter out = new PrintWriter(socket.getOutputStream());

				Style tableStyle = new Style().setFontSize(Style.FontSize._3, Style.FontSize._3).setJustification(EscPosConst.Justification.Left_Default);
				Style tableStyle2 = new Style().setFontSize(Style.FontSize._2, Style.FontSize._2).setJustification(EscPosConst.Justification.Left_Default);

				Style tableStyle3 = new Style().setFontSize(Style.FontSize._1, Style.FontSize._1).setJustification(EscPosConst.Justification.Left_Default);

				Style boldStyle = new Style()
						.setBold(true);

				Style fontBStyle = new Style()
						.setFontName(Style.FontName.Font_B);

				Style fontCStyle = new Style()
						.setFontName(Style.FontName.Font_C);


				EscPos escpos = new EscPos(socket.getOutputStream());


				CoffeeImage image = new CoffeeImage() {
		
							@Override
							public int getRGB(int x, int y) {
								return 0;
							}
		
							@Override
							public CoffeeImage getSubimage(int x, int y, int width, int height) {
								return null;
							}
		
							@Override
							public int getHeight() {
								return 10;
							}
		
							@Override
							public int getWidth() {
								return 10;
							}
					};


				// The same four sample lines, followed by a three-line feed and a full cut, are
				// written twice, which gives two separate slips.
				escpos.writeLF(tableStyle2,
						"Ordine N. 1023");

				escpos.writeLF(tableStyle,
						"Mario Rossi");
				escpos.writeLF(tableStyle2,
						"Orario: 20.00 - 20.30");
				escpos.writeLF(tableStyle2,
						"Note: carne ben cotta");
				escpos.feed(3);
				escpos.cut(EscPos.CutMode.FULL);
				
				escpos.writeLF(tableStyle2,
						"Ordine N. 1023");

				escpos.writeLF(tableStyle,
						"Mario Rossi");
				escpos.writeLF(tableStyle2,
						"Orario: 20.00 - 20.30");
				escpos.writeLF(tableStyle2,
						"Note: carne ben cotta");
				escpos.feed(3);
				escpos.cut(EscPos.CutMode.FULL);

				// Closing the EscPos writer closes the socket stream before the writer and the
				// socket themselves are closed.
				escpos.close();
				out.flush();
				out.close();
				socket.close();


                Log.i("GINGU", "ORDINE STAMPATO!");
            } catch (Exception e) {
            	
            	Log.i("GINGU","NIENTE:"+e.getMessage());
            	Log.i("GINGU", Log.getStackTraceString(e));

            }




            // The result is always null, and onPostExecute is empty, so the main thread learns
            // nothing about success or failure.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Ends the activity. onDestroy then stops and releases the player if one is still held.
     */
    private void finiscila() {
        finish();
    }
}
