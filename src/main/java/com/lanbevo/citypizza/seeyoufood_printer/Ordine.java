/*
 * Models one delivery order for printing. loadData fills it from one element of a JSON array of
 * orders, building a User, a TipoPagamento, an Orario, an optional CouponItem and one Pietanza per
 * entry of "Resources", each with its added and removed ingredients. The calculation methods then
 * read the pietanze list, skipping or selecting items by their feb code, and calcolaPrice combines
 * item totals from Pietanza.getTotalPrice with the coupon and the payment extra. loadData must run
 * before the calculations for payType, coupon and items to be present; on a fresh object the list
 * is empty and every count or sum is 0.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Ordine implements Serializable {
    /**
     * Items in the order of the "Resources" array. loadData appends to this list without clearing
     * it, so calling loadData twice on one object duplicates the items.
     */
    public List<Pietanza> pietanze=new ArrayList<>();
    public String id;
    public User user;
    /**
     * Server total as parsed by loadData and raised to 0 when negative; calcolaPrice does not read
     * it.
     */
    public double total;
    public int coins=0;
    public String dataora;
    public String pagato;
    public String status;
    public TipoPagamento payType;
    public String pagatoStatus;
    public String address;
    public Orario orario;
    public String note="";
    public String puntoDiConsegna;
    public String data;
    public String typeOrdine="";
    public String extraData1="";
    public String extraData2="";
    public String extraData3="";
    public String typePrinter="";
    public String idlocation="";
    /**
     * Stays "0" when the order JSON has no richiediFattura key; the invoice fields below likewise
     * keep "" when their keys are absent.
     */
    public String richiediFattura="0";
    public String ragioneSociale="";
    public String indirizzoFattura="";
    public  String partitaIva="";
    public String pec="";
    public String codFisc="";
    public String codiceUnivoco="";
    public String giornoOrdine="";
    public CouponItem coupon;
    /**
     * Credit already applied to the order, parsed only when the key is present;
     * getTotaleConCredito adds it back to total.
     */
    public double CreditoUtilizzato=0;


    public Ordine(){
        // id starts empty rather than null, so it can be compared or printed before loadData runs.
        id="";
    }

    /**
     * Total units across items not marked "C". "C".equals keeps a null feb from throwing, and
     * items built by loadData never get a feb, so they all count. Example: quantities 2 and 3,
     * with the second marked "C", give 2.
     */
    public int calcolaQuantita(){
        int k=0;
        for(int i=0; i<pietanze.size(); i++){
            if(!"C".equals(pietanze.get(i).feb)) {
                k = k + pietanze.get(i).quantita;
            }
        }
        return k;
    }

    /**
     * Subtotal of items whose feb is not "C", then the coupon if discount is true, then the
     * payment extra. A coupon counts under its short symbol or under the code that loadData keeps
     * ("PERC", "EURO"). Example: items 20.00 with a "%" coupon of value 10 give 18.00, and an extra
     * of 1.50 gives 19.50. A "V" coupon larger than the subtotal makes the result negative before
     * the extra is added.
     */
    public double calcolaPrice(Boolean discount){
        double k=0;
        for(int i=0; i<pietanze.size(); i++){
            if(!"C".equals(pietanze.get(i).feb)) {
                k = k + pietanze.get(i).getTotalPrice();
            }
        }
        if(coupon!=null && discount) {
            if (coupon.tipo.equals("%") || coupon.tipo.equals("PERC")) {
                double val=(coupon.value * k / 100);
                k=k-val;
            } else if (coupon.tipo.equals("V") || coupon.tipo.equals("EURO")) {
                k=k-coupon.value;
            }
        }

        // The payment extra is added after the coupon, so a percentage coupon never reduces it.
        if(payType!=null){
            k=k+payType.extra;
        }
        return k;
    }

    /**
     * Units of one dish: sums quantita over every line whose code equals idRes, so a dish split
     * over two lines with 1 and 2 units gives 3. Lines marked "C" are skipped.
     */
    public int quantPietanza(String idRes){
        int k=0;
        for(int i=0; i<pietanze.size(); i++){
            if(!"C".equals(pietanze.get(i).feb) && pietanze.get(i).code.equals(idRes)) {
                k = k + pietanze.get(i).quantita;
            }
        }
        return k;
    }

    /**
     * Counts units only on items whose feb is exactly "F", so items left with a null feb, as
     * loadData leaves them, add nothing.
     */
    public int getNumFoodPietanze(){
        int k=0;
        for(int i=0; i<pietanze.size(); i++){
                if ("F".equals(pietanze.get(i).feb)) {
                k = k + pietanze.get(i).quantita;
            }
        }
        return k;
    }

    /**
     * Gross amount before the credit: a total of 12.00 with CreditoUtilizzato 3.00 gives 15.00.
     */
    public double getTotaleConCredito(){
        double tot=total;
        tot=tot+CreditoUtilizzato;
        return tot;
    }



    /**
     * Reads the order at index position. getString on a missing required key throws, and a
     * non-numeric amount throws on parsing. The catch only logs, so the object keeps whatever was
     * assigned before the failure, including items already appended, and later fields keep their
     * defaults.
     */
    public void loadData(JSONArray jsonArray, int position) {

        try {
            user=new User();
            user.cognome=jsonArray.getJSONObject(position).getString("Surname")   ;
            user.nome=jsonArray.getJSONObject(position).getString("Name")   ;
            user.phone=jsonArray.getJSONObject(position).getString("Phone")   ;
            user.address=jsonArray.getJSONObject(position).getString("Indirizzo")   ;

            id=jsonArray.getJSONObject(position).getString("IDOrdine")   ;
            dataora=jsonArray.getJSONObject(position).getString("DataOraOrdineIT")   ;
            // PrezzoTotale arrives as a string and is parsed with Double.parseDouble, so a value
            // like "12,50" throws and stops the rest of the load.
            total=Double.parseDouble(jsonArray.getJSONObject(position).getString("PrezzoTotale"))   ;
            if(total<0){
                total=0;
            }
            pagato=jsonArray.getJSONObject(position).getString("Pagato")   ;
            status=jsonArray.getJSONObject(position).getString("IDStato")   ;
            pagatoStatus=jsonArray.getJSONObject(position).getString("PagatoStatus")   ;
            coins=Integer.parseInt(jsonArray.getJSONObject(position).getString("Coins"))   ;
            note=jsonArray.getJSONObject(position).getString("Note")   ;

            // payType is replaced by a new object that holds only this order's payment fields; its
            // extra is what calcolaPrice adds.
            payType=new TipoPagamento();
            payType.id=jsonArray.getJSONObject(position).getString("IDTipoPagamento")   ;
            payType.nome=jsonArray.getJSONObject(position).getString("TipoPagamento")   ;
            payType.extra=Double.parseDouble(jsonArray.getJSONObject(position).getString("PrezzoExtra"))   ;
            payType.Contanti=jsonArray.getJSONObject(position).getString("Contanti")   ;

            orario=new Orario();
            orario.id=jsonArray.getJSONObject(position).getString("IDTempoConsegna")   ;
            orario.value=jsonArray.getJSONObject(position).getString("TempoConsegna")   ;
            orario.oradisable=jsonArray.getJSONObject(position).getString("OraDisable")   ;
            orario.testoStampa=jsonArray.getJSONObject(position).getString("TestoStampa")   ;

            // The same Indirizzo value goes to user.address and to the order address.
            address=jsonArray.getJSONObject(position).getString("Indirizzo")   ;
            puntoDiConsegna=jsonArray.getJSONObject(position).getString("PuntoConsegna")   ;


            idlocation=jsonArray.getJSONObject(position).getString("IDLocation")   ;
            typeOrdine=jsonArray.getJSONObject(position).getString("typeOrdine")   ;
            extraData1=jsonArray.getJSONObject(position).getString("ExtraData1")   ;
            extraData2=jsonArray.getJSONObject(position).getString("ExtraData2")   ;
            extraData3=jsonArray.getJSONObject(position).getString("ExtraData3")   ;

            // The invoice keys are optional: each is read only if present, so payloads without
            // them leave the field defaults.
            if(jsonArray.getJSONObject(position).has("richiediFattura")) {
                richiediFattura =jsonArray.getJSONObject(position).getString("richiediFattura");
            }
            if(jsonArray.getJSONObject(position).has("ragioneSociale")) {
                ragioneSociale =jsonArray.getJSONObject(position).getString("ragioneSociale");
            }
            if(jsonArray.getJSONObject(position).has("indirizzoFattura")) {
                indirizzoFattura =jsonArray.getJSONObject(position).getString("indirizzoFattura");
            }
            if(jsonArray.getJSONObject(position).has("partitaIva")) {
                partitaIva =jsonArray.getJSONObject(position).getString("partitaIva");
            }
            if(jsonArray.getJSONObject(position).has("pec")) {
                pec =jsonArray.getJSONObject(position).getString("pec");
            }
            if(jsonArray.getJSONObject(position).has("pec")) {
                pec =jsonArray.getJSONObject(position).getString("pec");
            }
            if(jsonArray.getJSONObject(position).has("codFisc")) {
                codFisc =jsonArray.getJSONObject(position).getString("codFisc");
            }
            if(jsonArray.getJSONObject(position).has("codiceUnivoco")) {
                codiceUnivoco =jsonArray.getJSONObject(position).getString("codiceUnivoco");
            }if(jsonArray.getJSONObject(position).has("giornoOrdine")) {
                giornoOrdine =jsonArray.getJSONObject(position).getString("giornoOrdine");
            }
            // Parsed as a number only when present; a non-numeric value throws and ends the load
            // here.
            if(jsonArray.getJSONObject(position).has("CreditoUtilizzato")) {
                CreditoUtilizzato =Double.parseDouble(jsonArray.getJSONObject(position).getString("CreditoUtilizzato"));
            }
                Log.i("GINGU","TEST:"+jsonArray.getJSONObject(position).getString("CodiceCoupon"));
                // A coupon is created only when CodiceCoupon is non-empty; otherwise coupon keeps
                // its prior value, which is null on a fresh object.
                if(!jsonArray.getJSONObject(position).getString("CodiceCoupon").equals("")) {
                    CouponItem couponItem = new CouponItem();
                    couponItem.code = jsonArray.getJSONObject(position).getString("CodiceCoupon");
                    couponItem.tipo = jsonArray.getJSONObject(position).getString("TipoCoupon");
                    couponItem.testo = jsonArray.getJSONObject(position).getString("TestoCoupon");
                    // ValoreCoupon is read only for EURO and PERC and is not read for any other
                    // tipo.
                    if(couponItem.tipo.equals("EURO") || couponItem.tipo.equals("PERC")){
                        couponItem.value=Double.parseDouble(jsonArray.getJSONObject(position).getString("ValoreCoupon"));
                    }
                    coupon = couponItem;
                }

            // Each element of Resources becomes one Pietanza. Only the fields below are set, so
            // for getTotalPrice its feb stays null, PriceFirstAdd stays 0 and PrezzoFisso stays
            // "0".
            JSONArray pietanzeJArray=jsonArray.getJSONObject(position).getJSONArray("Resources");
         Log.i("GINGU","PIETANZE:"+pietanzeJArray.length());
          for(int i=0; i<pietanzeJArray.length(); i++){
                Pietanza pietans=new Pietanza();
              pietans.id=pietanzeJArray.getJSONObject(i).getString("IDOrdineResource")   ;
              pietans.code=pietanzeJArray.getJSONObject(i).getString("IDResource")   ;
              pietans.quantita=Integer.parseInt(pietanzeJArray.getJSONObject(i).getString("Quantita"))   ;
              pietans.price=Double.parseDouble(pietanzeJArray.getJSONObject(i).getString("PrezzoUnit"))   ;

              pietans.value=pietanzeJArray.getJSONObject(i).getString("Title")   ;
              // TitleStampa replaces Title only when it is present and non-empty.
              if(pietanzeJArray.getJSONObject(i).has("TitleStampa") && !pietanzeJArray.getJSONObject(i).getString("TitleStampa").equals("")) {
                  pietans.value = pietanzeJArray.getJSONObject(i).getString("TitleStampa");
              }
              String ingredientiT = pietanzeJArray.getJSONObject(i).getString("Ingredienti");
              // If Ingredienti is blank or whitespace only, the item takes Summary instead.
              if (ingredientiT.trim().equals("")) {
                  pietans.summary = pietanzeJArray.getJSONObject(i).getString("Summary");
              } else {
                  pietans.summary = ingredientiT;
              }
              // Addons is required on each item; an item without it throws and aborts the load
              // before that item is added.
              JSONArray addonsArray=pietanzeJArray.getJSONObject(i).getJSONArray("Addons");
            Log.i("ADDON",addonsArray.length()+"");
              for(int k=0; k<addonsArray.length(); k++) {
                  Ingrediente ing = new Ingrediente();
                  ing.nome = addonsArray.getJSONObject(k).getString("NomeIngrediente");
                  ing.prezzo = Double.parseDouble(addonsArray.getJSONObject(k).getString("Prezzo"));
                  // Piumeno "0" marks a removed base ingredient, and any other value is an extra.
                  // Both kinds go into variazioni, so in getTotalPrice each one's prezzo counts
                  // and either kind makes the list non-empty.
                  if (addonsArray.getJSONObject(k).getString("Piumeno").equals("0")) {
                      //ingrediente negativo
                      Log.i("GINGU","DA TOGLIERE");
                      ing.diBase = true;
                      ing.active = false;
                      pietans.variazioni.add(ing);

                  } else {
                      //ingredienteAddPositivo
                      Log.i("GINGU",ing.prezzo+"");
                      ing.diBase = false;
                      ing.active = true;
                      pietans.variazioni.add(ing);
                  }
              }
              if(pietanzeJArray.getJSONObject(i).has("printer")){
                  pietans.printer=pietanzeJArray.getJSONObject(i).getString("printer");
              }

              pietanze.add(pietans);
            }
            // Read last, after the items, so it is set only when everything before it parsed.
            typePrinter=jsonArray.getJSONObject(position).getString("typePrinter");

        } catch (Exception e) {
            Log.i("CITYPIZZA", "Error parse data" + e.getMessage() + "  " + e.getStackTrace());
        }
    }
}
