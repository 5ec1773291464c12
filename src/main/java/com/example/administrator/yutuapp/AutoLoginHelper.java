/*
 * Runs one shared auto-login at a time. Start reads the saved account from the private "account"
 * preferences and posts it through HttpHelper, and either outcome ends in Complete. While that
 * post is pending, mWaitting is true and SetCompleteHandler queues handlers. Complete clears the
 * flag and then runs the queue.
 */
package com.example.administrator.yutuapp;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs in at start with the account that the last successful login saved. A handler set while
 * that runs is called once when it ends; one set when nothing runs is called at once.
 */
public class AutoLoginHelper {
    private static final String PREFS_NAME = "account";
    private static AutoLoginHelper mInstance = null;
    /**
     * True from Start's login post until its answer arrives; it decides whether a handler waits or
     * runs at once.
     */
    private boolean mWaitting = false;
    private List<CompleteHandler> mHandlerLST = new ArrayList<>();

    public static synchronized AutoLoginHelper getInstance(){
        if(mInstance == null){
            mInstance = new AutoLoginHelper();
        }
        return mInstance;
    }

    public abstract class CompleteHandler {
        public abstract void onComplete();
    }

    public boolean IsWaitting(){
        return mWaitting;
    }

    public void SetCompleteHandler(CompleteHandler Handler){
        if(mWaitting){
            mHandlerLST.add(Handler);
        }
        else {
            Handler.onComplete();
        }
    }

    public void SaveAccount(Context context, String UserName, String Password){
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uname", UserName).putString("password", Password).apply();
    }

    /**
     * With no saved account nothing runs.
     */
    public void Start(Context context){
        SharedPreferences tmpSP = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String tmpUName = tmpSP.getString("uname", null);
        // A call while a run is pending returns here, so the queued handlers are not run twice.
        if(tmpUName == null || mWaitting){
            return;
        }
        mWaitting = true;
        HttpHelper tmpHH = HttpHelper.getInstance();
        tmpHH.Login(tmpUName, tmpSP.getString("password", ""), tmpHH.new DataObjCallBackHandler() {
            @Override
            public void onSuccess(JSONObject Obj) {
                // Success sets the session the same way LoginActivity does. Failure leaves the
                // session as it was, and both outcomes release the waiting handlers.
                MyGlobal.getInstance().SetSSID(Obj.optString("ssid"));
                MyGlobal.getInstance().SetMemberID(Obj.optInt("member_id"));
                Complete();
            }

            @Override
            public void OnFailure(int Code, String ErrMSG) {
                Complete();
            }
        });
    }

    private void Complete(){
        mWaitting = false;
        // The fresh list is swapped in before the loop. A handler that calls Start and queues
        // again therefore adds to the new list, not the one being iterated.
        List<CompleteHandler> tmpLST = mHandlerLST;
        mHandlerLST = new ArrayList<>();
        for(CompleteHandler tmpHandler : tmpLST){
            tmpHandler.onComplete();
        }
    }
}
