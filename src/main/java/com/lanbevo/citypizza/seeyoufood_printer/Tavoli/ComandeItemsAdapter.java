/*
 * Shows the dishes of one order as list rows, each with its name, its variations, its quantity and
 * minus/plus buttons. A button tap posts a quantity change of -1 or +1 to the service's
 * updatePietanza action. On success the adapter calls initView on the owning
 * DettaglioComandaActivity, which reloads the order and installs a new adapter, so the shown
 * quantity always comes back from the server. The isLoading flag lets only one change be in flight
 * at a time.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Tavoli;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.citypizza.seeyoufood_printer.Pietanza;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ComandeItemsAdapter extends ArrayAdapter<Pietanza>
{
    private List<Pietanza> items;
    int crtLayout;
    private Context context;
    private CheckedTextView lastChecked;
    private int wCol;
    /**
     * Set to true when a request starts and cleared in both callbacks, so taps made while a
     * request is pending get a toast instead of a second post.
     */
    private boolean isLoading=false;
    public String typeCaller;
    /**
     * Activity whose initView is called after a successful update, to reload the order from the
     * server.
     */
    public DettaglioComandaActivity dca;

    public ComandeItemsAdapter(Context context, List<Pietanza> items,int wCol, int LayoutID,String typeCaller,DettaglioComandaActivity dca)
    {
        super(context, LayoutID, items);
        this.crtLayout=LayoutID;
        this.items=items;
        this.context=context;
        this.wCol=wCol;
        this.typeCaller=typeCaller;
        this.dca=dca;
    }


    /**
     * qty is a change in quantity, not a new total; the buttons pass -1 or +1.
     */
    private void sendUpdateItems(final Pietanza p,int qty)
    {
        if(!isLoading)
        {
            // Blocks changes that would drop below zero: quantita 0 with qty -1 gives -1 and
            // nothing is sent, while quantita 1 with -1 gives 0 and is sent. p.quantita is not
            // updated here.
            if((p.quantita+qty)<0)
                return;


            isLoading=true;
            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
            final RequestParams params = new RequestParams();
            params.add("token",Utility.mem().token);
            params.add("IDResourceOrdine",p.id);
            // The sign is always written out: +1 is sent as "+1", and -1 already carries its "-"
            // when turned into the string "-1".
            if(qty>0)
                params.add("qty","+"+qty);
            else
                params.add("qty",""+qty);

            Log.i("GINGU",Utility.mem().urlService+"?action=updatePietanza&IDLocation=" + Utility.mem().idLocation);
            client.post(Utility.mem().urlService+"?action=updatePietanza&IDLocation=" + Utility.mem().idLocation+"&IDLang="+Utility.mem().lang, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    Log.i("GINGU", "RESULT:" + res + Utility.mem().urlService);
                    isLoading=false;
                    // The new quantity reaches the screen through this reload, which builds a
                    // fresh adapter from the server's data.
                    dca.initView();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Log.i("GINGU", "ERROR");
                    // The flag is cleared on failure too, so the user can try again.
                    isLoading=false;
                    Utility.mem().showError("Operazione non riuscita. Controlla la connessione e riprova.", getContext());
                }
            });
        }


        else
            Toast.makeText(getContext(),"Attendi il completamento dell'operazione precedente...",Toast.LENGTH_SHORT).show();

    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Each call inflates a new row, and the click listeners below are attached to that row.
        View row = inflater.inflate(this.crtLayout, parent, false);

        final Pietanza p = items.get(position);

        Log.i("GINGU",""+p.quantita);

        TextView txtNome = (TextView) row.findViewById(R.id.txtNome);

        // Builds an HTML label: each variation goes on its own line in small text, with "+" if
        // active and "-" if not. For example, "Margherita" with active "olive" becomes
        // "Margherita<br/><small> + olive</small>".
        String nomePiatto = p.value;
        for (int i = 0; i < p.variazioni.size(); i++) {
            if (p.variazioni.get(i).active)
                nomePiatto += "<br/><small> + " + p.variazioni.get(i).nome + "</small>";
            else
                nomePiatto += "<br/><small> - " + p.variazioni.get(i).nome + "</small>";

        }


        txtNome.setText(Html.fromHtml(nomePiatto));


        TextView txtQty = (TextView) row.findViewById(R.id.txtQty);
        txtQty.setText(p.quantita+"");

        Button bttMeno=(Button) row.findViewById(R.id.bttMeno);

        // p is captured per row, so each button changes the dish at this position.
        bttMeno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUpdateItems(p,-1);
            }
        });


        Button bttPiu=(Button) row.findViewById(R.id.bttPiu);

        bttPiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUpdateItems(p,1);

            }
        });



        return row;
    }

}
