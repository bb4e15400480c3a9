/*
 * Shows the invoice fields of the order passed in (ragioneSociale, indirizzoFattura, partitaIva,
 * pec, codFisc, codiceUnivoco) in text views, with a back button that closes the screen.
 */
package com.lanbevo.citypizza.seeyoufood_printer.vegery;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbevo.citypizza.seeyoufood_printer.Ordine;
import com.lanbevo.citypizza.seeyoufood_printer.R;

public class FatturaActivity extends AppCompatActivity {

    Ordine ord1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fattura);

        // Needs an Ordine under the key ordiniClass, as DettaglioOrdiniActivity sends it; with no
        // extras this line throws.
        ord1 = (Ordine) getIntent().getExtras().get("ordiniClass");

        this.setTitle("Richiedi Fattura");

        ((TextView) findViewById(R.id.ragSociale)).setText(ord1.ragioneSociale);
        ((TextView) findViewById(R.id.indirizzoFattura)).setText(ord1.indirizzoFattura);
        ((TextView) findViewById(R.id.partitaIva)).setText(ord1.partitaIva);
        ((TextView) findViewById(R.id.pec)).setText(ord1.pec);
        ((TextView) findViewById(R.id.codFiscale)).setText(ord1.codFisc);
        ((TextView) findViewById(R.id.codiceSdi)).setText(ord1.codiceUnivoco);

        indietro();


    }
    /**
     * The back button finishes this activity, returning to the order details screen.
     */
    private void indietro(){
        final Button indietro = (Button) findViewById(R.id.buttonIndietro);
        indietro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                FatturaActivity.this.finish();



            }
        });

    }
}
