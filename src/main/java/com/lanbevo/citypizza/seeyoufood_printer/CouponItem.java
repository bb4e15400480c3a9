/*
 * Fills a coupon record from the JSON object at a given index of an array. It reads six fields and
 * turns the type code into a short symbol. Parsing stops at the first failure, which is logged;
 * fields after the failing one stay unset.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;

public class CouponItem implements Serializable{

    //coupon
    public String code;
    public String tipo;
    public String testo;
    public double value;
    public String id;
    public double minValue;
    public String icon;

    public void loadData(JSONArray listaR,int i) {
        try {
            id          = listaR.getJSONObject(i).getString("IDCoupon");
            code        = listaR.getJSONObject(i).getString("Codice");
            tipo        = listaR.getJSONObject(i).getString("Tipo");
            testo       = listaR.getJSONObject(i).getString("Testo");
            value       = listaR.getJSONObject(i).getDouble("Valore");
            minValue    = listaR.getJSONObject(i).getDouble("SogliaPrezzo");

            // Every coupon gets this same fixed icon string; it is not read from JSON.
            icon    = "\uD83C\uDF81";
            // Only these three codes are mapped, e.g. PERC becomes %; any other code is kept as
            // read.
            if (tipo.equals("PERC")) {
                tipo = "%";
            } else if (tipo.equals("EURO")) {
                tipo = "V";
            } else if (tipo.equals("OMAG")) {
                tipo = "O";
            }
        } catch (Exception ex){
            // Not rethrown, so the caller cannot tell a partly loaded coupon from a full one.
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }

}
