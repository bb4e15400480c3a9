/*
 * Shows a form for requesting a menu change. The Submit listener rejects an empty reason with an
 * alert. Otherwise it posts the text, together with the location id and name from the shared
 * Utility.mem() session, to the service URL under the action sendEmailAmministrazione. The cancel
 * button closes the screen without sending anything. Session values are read when the button is
 * tapped, so they must already be set by then.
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
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

/**
 * Screen for requesting a menu change. Submitting sends the reason as an email request, and closes
 * only when that call succeeds.
 */
public class ModificaMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifica_menu);

        // Both buttons are wired only after setContentView, because findViewById needs the
        // inflated layout to return the views.
        inviaModMenu();
        indietro();
    }

    private void inviaModMenu(){

        TextView oggetto=findViewById(R.id.oggettoModMenu);
        // The prompt is set in code, so it replaces any text the layout gives this view.
        oggetto.setText("Indicare il motivo della richiesta della modifica del menù");

        // Declared final so the click listener can capture it. The field is read on each tap, so
        // the current text is what gets sent.
        final EditText descprod=findViewById(R.id.descrModMenu);

        Button invia=findViewById((R.id.inviaModMenu));
        invia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact empty string is rejected. A reason of only spaces, such as "  ",
                // passes the check and is sent as typed.
                final String itemNome=descprod.getText().toString();

                //verifica campi obbligatori
                if(itemNome.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ModificaMenuActivity.this);
                    builder.setTitle("Campo vuoto");
                    builder.setMessage("Compila campo motivo richiesta modifica menù");
                    // The OK handler does nothing, because the dialog dismisses itself on a button
                    // press. The typed text stays in the field.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                else{
                   // Nothing blocks a second tap while the request is in flight, so tapping
                   // again sends the email again.
                   sendEmailAmministrazione(itemNome);
                }
            }

            // This is a member of the anonymous click listener, not of the activity. The finish()
            // call inside it reaches the activity through the enclosing instance.
            private void sendEmailAmministrazione(String descprodInserito) {
                // The false leaves the library's SSL handling unchanged. Ports 80 and 443 are the
                // standard HTTP and HTTPS ports.
                AsyncHttpClient client = new AsyncHttpClient(false,80,443);

                RequestParams params = new RequestParams();

                params.add("action", "sendEmailAmministrazione");
                params.add("IDLocation", Utility.mem().idLocation);

                Log.i("FRA2", "Utility.mem().idLocation:" + Utility.mem().idLocation );
                // The subject is the location name plus a fixed suffix, with no space after the
                // comma. For example, "Centro" becomes "Centro,richiesta modifica menù".
                params.add("oggetto", Utility.mem().nameLocation + ",richiesta modifica menù");
                params.add("body", descprodInserito);

                Log.i("FRA2", "RESULT descprodInserito:" + descprodInserito );

                // The POST is asynchronous. The handler runs on the thread that made the call,
                // here the UI thread, so calling finish() from onSuccess is allowed.
                client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String response) {
                        Log.i("FRA2", "RESULT sendEmailAmministrazione:" + response );

                        String token = Utility.mem().token;
                        Log.i("seeeeeeeeee", "RESULT: token loaded");
                        String idLocationInserit= Utility.mem().idLocation;
                        // A menu change involves no order, so no status update follows: the screen
                        // closes once the email call succeeds.
                        finish();

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String error, Throwable t) {
                        // Failure is only logged. The screen stays open with the reason still in
                        // the field, so the user can tap Submit again.
                        Log.i("GINGU", "ERROR");
                    }
                });
                // This line runs as soon as the request is queued, before any response arrives.
                Log.i("GINGU", "RESULT Franco1: loaddata finito");
            }

            private void loaddataannulla(String token, String idLocationInserit) {
                AsyncHttpClient client = new AsyncHttpClient(false,80,443);

                RequestParams params = new RequestParams();

                params.add("action", "updateStatoOrdine");
                params.add("token",token);
                Log.i("FRAN", "NEW_RESULT: token set");

                params.add("IDOrdine","");
                params.add("IDLocation",idLocationInserit);
                params.add("IDStato","5");
                params.add("SendNotifica","1");

                client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String response) {
                        Log.i("FRAN", "RESULT:" + response );

                        finish();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String error, Throwable t) {
                        Log.i("FRAN", "ERROR");
                    }
                });
                Log.i("FRAN", "RESULT Franco1: loaddata finito");
            }
        });
    }

    /**
     * Closes the screen without any request.
     */
    private void indietro(){
        Button back=findViewById(R.id.annullaModMenu);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
