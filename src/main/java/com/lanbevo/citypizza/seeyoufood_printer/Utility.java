/*
 * Holds app-wide state in one instance returned by mem(), created on the first call and shared
 * afterwards. That state covers the service endpoints, the language, the selected location, the
 * printer addresses in ips and ports, the print template and the order waiting to be printed. The
 * static helpers check network state, show dialogs, format prices and convert hex text to bytes.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

import java.util.ArrayList;
import java.util.List;

public class Utility {
    public String esaurito;
    public String urlService = "https://www.orders-backend.example/admin/phpService/AppServices.php";
    public String baseURL = "https://www.orders-backend.example/";
    public String baseURLimage = "https://www.orders-backend.example/admin/app_images/";
    public String lang = "ITA";
    public String title;
    public String nameLocation;
    public String idLocation;
    public MainActivity ma;
    public String ext_topic="vegery_";
    public String extService="";
    public String token;



    public List<String> ips = new ArrayList<>();
    public List<String> ports = new ArrayList<>();
    public String templateStampa="default";
    /**
     * The order handed over for printing; it is null until something assigns it.
     */
    public Ordine orderToPrint;
    public String logo;


    private static Utility _instance;
    /**
     * Returns the shared instance and creates it on the first call; state set through it lasts as
     * long as the static field.
     */
    public static Utility mem(){
        if(_instance==null){
            _instance=new Utility();
        }
        return _instance;
    }

    // True when the active network is connected and, unless allowRoaming is set, not roaming
    public static boolean hasConnectivity(Context context, boolean allowRoaming) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && (allowRoaming || !ni.isRoaming());
    }
    /**
     * Shows msg as the dialog title with a one-space description, so the text appears in the
     * header area, and labels the single button Chiudi.
     */
    public static void showMsg(Context context, String msg){

        new MaterialStyledDialog.Builder(context)
                .setDescription(" ")
                .setTitle(msg)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.messaggi)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText("Chiudi")
                .show();

    }

    /**
     * Instance method, unlike showMsg: the title and the message go to separate fields, with an OK
     * button and a header in the primary colour.
     */
    public void showMSG(Context context, String title, String msg){

        new MaterialStyledDialog.Builder(context)
                .setDescription(msg)
                .setTitle(title)
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimary)
                .withDarkerOverlay(true)
                .setPositiveText("OK")
                .show();

    }
    /**
     * Like showMSG, but with a fixed Ops! title and a header in the warning colour.
     */
    public void showError(String msg, Context context){

        new MaterialStyledDialog.Builder(context)
                .setDescription(msg)
                .setTitle("Ops!")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText("OK")
                .show();
    }


    /**
     * Converts each pair of hex digits, upper or lower case, to one byte. An odd trailing digit is
     * ignored and a non-hex pair throws NumberFormatException. Example: "0AFF" gives {10, -1},
     * because 0xFF = 255 is cast to a signed byte.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int start = i * 2;
            data[i] = (byte) Integer.parseInt(s.substring(start, start + 2), 16);
        }
        return data;
    }

    /**
     * Formats to two decimals, rounded half-up, in the default locale, so 3.5 becomes "3,50 euro"
     * under an Italian locale and "3.50 euro" under an English one.
     */
    public static String getPriceFormat(double d){
        String priceF=String.format("%.2f",d);
        priceF=priceF+" euro";
        return priceF;
    }


}
