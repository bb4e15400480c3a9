/*
 * Shows the help menu list and opens DettaglioAiutoActivity for the row tapped, marking the
 * request type by which extra it puts in the intent. The first row sends the hardware-fault label
 * under the "hardware" key and every other row sends the assistance label under "richiesta", so
 * the detail screen gets exactly one of the two. A back button just finishes the screen.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.seeyoufood_printer.Ordine;
import com.lanbevo.citypizza.seeyoufood_printer.R;

public class AiutoActivity extends AppCompatActivity {
    Ordine ord1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aiuto);
        indietro();
        ListView list = (ListView) findViewById(R.id.aiuto_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3)
            {
                Log.i("RENZO", "CIAO "+position);
                // Row 0 maps to the hardware report; any other position, e.g. 1, falls into the
                // else branch and opens the assistance request, so any rows added to the list all
                // go there.
                if (position == 0){
                    Intent myIntent = new Intent(AiutoActivity.this, DettaglioAiutoActivity.class);
                    myIntent.putExtra("ordiniClass", ord1);
                    myIntent.putExtra("hardware", "Segnalazione hardware non funzionante");
                    startActivity(myIntent);
                } else {
                    Intent myIntent = new Intent(AiutoActivity.this, DettaglioAiutoActivity.class);
                    myIntent.putExtra("ordiniClass", ord1);
                    myIntent.putExtra("richiesta", "Richiedi Assistenza");
                    startActivity(myIntent);
                }
            }
        });
    }

    private void indietro() {
        //bottone per ritornare
        final Button indietro = (Button) findViewById(R.id.butInd);
        indietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
