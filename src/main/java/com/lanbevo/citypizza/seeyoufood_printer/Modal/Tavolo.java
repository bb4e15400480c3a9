/*
 * Holds one element of a server JSON array, read in one of two shapes. loadData fills the order
 * fields from IDOrdine through Pietanze plus two optional keys. loadDataTavolo fills only id and
 * nomeTavolo from IDTavolo and Numero. Both stop at the first missing or mistyped key and log it,
 * so fields after that point keep their previous values.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Modal;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;

public class Tavolo implements Serializable{
    public String id;
    public String nomeTavolo;
    public double prezzoComanda;
    public String note;
    public int prodottiOrdinati;
    public int countComande = 0;
    /**
     * Start empty, so they are not null when the key is absent or loadData stops early.
     */
    public String elencoPietanze="";
    public String creditiPietanze="";
    public String copertiTavolo="";

    public void loadData(JSONArray jsonArray, int pos) {
        try{

            this.id=jsonArray.getJSONObject(pos).getString("IDOrdine");
            this.nomeTavolo = jsonArray.getJSONObject(pos).getString("Tavolo");
            this.prezzoComanda=jsonArray.getJSONObject(pos).getDouble("PrezzoTotale");
            this.note=jsonArray.getJSONObject(pos).getString("Note");
            this.prodottiOrdinati=jsonArray.getJSONObject(pos).getInt("ProdottiOrdinati");
            this.elencoPietanze=jsonArray.getJSONObject(pos).getString("Pietanze");
            // creditiPietanze and copertiTavolo are optional. Without has(), getString would throw
            // and skip the rest.
            if (jsonArray.getJSONObject(pos).has("creditiPietanze")) {
                this.creditiPietanze=jsonArray.getJSONObject(pos).getString("creditiPietanze");
            }
            if (jsonArray.getJSONObject(pos).has("copertiTavolo")) {
                this.copertiTavolo=jsonArray.getJSONObject(pos).getString("copertiTavolo");
            }



        }catch (Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }

    public void loadDataTavolo(JSONArray jsonArray, int pos) {
        try{


            // Here id holds the IDTavolo value, not an order id, so the same field means different
            // things depending on which loader ran.
            this.id=jsonArray.getJSONObject(pos).getString("IDTavolo");
            this.nomeTavolo = jsonArray.getJSONObject(pos).getString("Numero");

        }catch (Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }
}
