package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shop's addresses, the login session and small helpers that the pages share.
 */
public class MyGlobal {
    /**
     * The shop's address: here the shop stand-in of stubs/ on this machine.
     */
    public static final String BASEURL = "http://localhost:8080";
    public static final String PRODUCTURL = BASEURL + "/index.php/wap/product-%s.html";
    public static final String ORDERURL = BASEURL + "/index.php/wap/order-%s.html";
    /**
     * The app's private file of recommended messages: Title [;] Content [;] BuildDate, repeated.
     */
    public static final String RecommendFileName = "recommend.txt";

    private static MyGlobal mInstance = null;
    private String mSSID = "";
    private int mMemberID = 0;

    public static synchronized MyGlobal getInstance(){
        if(mInstance == null){
            mInstance = new MyGlobal();
        }
        return mInstance;
    }

    public String GetSSID(){
        return mSSID;
    }

    public void SetSSID(String SSID){
        mSSID = SSID;
    }

    public int GetMemberID(){
        return mMemberID;
    }

    public void SetMemberID(int MemberID){
        mMemberID = MemberID;
    }

    public boolean HasLogined(){
        return !mSSID.isEmpty();
    }

    public static int px2dip(Context context, float pxValue){
        float tmpScale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / tmpScale + 0.5f);
    }

    public static String PriceFormater(float Price){
        return String.format(Locale.US, "￥%.2f", Price);
    }

    /**
     * The top bar's Global_Back_Btn closes the activity.
     */
    public static void BindBackBtn(final Activity activity){
        activity.findViewById(R.id.Global_Back_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * A plain list row: the text on the row background, carrying Tag for Listener.
     */
    public static TextView BuildPlainRow(Context context, String Text, Object Tag, View.OnClickListener Listener){
        int tmpPadding = context.getResources().getDimensionPixelOffset(R.dimen.px12);
        TextView tmpTV = new TextView(context);
        tmpTV.setPadding(tmpPadding, tmpPadding, tmpPadding, tmpPadding);
        tmpTV.setBackgroundResource(R.color.colorActivityBG);
        tmpTV.setText(Text);
        tmpTV.setTag(Tag);
        tmpTV.setOnClickListener(Listener);
        return tmpTV;
    }

    /**
     * Sets the url's ssid query parameter to the current session id: replaced where it is,
     * otherwise appended to the query, before any #anchor.
     */
    public static String BuildUrlWithSSID(String url){
        String tmpSSID = getInstance().GetSSID();
        Matcher tmpM = Pattern.compile("([?&])ssid=[^&#]*").matcher(url);
        if(tmpM.find()){
            return tmpM.replaceFirst("$1ssid=" + Matcher.quoteReplacement(tmpSSID));
        }
        int tmpEnd = url.indexOf('#') == -1 ? url.length() : url.indexOf('#');
        return url.substring(0, tmpEnd) + (url.lastIndexOf('?', tmpEnd) == -1 ? "?" : "&") + "ssid=" + tmpSSID + url.substring(tmpEnd);
    }

    /**
     * The text of one of the app's private files, "" when it is missing.
     */
    public static String LoadFile(Context context, String FileName){
        try (InputStream tmpIS = context.openFileInput(FileName)){
            return ReadText(tmpIS);
        } catch (IOException e){
            return "";
        }
    }

    public static String ReadText(InputStream IS) throws IOException {
        ByteArrayOutputStream tmpBOS = new ByteArrayOutputStream();
        byte[] tmpBuf = new byte[4096];
        int tmpLen;
        while((tmpLen = IS.read(tmpBuf)) != -1){
            tmpBOS.write(tmpBuf, 0, tmpLen);
        }
        return tmpBOS.toString("UTF-8");
    }

    public static String TimeStampToDTStr(long TimeStamp, String DTPattern){
        return new SimpleDateFormat(DTPattern, Locale.US).format(new Date(TimeStamp));
    }
}
