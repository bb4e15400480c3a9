/*
 * Shows a form for a help request whose kind comes from the caller's extras, and mails the typed
 * text to the administration through the service URL. onCreate reads the "hardware" and
 * "richiesta" labels, shows each in its own view, and wires the send and back buttons. Send
 * rejects an empty text; otherwise it posts one sendEmailAmministrazione request whose subject
 * joins the location name from Utility.mem() with whichever label is set. The screen closes after
 * a successful post and stays open on failure.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

public class DettaglioAiutoActivity extends AppCompatActivity {
    /**
     * When started from AiutoActivity, exactly one of these holds a label and the other is null;
     * the send path relies on that to pick the subject.
     */
    String hardw, richie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_aiuto);
        Intent myIntent = getIntent();
        // getExtras() is used without a null check, so this screen expects to be started with at
        // least one extra.
        hardw = (String) myIntent.getExtras().get("hardware");
        richie = (String) myIntent.getExtras().get("richiesta");
        TextView hardware = (TextView) findViewById(R.id.hardwa);
        // A null label leaves its view empty, so only the chosen request type is visible.
        hardware.setText(hardw);
        TextView rich = (TextView) findViewById(R.id.rich);
        rich.setText(richie);
        inviabutton();
        indietro();
    }

    private void indietro() {
        //bottone per ritornare
        final Button indietro = (Button) findViewById(R.id.annullaAiu);
        indietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    private void inviabutton() {
        final EditText descprod = (EditText) findViewById(R.id.descrMotivo);
        Button invia = (Button) findViewById(R.id.inviaBtn);
        invia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String descprodInserito = descprod.getText().toString();
                // Only an exactly empty field is rejected, and whitespace counts as text; the
                // dialog wording is the same as on the cancellation screen.
                if (descprodInserito.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioAiutoActivity.this);
                    builder.setTitle("Campo vuoto");
                    builder.setMessage("Compila campo motivo annullamento ordine");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // Empty handler: OK only dismisses, and the typed text stays.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {
                    // One mail, with the subject AiutoActivity passed: only one of the two views
                    // holds it.
                    sendEmailAmministrazione(descprodInserito, hardw != null ? hardw : richie);
                }
            }
            // Unlike the cancellation screen, no order is involved, so no status update follows: the
            // screen closes once this mail succeeds.
            private void sendEmailAmministrazione( String descprodInserito, String hardRich) {
                // Same client settings as the cancellation screen: no NoHttpResponseException
                // workaround, with ports 80 and 443.
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                RequestParams params = new RequestParams();
                params.add("action", "sendEmailAmministrazione");
                params.add("IDLocation", Utility.mem().idLocation);
                Log.i("REN2", "Utility.mem().idLocation:"+Utility.mem().idLocation);
                // The subject is the location name, a space, then the label, e.g. "Centro Richiedi
                // Assistenza" for any row after the first in AiutoActivity.
                params.add("oggetto",Utility.mem().nameLocation +" "+hardRich);
                params.add("body", descprodInserito);
                Log.i("REN2", "RESULT descprodInserito:"+descprodInserito);
                client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.i("REN2", "RESULT sendEmailAmministrazione:"+responseString);
                        String  token = Utility.mem().token;
                        Log.i("seeeeeeeeee", "RESULT:" +(token == null ? "null" : "***"));
                        String IDLocation = Utility.mem().idLocation;

                        // Closes on any success status from the server, whatever the response text
                        // says.
                        finish();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure is only logged: no error is shown and the form stays open with
                        // its text, so sending again repeats the request.
                        Log.i("GINGU", "ERROR");
                    }
                });
                // Runs right after post is queued, before the response arrives.
                Log.i("GINGU", "RESULT Renzo1: loaddata finito");

            }

            private void loaddataannulla(String token,String IDLocation){
                final String BASE_URL = Utility.mem().urlService;
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                RequestParams params = new RequestParams();
                params.add("action", "updateStatoOrdine");
                params.add("token", token);
                Log.i("RENZ", "NEW_RESULT:"+(token == null ? "null" : "***"));
                params.add("IDOrdine", "");
                params.add("IDLocation", IDLocation);
                params.add("IDStato", "5");
                params.add("SendNotifica", "1");
                client.post(BASE_URL, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.i("RENZ", "RESULT:"+responseString);
                        // The screen closes once the status update succeeds. If it fails, it stays
                        // open and only the error is logged.
                        finish();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.i("RENZ", "ERROR");
                    }
                });
                Log.i("RENZ", "RESULT Renzo1: loaddata finito");
            }

        });
    }

}
