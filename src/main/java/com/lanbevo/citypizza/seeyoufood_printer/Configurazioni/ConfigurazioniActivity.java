/*
 * Lets the user view and save the printer settings for the current location: up to three printer
 * IPs and ports, a print template and a cover charge. onCreate sets the layout and calls
 * customizzami, which styles the window, wires the save and test-print buttons, fills the template
 * spinner and finally calls loadData. loadData posts getConfigLocation and hands the response to
 * fillConfig, which writes it into the fields. salvaConfig reads the fields back and posts
 * saveConfigLocation. Both requests share the dialog field and take the token, URL, location and
 * language from Utility.mem().
 */
package com.lanbevo.citypizza.seeyoufood_printer.Configurazioni;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;
import com.lanbevo.citypizza.seeyoufood_printer.utils.BluetoothUtil;
import com.lanbevo.citypizza.seeyoufood_printer.utils.SunmiPrintHelper;

import cz.msebera.android.httpclient.Header;

import java.util.StringTokenizer;

import org.json.JSONArray;

public class ConfigurazioniActivity extends AppCompatActivity {

    /**
     * Assigned by both loadData and salvaConfig. Each callback dismisses whatever dialog the field
     * holds when the callback runs, not necessarily the one shown when its own request began.
     */
    public ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before customizzami, because every findViewById that follows
        // relies on it.
        setContentView(R.layout.activity_configurazioni);
        customizzami();

    }

    private void customizzami() {
        // setStatusBarColor exists only from Lollipop onward, so older devices keep the default
        // bar. The colour resource is read as a string and then parsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(getString(R.color.colorPrimary)));
        }
        getSupportActionBar().hide();

        EditText et= (EditText)findViewById(R.id.edtCoperto);
        // Uses a numeric keyboard with a decimal point, because the cover charge is later sent
        // exactly as typed.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Button bt = (Button)findViewById(R.id.bttSalva);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvaConfig();
            }
        });

        Button btt = (Button)findViewById(R.id.bttTestStampa);
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read on each click, so the test follows the current spinner
                // choice. A label containing the checked substring uses the printer helper path,
                // and any other label calls testStampa on Utility.mem().ma.
                String spinnerTemplate = ((Spinner)findViewById(R.id.spinnerTemplate)).getSelectedItem().toString();
                Log.i("GINGU","SPINNER:"+spinnerTemplate);
                if(spinnerTemplate.contains("SunMi"))
                    testStampaSunMi();
                else
                    Utility.mem().ma.testStampa();
            }
        });

        Spinner spinner = (Spinner) findViewById(R.id.spinnerTemplate);
        // The same array resource is loaded again in fillConfig, where adapter.getPosition looks
        // up the saved template label among these entries.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.planets_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Called last, after the buttons and spinner exist, because the response is written into
        // those views.
        loadData();
    }

    public void testStampaSunMi(){
        // Prints only when BluetoothUtil.isBlueToothPrinter is false. The test text is sent at
        // size 24, followed by a paper feed, and the toast appears as soon as these calls return,
        // without checking their result.
        if(!BluetoothUtil.isBlueToothPrinter)
        {
            SunmiPrintHelper.getInstance().printText("\n\n" + "TEST STAMPA" + "\n" + "HELLO WORLD"+"\n"+"TEST STAMPA" + "\n\n\n", 24, false, false, null, this);
            SunmiPrintHelper.getInstance().feedPaper(this);
            Toast.makeText(this, "STAMPA INVIATA", Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, "ERRORE STAMPA", Toast.LENGTH_LONG).show();
        }
    }
    private void salvaConfig() {

        EditText edtIP1 = (EditText) findViewById(R.id.edtIP1);
        EditText edtIP2 = (EditText) findViewById(R.id.edtIP2);
        EditText edtIP3 = (EditText) findViewById(R.id.edtIP3);
        EditText edtPorta1 = (EditText) findViewById(R.id.edtPorta1);
        EditText edtPorta2 = (EditText) findViewById(R.id.edtPorta2);
        EditText edtPorta3 = (EditText) findViewById(R.id.edtPorta3);

        // IPs and ports are sent as '|'-separated lists
        String ipString = "";
        String portString = "";

        // Blank fields are skipped, so gaps collapse: IP1 "a", IP2 empty and IP3 "c" give "|a|c".
        // IPs and ports are compacted separately, so the nth IP lines up with the nth port only
        // when the same fields are filled on both sides.
        if (!edtIP1.getText().toString().trim().equals("")) {
            ipString+="|"+edtIP1.getText().toString().trim();
        }
        if (!edtIP2.getText().toString().trim().equals("")) {
            ipString+="|"+edtIP2.getText().toString().trim();
        }
        if (!edtIP3.getText().toString().trim().equals("")) {
            ipString+="|"+edtIP3.getText().toString().trim();
        }
        if (!edtPorta1.getText().toString().trim().equals("")) {
            portString+="|"+edtPorta1.getText().toString().trim();
        }
        if (!edtPorta2.getText().toString().trim().equals("")) {
            portString+="|"+edtPorta2.getText().toString().trim();
        }
        if (!edtPorta3.getText().toString().trim().equals("")) {
            portString+="|"+edtPorta3.getText().toString().trim();
        }

        // Drops the leading separator, turning "|a|c" into "a|c". A list with all fields blank
        // stays "".
        if (!ipString.equals("")) {
            ipString = ipString.substring(1);
        }
        if (!portString.equals("")) {
            portString = portString.substring(1);
        }

        EditText edtcoperto = (EditText) findViewById(R.id.edtCoperto);
        // An empty field sends "0". Otherwise the text is sent untrimmed, unlike the IPs and
        // ports.
        String str_costoCoperto="0";
        if(!edtcoperto.getText().toString().equals(""))
            str_costoCoperto = edtcoperto.getText().toString();

        Log.i("GINGU","IP:"+ipString);
        Log.i("GINGU","PORTA:"+portString);
        String spinnerTemplate = ((Spinner)findViewById(R.id.spinnerTemplate)).getSelectedItem().toString();
        Log.i("GINGU","SPINNER:"+spinnerTemplate);
        // The check only shows a message and does not return, so the dialog and the request below
        // still run without a connection.
        if(!Utility.hasConnectivity(Utility.mem().ma, true))
            Utility.mem().showMSG(this,"Assenza di connessione","Connettere il dispositivo e riprovare");

        // The dialog is kept in a field so the callbacks can dismiss it. Each new call replaces the
        // reference.
        dialog = ProgressDialog.show(this, "", "Salvo configurazioni...", false);
        // 80 and 443 are the HTTP and HTTPS ports the client uses.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        // The token and settings travel in the POST body, while action, IDLocation and IDLang go
        // in the query string.
        params.add("token", Utility.mem().token);
        params.add("ipString", ipString);
        params.add("portString",portString);
        params.add("templateStampa",spinnerTemplate);
        params.add("costoCoperto",str_costoCoperto);
        Log.i("GINGU",Utility.mem().urlService + "?action=saveConfigLocation&IDLocation=" + Utility.mem().idLocation +"&IDLang="+Utility.mem().lang+"&costoCoperto="+str_costoCoperto);

        client.post(Utility.mem().urlService + "?action=saveConfigLocation&IDLocation=" + Utility.mem().idLocation +"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String r) {
                Log.i("GINGU", "RESULT:" + r+ Utility.mem().urlService);
                // The response body is only logged, not checked. Any success status dismisses the
                // dialog and calls loadAll(true) on Utility.mem().ma.
                dialog.dismiss();

                Utility.mem().ma.loadAll(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the dialog is dismissed, the error logged and shown to the user.
                dialog.dismiss();
                Log.i("GINGU", "ERROR");
                Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", ConfigurazioniActivity.this);
            }
        });


    }

    private void loadData() {

        // As in salvaConfig, a missing connection only triggers a message, and the request is
        // still sent.
        if(!Utility.hasConnectivity(Utility.mem().ma, true))
            Utility.mem().showMSG(this,"Assenza di connessione","Connettere il dispositivo e riprovare");

        dialog = ProgressDialog.show(this, "", "Recupero configurazioni...", false);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("token", Utility.mem().token);
        Log.i("GINGU",Utility.mem().urlService + "?action=getConfigLocation&IDLocation=" + Utility.mem().idLocation +"&IDLang="+Utility.mem().lang);
        client.post(Utility.mem().urlService + "?action=getConfigLocation&IDLocation=" + Utility.mem().idLocation +"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String r) {
                Log.i("GINGU", "RESULT:" + r+ Utility.mem().urlService);
                // fillConfig catches its own parse errors, so the dialog is dismissed even when
                // the response is not valid JSON.
                fillConfig(r);
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the fields keep their layout defaults, and the user sees nothing
                // beyond the dialog closing.
                dialog.dismiss();
                Log.i("GINGU", "ERROR");
            }
        });


    }

    private void fillConfig(String datiStringa) {

        try {
            // Expects an array of objects with ipPrinter, portPrinter, costoCoperto and
            // templateStampa. Each object overwrites the same fields, so when there are several,
            // the last valid one is what remains. Text that is not an array lands in the outer
            // catch.
            JSONArray array = new JSONArray(datiStringa);
            for (int i = 0; i < array.length(); i++) {
                    try {
                        // All four keys are read before any view changes. An object missing one of
                        // them hits the inner catch, its fields are left untouched, and the loop
                        // moves on.
                        String ipString = array.getJSONObject(i).getString("ipPrinter");
                        String portString = array.getJSONObject(i).getString("portPrinter");
                        String costoCoperto =array.getJSONObject(i).getString("costoCoperto");
                        // StringTokenizer skips empty tokens, so "a||c" fills IP1 with "a" and IP2
                        // with "c". A fourth token ends the loop, and fields that get no token
                        // keep their previous text.
                        StringTokenizer ipStringSplit = new StringTokenizer(ipString,"|" );
                        StringTokenizer portStringSplit = new StringTokenizer(portString,"|" );
                        String templateStampa = array.getJSONObject(i).getString("templateStampa");
                        // An empty or "base" template is shown as "Default", which must be one of
                        // the array resource's labels for getPosition to find it.
                        if(templateStampa.equals("") || templateStampa.equals("base"))
                            templateStampa ="Default";

                            Spinner spinner = (Spinner) findViewById(R.id.spinnerTemplate);
                            // A new adapter is set for each object, which resets the selection
                            // before setSelection picks the saved template.
                            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.planets_array, android.R.layout.simple_spinner_item);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                            int count=0;
                            EditText edtcoperto = (EditText) findViewById(R.id.edtCoperto);
                            edtcoperto.setText(costoCoperto);
                            spinner.setSelection(adapter.getPosition(templateStampa));

                            // only the first three entries have a field
                            while (ipStringSplit.hasMoreTokens()){
                                count ++;
                                if(count == 1)
                                    ((EditText)findViewById(R.id.edtIP1)).setText(ipStringSplit.nextToken());
                                else if(count == 2)
                                    ((EditText)findViewById(R.id.edtIP2)).setText(ipStringSplit.nextToken());
                                else if(count == 3)
                                    ((EditText)findViewById(R.id.edtIP3)).setText(ipStringSplit.nextToken());
                                else
                                    break;
                            }
                            count = 0;
                        // Ports are placed the same way as IPs: "8000|8001" fills Porta1 and
                        // Porta2 only.
                        while (portStringSplit.hasMoreTokens()){
                            count ++;
                            if(count == 1)
                                ((EditText)findViewById(R.id.edtPorta1)).setText(portStringSplit.nextToken());
                            else if(count == 2)
                                ((EditText)findViewById(R.id.edtPorta2)).setText(portStringSplit.nextToken());
                            else if(count == 3)
                                ((EditText)findViewById(R.id.edtPorta3)).setText(portStringSplit.nextToken());
                            else
                                break;
                        }

                    } catch (Exception e1) {
                        Log.i("CITYPIZZA", "Error parse data" + e1.getMessage()+"  "+e1.getStackTrace());
                    }

            }

        } catch (Exception e1) {
            Log.i("ERRORE JsonARRAY", e1.getMessage()+" STO QUI");
        }

    }

}
