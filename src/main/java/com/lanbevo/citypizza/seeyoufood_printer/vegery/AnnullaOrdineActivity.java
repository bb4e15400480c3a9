/*
 * Collects a reason for cancelling one order and asks the server to mail it to the administration,
 * then to set the order's status. The order comes in the "ordiniClass" extra and is read in
 * onCreate before the button handlers use its id. Sending is two chained POSTs to the same service
 * URL: the mail request first, then the status update only if the mail succeeds, and the screen
 * closes when the update succeeds. Location id, location name, service URL and token all come from
 * the shared Utility.mem() object at the moment each request is built.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Ordine;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

public class AnnullaOrdineActivity extends AppCompatActivity {
    Ordine ord1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annulla_ordine);
        // Must run before invia(), which reads ord1.id at once to fill the subject line; the cast
        // expects the caller to have put an Ordine under this key.
        ord1 = (Ordine) getIntent().getExtras().get("ordiniClass");
        invia();
        indietro();
    }

    private void invia() {
        TextView oggetto = (TextView) findViewById(R.id.oggetto);
        oggetto.setText("Vegery richiesta annullamento ordine N."+ord1.id);

        //motivo dell'annullamento
        final EditText descprod = (EditText) findViewById(R.id.descrAnn);
        Button invia = (Button) findViewById(R.id.invia);
        invia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String descprodInserito = descprod.getText().toString();
                // Only an exactly empty field is rejected; a reason made of spaces alone passes
                // and is sent.
                if (descprodInserito.equals("")){
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AnnullaOrdineActivity.this);
                    builder.setTitle("Campo vuoto");
                    builder.setMessage("Compila campo motivo annullamento ordine");
                    // The OK handler is empty, so the dialog just dismisses and the form keeps
                    // what was typed.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {
                    sendEmailAmministrazione(descprodInserito);
                }
            }

            // Builds the mail subject from the location name and order id, e.g. name "Centro" and
            // id "42" give "Centro,richiesta annullamento ordine N.42", with the typed reason as
            // the body.
            private void sendEmailAmministrazione( String descprodInserito) {
                // The first argument turns off the library's NoHttpResponseException workaround;
                // 80 and 443 are the HTTP and HTTPS ports.
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                RequestParams params = new RequestParams();
                params.add("action", "sendEmailAmministrazione");
                params.add("IDLocation", Utility.mem().idLocation);
                Log.i("REN2", "Utility.mem().idLocation:"+Utility.mem().idLocation);
                params.add("oggetto",Utility.mem().nameLocation+",richiesta annullamento ordine N."+ord1.id);
                params.add("body", descprodInserito);
                Log.i("REN2", "RESULT descprodInserito:"+descprodInserito);
                client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.i("REN2", "RESULT sendEmailAmministrazione:"+responseString);
                        // The status update is sent only after the mail request succeeds, so a
                        // failed mail leaves the order status untouched.
                        String  token = Utility.mem().token;
                        Log.i("seeeeeeeeee", "RESULT:" +(token == null ? "null" : "***"));
                        String IDOrdine = ord1.id;
                        Log.i("Apii", "IDOrdine:" + IDOrdine);
                        String IDLocation = Utility.mem().idLocation;
                        String idStato = ord1.status;

                        loaddataannulla(token, IDOrdine, IDLocation);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.i("GINGU", "ERROR");
                        // On a failed mail the error is shown and the screen stays open, so the
                        // user can retry with the same text.
                        Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", AnnullaOrdineActivity.this);
                    }
                });
                // post returns at once, so this log prints before either callback runs.
                Log.i("GINGU", "RESULT Renzo1: loaddata finito");
            }

            private void loaddataannulla(String token, String IDOrdine, String IDLocation){
                final String BASE_URL = Utility.mem().urlService;
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                RequestParams params = new RequestParams();
                params.add("action", "updateStatoOrdine");
                params.add("token", token);
                Log.i("RENZ", "NEW_RESULT:"+(token == null ? "null" : "***"));
                params.add("IDOrdine", IDOrdine);
                params.add("IDLocation", IDLocation);
                // The status id is fixed at "5" whatever the order's current status is.
                params.add("IDStato", "5");
                params.add("SendNotifica", "1");
                client.post(BASE_URL, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.i("RENZ", "RESULT:"+responseString);
                        // The screen closes only after the status update succeeds. If it fails,
                        // the error is shown and the form stays open. Tapping send again repeats
                        // the mail as well.
                        finish();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.i("RENZ", "ERROR");
                        Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", AnnullaOrdineActivity.this);
                    }
                });
                Log.i("RENZ", "RESULT Renzo1: loaddata finito");
            }
        });
    }

    /**
     * The annulla button only closes the screen; nothing is posted.
     */
    private void indietro() {
        //bottone per ritornare
        final Button indietro = (Button) findViewById(R.id.annulla);
        indietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
