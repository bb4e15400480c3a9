/*
 * Represents one dish, either as a menu entry filled by loadData from the catalog JSON or as an
 * order line filled by Ordine.loadData. Variations are kept in variazioni, with ingDaTogliere and
 * variazioneEsclusiva held alongside. The lookup methods search these lists by ingredient id, and
 * getTotalPrice combines price, the first-add surcharge, variation prices and quantita into the
 * line total that Ordine.calcolaPrice sums.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;

public class Pietanza implements Serializable {
    public String id;
    public String code;
    public String value;
    public String summary;
    public String subtitle;
    public String img;
    public double price;
    public String sezione;
    public int quantita;
    public double PriceFirstAdd;
    public double FullPrice;
    public List<Ingrediente> variazioni=new ArrayList<>();
    public List<Ingrediente> ingDaTogliere=new ArrayList<>();
    public String serviceName;
    public String feb;
    public String PrezzoFisso="0";
    public String pop;
    public int NumVarAmmesse;
    public int NumVarObbligatorie;
    public String PrioritaDesc;
    public String printer="";
    public Ingrediente variazioneEsclusiva;

    public Pietanza(){

    }


    /**
     * Reads a catalog entry. ServiceType is stored as feb, the code that Ordine's counts test
     * against "C" and "F". A missing key or a bad number throws and is only logged, so earlier
     * fields stay set.
     */
    public void loadData(JSONArray jsonArray, int position) {
        try {
            code =jsonArray.getJSONObject(position).getString("IDResource");
            value=jsonArray.getJSONObject(position).getString("Title");
            price=Double.parseDouble(jsonArray.getJSONObject(position).getString("Price"));
            sezione=jsonArray.getJSONObject(position).getString("IDService");
            summary=jsonArray.getJSONObject(position).getString("Ingredienti");
            subtitle=jsonArray.getJSONObject(position).getString("Summary");
            serviceName=jsonArray.getJSONObject(position).getString("ServiceName");
            PriceFirstAdd=Double.parseDouble(jsonArray.getJSONObject(position).getString("PriceFirstAdd"));
            FullPrice=Double.parseDouble(jsonArray.getJSONObject(position).getString("FullPrice"));
            feb=jsonArray.getJSONObject(position).getString("ServiceType");
            PrezzoFisso=jsonArray.getJSONObject(position).getString("PrezzoFisso");
            pop=jsonArray.getJSONObject(position).getString("Popolare");
            NumVarAmmesse=Integer.parseInt(jsonArray.getJSONObject(position).getString("NumVarAmmesse"));
            PrioritaDesc=jsonArray.getJSONObject(position).getString("PrioritaDesc");
            NumVarObbligatorie=Integer.parseInt(jsonArray.getJSONObject(position).getString("NumVarObbligo"));

            JSONArray JArray=jsonArray.getJSONObject(position).getJSONArray("Content");
            img="";
            for(int i=0; i< JArray.length(); i++){
                // When several entries are IMGCOVER, the last one wins. img takes the first
                // non-empty "|"-separated token of Value, and an empty Value makes nextToken
                // throw, which ends the load.
                if(JArray.getJSONObject(i).getString("Type").equals("IMGCOVER")){
                    StringTokenizer tokens = new StringTokenizer(JArray.getJSONObject(i).getString("Value"),"|");
                    img=tokens.nextToken();
                }
            }

            // Because a throw skips this line, quantita is reset only when the whole parse
            // succeeded.
            quantita=0;
        } catch (Exception e) {
            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
        }
    }

    /**
     * Returns the first variation whose id equals code, or null when none matches.
     */
    public Ingrediente getVariazione(String code){
        for(int i=0; i < variazioni.size(); i++){
            if(variazioni.get(i).id.equals(code)){
                return variazioni.get(i);
            }
        }
        return null;
    }

    /**
     * Counts only variations with a positive prezzo: a removed ingredient or an add-on priced at 0
     * or below is not counted.
     */
    public int getVariazioniCount(){
        int k=0;
        Log.i("GINGU",variazioni.size()+"");
        for(int i=0; i < variazioni.size(); i++){
            Log.i("GINGU","PREZZO:"+variazioni.get(i).prezzo);
            if(variazioni.get(i).prezzo>0 ){
                k++;
            }
        }
        return k;
    }

    public Ingrediente getVariazioneIngDaTogliere(String code){
        for(int i=0; i < ingDaTogliere.size(); i++){
            if(ingDaTogliere.get(i).id.equals(code)){
                return ingDaTogliere.get(i);
            }
        }
        return null;
    }

    /**
     * Line total: price, plus PriceFirstAdd once if there is any variation, plus the exclusive
     * variation, plus each variation's prezzo unless PrezzoFisso is "1", all multiplied by
     * quantita, with 0 treated as 1. Example: price 6, PriceFirstAdd 1, two variations of 0.50 and
     * quantita 2 give (6+1+1)*2 = 16; with PrezzoFisso "1" the result is (6+1)*2 = 14.
     */
    public double getTotalPrice(){
        double price=this.price;

        if(variazioni.size()>0 ){
            price=price+PriceFirstAdd;
        }
        if(variazioneEsclusiva!=null){
            price=price+variazioneEsclusiva.prezzo;
        }
        for(int i=0; i<variazioni.size(); i++){
            if(!PrezzoFisso.equals("1")) {
                price = price + variazioni.get(i).prezzo;
            }
        }

        if(quantita==0){
            return price*1;
        }else{
            return price*quantita;
        }
    }
}
