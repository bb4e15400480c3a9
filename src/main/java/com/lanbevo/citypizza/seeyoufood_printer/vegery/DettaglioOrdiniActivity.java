/*
 * Shows the details of one order passed in by the launching screen, and prints a delivery ticket
 * for it when asked. The order arrives as an Ordine intent extra. It is read again and shown on
 * every resume, and it is handed on to the cancel and invoice screens. Pressing the print button
 * fetches the order again from the service: fillOrdini merges the returned JSON rows into one
 * order, and printDelivery renders it as ESC/POS bytes for BluetoothUtil or SunmiPrintHelper. The
 * print path shares state through Utility.mem(), which also supplies the token, service URL,
 * location and language.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.anastaciocintra.escpos.EscPos;
import com.github.anastaciocintra.escpos.EscPosConst;
import com.github.anastaciocintra.escpos.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Adapter.PietanzaAdapter;
import com.lanbevo.citypizza.seeyoufood_printer.Ingrediente;
import com.lanbevo.citypizza.seeyoufood_printer.Ordine;
import com.lanbevo.citypizza.seeyoufood_printer.Pietanza;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;
import com.lanbevo.citypizza.seeyoufood_printer.utils.BluetoothUtil;
import com.lanbevo.citypizza.seeyoufood_printer.utils.SunmiPrintHelper;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DettaglioOrdiniActivity extends AppCompatActivity {

    /**
     * Order received through the intent extra, set in onCreate and again on each onResume, and
     * passed on to the cancel and invoice screens. The print path reads only its id and prints the
     * order fetched from the service instead.
     */
    Ordine ord1;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_ordini);

        // Requires the launching intent to carry an Ordine under the key ordiniClass; with no
        // extras at all getExtras() returns null and this line throws.
        ord1 = (Ordine) getIntent().getExtras().get("ordiniClass");

        this.setTitle("Numero Ordine: "+ord1.id);

        // Only the buttons are wired here; the order's fields are filled in onResume, which runs
        // after onCreate.
        indietro();

        initStampa();
    }

    /**
     * Builds the whole ticket in memory and sends it only after every line has been written. An
     * exception from any field, such as equals called on a null string, is caught below and
     * logged, and nothing at all is printed. An order with no dishes prints nothing and shows no
     * message.
     */
    private void printDelivery(Ordine orderToPrint){
        try {
            // The order is stored in the shared Utility.mem() holder, and every later line reads
            // it from there rather than from the parameter, so both must refer to the same order
            // throughout the method.
            Utility.mem()    .orderToPrint=orderToPrint;
            Log.i("GINGU", "PIETANZE TROVATE:"+orderToPrint.pietanze.size() );
            if (orderToPrint.pietanze.size()>0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // EscPos writes its command bytes into baos; nothing reaches a printer until the
                // byte array is handed over at the end.
                EscPos escpos = new EscPos(baos);

                escpos.writeLF(new Style()
                                .setJustification(EscPosConst.Justification.Center)

                        , "ORDINE SeeYouFood");
                escpos.writeLF(new Style()
                                .setJustification(EscPosConst.Justification.Center)


                        , "========================");




                // Order id in large type: setFontSize takes width then height, here three times
                // wide and five times tall.
                escpos.writeLF(new Style()
                                .setFontSize(Style.FontSize._3,Style.FontSize._5)
                                .setJustification(EscPosConst.Justification.Center)

                        , Utility.mem().orderToPrint.id);

                // An empty string is how optional fields mark "not set" here; a null instead of an
                // empty string would throw and abort the ticket.
                if (!Utility.mem().orderToPrint.typeOrdine.equals("")) {
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._3,Style.FontSize._5)
                                    .setJustification(EscPosConst.Justification.Center),
                            Utility.mem().orderToPrint.typeOrdine);
                }

                escpos.writeLF(new Style()
                                .setFontSize(Style.FontSize._1,Style.FontSize._1)
                                .setJustification(EscPosConst.Justification.Center)

                        , Utility.mem().orderToPrint.dataora);

                if (!Utility.mem().orderToPrint.giornoOrdine.equals("")) {
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._3,Style.FontSize._5)
                                    .setJustification(EscPosConst.Justification.Center)
                            , "Ordine per il " + Utility.mem().orderToPrint.giornoOrdine);

                }
                escpos.writeLF(new Style()
                                .setJustification(EscPosConst.Justification.Center)

                        , "========================");

                // When both surname and name are empty, the three extraData fields are printed in
                // their place; otherwise a single bold "surname name" line is printed.
                if (Utility.mem().orderToPrint.user.cognome.equals("") && Utility.mem().orderToPrint.user.nome.equals("")) {
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._2,Style.FontSize._2)
                                    .setJustification(EscPosConst.Justification.Center)

                            , Utility.mem().orderToPrint.extraData1);

                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._3,Style.FontSize._5)
                                    .setJustification(EscPosConst.Justification.Center)

                            , Utility.mem().orderToPrint.extraData2);

                    escpos.writeLF(new Style()
                                    .setJustification(EscPosConst.Justification.Center)

                            , Utility.mem().orderToPrint.extraData3);

                } else {
                    escpos.writeLF(new Style()
                                    .setJustification(EscPosConst.Justification.Center)
                                    .setBold(true)

                            , Utility.mem().orderToPrint.user.cognome + " " + Utility.mem().orderToPrint.user.nome);

                }
                // QRCODE orders whose typePrinter is not WEBPRINTER get phone and extraData lines
                // before the address, and their address line joins its parts with spaces. Every
                // other order gets one address line with " - " before the phone.
                if (Utility.mem().orderToPrint.typeOrdine.equals("QRCODE") && !Utility.mem().orderToPrint.typePrinter.equals("WEBPRINTER")) {
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._3,Style.FontSize._5)
                                    .setJustification(EscPosConst.Justification.Center)

                            , Utility.mem().orderToPrint.user.phone + " " + Utility.mem().orderToPrint.extraData2 + " (" + Utility.mem().orderToPrint.extraData1 + ")");
                    escpos.writeLF(new Style()
                                    .setJustification(EscPosConst.Justification.Center)
                                    .setFontSize(Style.FontSize._3,Style.FontSize._5)

                            , " - " + Utility.mem().orderToPrint.extraData3);
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._2,Style.FontSize._2)
                                    .setJustification(EscPosConst.Justification.Center)

                            , Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " " + Utility.mem().orderToPrint.user.phone);

                } else {

                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._2,Style.FontSize._2)
                                    .setJustification(EscPosConst.Justification.Center)

                            , Utility.mem().orderToPrint.user.address + " " + Utility.mem().orderToPrint.puntoDiConsegna + " - " + Utility.mem().orderToPrint.user.phone);
                }
                escpos.writeLF(new Style()
                                .setJustification(EscPosConst.Justification.Center)

                        , "Pag. e consegna: " + Utility.mem().orderToPrint.payType.nome);

                // Contanti equal to "1" prints that the order is still to be paid; any other
                // value, including an empty string, prints that nothing is owed.
                if (Utility.mem().orderToPrint.payType.Contanti.equals("1")) {


                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._2,Style.FontSize._2)
                                    .setJustification(EscPosConst.Justification.Center)

                            , "DA PAGARE");

                } else {

                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._2,Style.FontSize._2)
                                    .setJustification(EscPosConst.Justification.Center)

                            , "NIENTE DA PAGARE");

                }
                // An invoice request is flagged here in the header and again after the notes.
                if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                    escpos.writeLF(new Style()
                                    .setJustification(EscPosConst.Justification.Center)
                                    .setBold(true)

                            , "** RICHIESTA FATTURA **");

                }

                // A non-empty oradisable adds a preparation time line above the delivery time.
                if (!Utility.mem().orderToPrint.orario.oradisable.equals("")) {
                    escpos.writeLF(new Style()
                                    .setJustification(EscPosConst.Justification.Center)
                                    .setBold(true)

                            , "Ora preparazione: " + Utility.mem().orderToPrint.orario.oradisable);

                }
                // A non-empty testoStampa replaces the default "Orario: " line built from
                // orario.value; only one of the two is printed.
                if (Utility.mem().orderToPrint.orario.testoStampa.equals("")) {
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._2,Style.FontSize._2)
                                    .setJustification(EscPosConst.Justification.Center)
                                    .setBold(true)

                            , "Orario: " + Utility.mem().orderToPrint.orario.value);
                } else {
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._2,Style.FontSize._2)
                                    .setJustification(EscPosConst.Justification.Center)
                                    .setBold(true)


                            , Utility.mem().orderToPrint.orario.testoStampa);

                }
                escpos.writeLF(new Style()
                                .setJustification(EscPosConst.Justification.Center)

                        , "========================");

                // Dishes print in list order, which for orders built by fillOrdini is the dishes
                // of each JSON row in row order.
                for (int k = 0; k < orderToPrint.pietanze.size(); k++) {
                    Pietanza trovato=orderToPrint.pietanze.get(k);


                    // The regular expression drops from the dish name every character outside the
                    // letter, mark, number, punctuation, separator, format, surrogate and
                    // whitespace categories, such as symbol characters. The same filter is applied
                    // to each variation name below.
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._2,Style.FontSize._2)

                            ,(trovato.quantita)+"x "+trovato.value.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]",""));


                    if (trovato.variazioneEsclusiva!=null){
                        escpos.writeLF(new Style()
                                        .setFontSize(Style.FontSize._2,Style.FontSize._2)
                                ,"  + "+trovato.variazioneEsclusiva.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]",""));


                    }
                    // Only changes from the recipe are printed: an active non-base ingredient gets
                    // "  + " and an inactive base ingredient gets "  - ". An active base
                    // ingredient or an inactive non-base one prints nothing. Example: an inactive
                    // base ingredient A and an active extra B give "  - A" and "  + B".
                    for (int j = 0; j < trovato.variazioni.size(); j++) {
                        Ingrediente ingre =trovato.variazioni.get(j);
                        if ((ingre.diBase == false) && (ingre.active == true)) {


                            escpos.writeLF(new Style()
                                            .setFontSize(Style.FontSize._2,Style.FontSize._2),
                                    "  + "+ingre.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]",""));
                        } else {
                            if ((ingre.diBase == true) && (ingre.active == false)) {

                                escpos.writeLF(new Style()
                                                .setFontSize(Style.FontSize._2,Style.FontSize._2),
                                        "  - "+ingre.nome.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]",""));
                            }
                        }

                    }

                }




                escpos.writeLF(new Style()
                                .setJustification(EscPosConst.Justification.Center)

                        , "========================");



                // The printed total comes from getTotaleConCredito, not directly from the total
                // field that fillOrdini sums across rows.
                escpos.writeLF(new Style()
                                 .setBold(true)
                        .setFontSize(Style.FontSize._2,Style.FontSize._2)

                                .setJustification(EscPosConst.Justification.Center)

                        , "Totale: " + Utility.getPriceFormat(Utility.mem().orderToPrint.getTotaleConCredito()));

                // The delivery charge line appears only when payType.extra is greater than zero.
                if (Utility.mem().orderToPrint.payType.extra>0){
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._1,Style.FontSize._1)

                                    .setJustification(EscPosConst.Justification.Center)

                            , "Consegna: " + Utility.getPriceFormat(Utility.mem().orderToPrint.payType.extra));
                }

                // Used credit is printed negated, so a credit of 2.5 prints as the formatted value
                // of -2.5.
                if (Utility.mem().orderToPrint.CreditoUtilizzato!=0){
                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._1,Style.FontSize._1)

                                    .setJustification(EscPosConst.Justification.Center)

                            , "Credito usato: " + Utility.getPriceFormat(Utility.mem().orderToPrint.CreditoUtilizzato*-1));
                }


                escpos.writeLF(new Style()
                                .setJustification(EscPosConst.Justification.Center)
                        , "========================");

                if (!Utility.mem().orderToPrint.note.equals("")){
                    escpos.writeLF(new Style()
                            , "Note: "+ Utility.mem().orderToPrint.note);

                }


                // The embedded newline splits the coupon code and its text over two printed lines.
                if (Utility.mem().orderToPrint.coupon!=null){
                    escpos.writeLF(new Style()
                                    .setJustification(EscPosConst.Justification.Center)

                            , "** Utilizzato coupon sconto "+Utility.mem().orderToPrint.coupon.code+"\n"+ Utility.mem().orderToPrint.coupon.testo+"**");

                }
                if (Utility.mem().orderToPrint.richiediFattura.equals("1")) {
                    escpos.writeLF(new Style()
                            .setJustification(EscPosConst.Justification.Center)

                            , "** IL CLIENTE HA RICHIESTO LA FATTURA **");

                }

                // Only when idlocation is "11" is the order id repeated in large type at the
                // bottom of the ticket.
                if (Utility.mem().orderToPrint.idlocation.equals("11")) {


                    escpos.writeLF(new Style()
                                    .setJustification(EscPosConst.Justification.Center)

                            , "========================");

                    escpos.writeLF(new Style()
                                    .setFontSize(Style.FontSize._3,Style.FontSize._5)
                                    .setJustification(EscPosConst.Justification.Center),
                            Utility.mem().orderToPrint.id);

                }


                // Feeds five lines, then a full cut ends the ticket. Closing a
                // ByteArrayOutputStream has no effect on its contents, so toByteArray still
                // returns the bytes below.
                escpos.feed(5);
                escpos.cut(EscPos.CutMode.FULL);
                escpos.close();
                Log.i("GINGU", "SONO QUI");

                Toast.makeText(this, "PROVA 2 FEED",
                        Toast.LENGTH_SHORT).show();

                // BluetoothUtil.isBlueToothPrinter picks the output: the raw bytes go over
                // Bluetooth, or else to SunmiPrintHelper followed by a paper feed. The toasts only
                // report which branch ran.
                if (BluetoothUtil.isBlueToothPrinter) {
                    BluetoothUtil.sendData( baos.toByteArray());
                    Toast.makeText(this, "PROVA 3 FEED",
                            Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, "PROVA 4 FEED",
                            Toast.LENGTH_SHORT).show();
                    if (!BluetoothUtil.isBlueToothPrinter){
                        Log.i("GINGU",baos.toByteArray().toString());
                        SunmiPrintHelper.getInstance().sendRawData(baos.toByteArray());
                        SunmiPrintHelper.getInstance().feedPaper(this);

                        Toast.makeText(this, "TOOOAST 1",
                                Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(this, "TOOOAST 2",
                                Toast.LENGTH_LONG).show();
                    }
                }
                Toast.makeText(this, "PROVA 5 FEED",
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex){
            // Any failure while building or sending ends here and is only logged; the user sees no
            // error.
            Log.i("GINGU", "NIENTE:"+ex.getMessage());
            Log.i("GINGU", Log.getStackTraceString(ex));
        }
    }

    /**
     * Each press of button3 asks the service for this order's current data and prints that when it
     * arrives, so the ticket can differ from what the screen shows.
     */
    private void initStampa() {
        final Button button = (Button) findViewById(R.id.button3);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Log.i("GINGU", "CARICO ORDINI");

                String privateId="";



                privateId=ord1.id;




                // The constructor arguments disable the missing-response workaround and set port
                // 80 for http and 443 for https.
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                RequestParams params = new RequestParams();
                // The token and order id go in the POST body, while action, location and language
                // go in the query string.
                params.add("token", Utility.mem().token);
                params.add("IDOrdine",privateId);


                Log.i("GINGU", Utility.mem().urlService + "?action=getOrdine&IDLocation=" + Utility.mem().idLocation + "&IDLang="+Utility.mem().lang+"&IDOrdine="+privateId);

                client.post(Utility.mem().urlService + "?action=getOrdine&IDLocation=" + Utility.mem().idLocation + "&IDLang="+Utility.mem().lang
                        , params, new TextHttpResponseHandler() {


                            // The response body goes to fillOrdini for parsing and printing; a
                            // failed request is only logged, so the user gets no feedback.
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.i("GINGU", "RESULT:" + responseString + Utility.mem().urlService);

                                fillOrdini(responseString);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                                Log.i("GINGU", "ERROR");

                            }
                        });
            }
        });
    }

    /**
     * Expects a JSON array with one element per row of the same order, each read by
     * Ordine.loadData. Row 0 supplies every field of the printed order, and each later row adds
     * only its total and its dishes. Example: rows with totals 10 and 5 and with 2 and 1 dishes
     * give one order with total 15 and 3 dishes in row order. An empty array or a body that is not
     * a JSON array prints nothing and is only logged.
     */
    public void fillOrdini(String jsonData) {


        JSONArray ProdJson;
        try {
            ProdJson = new JSONArray(jsonData);

            if (ProdJson.length() > 0) {
                try {

                    Ordine oToPrint=new Ordine();
                    List<Pietanza> pieTL = new ArrayList<Pietanza>();
                    // rows of the same order are merged: first row is the base, totals and dishes are accumulated
                    for (int j = 0; j < ProdJson.length(); j++) {
                        // This local ord1 hides the activity field of the same name, which stays
                        // unchanged.
                        Ordine ord1  = new Ordine();
                        ord1.loadData(ProdJson,j);
                        if (j==0){
                            oToPrint=ord1;
                        }else{
                            oToPrint.total+=ord1.total;

                        }
                        for (int q=0; q < ord1.pietanze.size(); q++) {
                            pieTL.add(ord1.pietanze.get(q));
                        }
                        Log.i("GINGU", "STAMPO:"+j);

                    }
                    // The merged list replaces row 0's own dish list, whose dishes are already its
                    // first entries.
                    oToPrint.pietanze=pieTL;
                    printDelivery(oToPrint);


                } catch (Exception ex) {
                    Log.i("CITYPIZZA", "Error parse data" + ex.getMessage() + "  " + ex.getStackTrace());
                }
            }


        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY",e.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the same extra again and refills every view on each resume, so returning from
        // another screen shows the order as it was passed in.
        ord1 = (Ordine) getIntent().getExtras().get("ordiniClass");


        ((TextView) findViewById(R.id.oraData)).setText(ord1.dataora);
        ImageView icon=(ImageView) findViewById(R.id.fatturaIcona);

        // The invoice icon is clickable only when an invoice was requested; otherwise it is
        // hidden, though an INVISIBLE view still takes its space in the layout.
        if (ord1.richiediFattura.equals("1")){
            apriFattura();
        }else{
            icon.setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.nomeCognome)).setText(ord1.user.nome + " " + ord1.user.cognome);
        ((TextView) findViewById(R.id.indirizzo)).setText(ord1.user.address);
        ((TextView) findViewById(R.id.telephone)).setText("Tel "+ord1.user.phone);
        ((TextView) findViewById(R.id.orarioConsegna)).setText(ord1.orario.value);
        TextView type=(TextView) findViewById(R.id.pickup);
        TextView statoOrdine=(TextView) findViewById(R.id.statoOrd);
        // Status codes other than "1" and "5" are shown as their raw value.
        statoOrdine.setText(ord1.status);
        if (ord1.status.equals("1")){
            statoOrdine.setText("Ordine Ricevuto");
            statoOrdine.setTextColor(Color.parseColor("#347336"));

        }

        // A cancelled order hides the cancel button, although the click listener below is still
        // attached to it.
        if (ord1.status.equals("5")){
            statoOrdine.setText("Ordine Annullato");
            statoOrdine.setTextColor(Color.parseColor("#B61515"));
            final Button favorite = (Button) findViewById(R.id.annullaOrd);
            favorite.setVisibility(View.INVISIBLE);

        }


        ((TextView) findViewById(R.id.miototale)).setText("Totale € "+String.format("%.2f", ord1.total));
        ((ListView) findViewById(R.id.lstProdScelti)).setAdapter(new PietanzaAdapter(this, ord1.pietanze, R.layout.activity_lista_dett_ord));

        // The cancel button asks for confirmation first. SI opens AnnullaOrdineActivity with this
        // order, and NO just closes the dialog. The listener is replaced on every resume, so only
        // one is ever active.
        final Button creaOrd = (Button) findViewById(R.id.annullaOrd);
        creaOrd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AlertDialog.Builder alert = new AlertDialog.Builder(DettaglioOrdiniActivity.this);

                alert.setTitle("Annulla Ordine");
                alert.setMessage("In caso di annullamento un addetto al supporto vi chiamerà prima possibile. Vuoi davvero annullare l'ordine?");


                alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent intent = new Intent(DettaglioOrdiniActivity.this, AnnullaOrdineActivity.class);
                        intent.putExtra("ordiniClass",ord1);

                        DettaglioOrdiniActivity.this.startActivity(intent);


                    }
                });
                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        return;

                    }
                });
                alert.create().show();

            }
        });



    }
    /**
     * Makes the invoice icon open FatturaActivity with the current order; it is called only when
     * richiediFattura is "1".
     */
    private void apriFattura(){
        ImageView fatura = (ImageView)findViewById(R.id.fatturaIcona);
        fatura.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(DettaglioOrdiniActivity.this, FatturaActivity.class);
                intent.putExtra("ordiniClass", ord1);
                DettaglioOrdiniActivity.this.startActivity(intent);

            }
        });

    }

    /**
     * The back button just finishes this activity, returning to the screen that opened it.
     */
    private void indietro(){
        final Button indietro = (Button) findViewById(R.id.inbtn);
        indietro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                DettaglioOrdiniActivity.this.finish();




            }
        });

    }
}
