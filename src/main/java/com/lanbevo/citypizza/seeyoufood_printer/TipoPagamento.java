/*
 * Holds one payment method: its id, name, enabled flag, cash marker and the extra charge that
 * Ordine.calcolaPrice adds to an order. loadData fills it from a payment-method list.
 * Ordine.loadData builds one directly from order fields and also sets Contanti, which loadData
 * here does not read.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;

public class TipoPagamento implements Serializable {
    public String abilitato;
    public String id;
    public String nome;
    public String Contanti;

    public double extra;

    public TipoPagamento(){

    }
    public void loadData(JSONArray jsonArray, int position) {
        try {
            abilitato=jsonArray.getJSONObject(position).getString("Abilitato")   ;
            id =jsonArray.getJSONObject(position).getString("IDTipoPagamento");
            nome=jsonArray.getJSONObject(position).getString("Tipo");
            extra=Double.parseDouble(jsonArray.getJSONObject(position).getString("PrezzoExtra"));
        } catch (Exception e) {
            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
        }
    }
}
