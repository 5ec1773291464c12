/*
 * Sends form-encoded POSTs to MyGlobal.BASEURL plus a path, using a new thread per request, and
 * posts the outcome back through mHandler. The public request methods only build the path and
 * body; Post does the network work. Its main-thread runnable parses the answer and then either
 * calls OnFailure or passes the whole answer to OnData, where each handler subclass takes "data"
 * out as an array or object. ListCallBackHandler adds toasts on top of this.
 */
package com.example.administrator.yutuapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the shop's server at MyGlobal.BASEURL. Each request runs on its own thread; the answer
 * {"code":0,"msg":"","data":...} reaches the handler on the main thread. A code other than 0 gives
 * OnFailure(code, msg); a network or JSON error gives OnFailure(-1, message).
 */
public class HttpHelper {
    private static HttpHelper mInstance = null;
    /**
     * Bound to the main looper, so every callback runs on the UI thread, whichever worker thread
     * finished.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpHelper getInstance(){
        if(mInstance == null){
            mInstance = new HttpHelper();
        }
        return mInstance;
    }

    /**
     * OnData gets the whole answer only when code is 0. It may throw JSONException, which Post
     * turns into OnFailure(-1, message).
     */
    abstract class CallBackHandler {
        public abstract void OnFailure(int Code, String ErrMSG);

        abstract void OnData(JSONObject Answer) throws JSONException;
    }

    public abstract class DataArrCallBackHandler extends CallBackHandler {
        public abstract void onSuccess(JSONArray Arr);

        void OnData(JSONObject Answer) throws JSONException {
            // getJSONArray throws when data is missing or is not an array, so such an answer
            // becomes a failure instead of a null list.
            onSuccess(Answer.getJSONArray("data"));
        }
    }

    public abstract class DataObjCallBackHandler extends CallBackHandler {
        public abstract void onSuccess(JSONObject Obj);

        void OnData(JSONObject Answer) throws JSONException {
            onSuccess(Answer.getJSONObject("data"));
        }
    }

    /**
     * A list for a screen: an empty list or a failure is a toast there; otherwise BuildView gets
     * the list, and a JSONException from it is a failure too.
     */
    public abstract class ListCallBackHandler extends DataArrCallBackHandler {
        private Context mContext;
        private String mEmptyMSG;

        public ListCallBackHandler(Context context, String EmptyMSG){
            mContext = context;
            mEmptyMSG = EmptyMSG;
        }

        public abstract void BuildView(JSONArray Arr) throws JSONException;

        @Override
        public void onSuccess(JSONArray Arr){
            // An empty array stops here with the EmptyMSG toast, so BuildView never sees zero
            // rows.
            if(Arr.length() == 0){
                Toast.makeText(mContext, mEmptyMSG, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                BuildView(Arr);
            } catch (JSONException e){
                // The shown BuildView methods add rows one by one, so a parse error partway
                // through leaves the rows added so far on screen next to the error toast.
                OnFailure(-1, e.getMessage());
            }
        }

        @Override
        public void OnFailure(int Code, String ErrMSG){
            Toast.makeText(mContext, ErrMSG, Toast.LENGTH_LONG).show();
        }
    }

    public void Login(String UserName, String Password, DataObjCallBackHandler CallBack){
        // Both values are URL-encoded, so a password such as "a&b=c" is sent as a%26b%3Dc and
        // cannot split into extra form fields.
        Post("/api/login", "uname=" + Encode(UserName) + "&password=" + Encode(Password), CallBack);
    }

    public void GetOrderList(int MemberID, DataArrCallBackHandler CallBack){
        // The member id goes in unencoded; MyGlobal's value before any login is 0, which is sent
        // as member_id=0.
        Post("/api/orders", "member_id=" + MemberID, CallBack);
    }

    public void GetFavoriteList(int MemberID, DataArrCallBackHandler CallBack){
        Post("/api/favorites", "member_id=" + MemberID, CallBack);
    }

    public void SearchProduct(String Keyword, DataArrCallBackHandler CallBack){
        Post("/api/search", "keyword=" + Encode(Keyword), CallBack);
    }

    private static String Encode(String Value){
        try {
            // Java guarantees UTF-8 support, so the IllegalStateException path is not expected to
            // run.
            return URLEncoder.encode(Value, "UTF-8");
        } catch (IOException e){
            throw new IllegalStateException(e);
        }
    }

    private void Post(final String Path, final String Params, final CallBackHandler CallBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // tmpBody stays null after any IOException, and that null is what marks a failure
                // on the main thread.
                String tmpBody = null;
                String tmpErr = null;
                try {
                    HttpURLConnection tmpConn = (HttpURLConnection) new URL(MyGlobal.BASEURL + Path).openConnection();
                    tmpConn.setConnectTimeout(10000);
                    tmpConn.setReadTimeout(10000);
                    // setDoOutput makes the request a POST; the body is written before the
                    // response is read.
                    tmpConn.setDoOutput(true);
                    tmpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream tmpOS = tmpConn.getOutputStream()){
                        tmpOS.write(Params.getBytes("UTF-8"));
                    }
                    // getInputStream throws for HTTP error statuses, so a 4xx or 5xx answer also
                    // ends as OnFailure(-1, message).
                    try (InputStream tmpIS = tmpConn.getInputStream()){
                        tmpBody = MyGlobal.ReadText(tmpIS);
                    } finally {
                        tmpConn.disconnect();
                    }
                } catch (IOException e){
                    // String.valueOf turns a null message into the text "null".
                    tmpErr = String.valueOf(e.getMessage());
                }
                final String tmpFBody = tmpBody;
                final String tmpFErr = tmpErr;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(tmpFBody == null){
                            CallBack.OnFailure(-1, tmpFErr);
                            return;
                        }
                        try {
                            JSONObject tmpAnswer = new JSONObject(tmpFBody);
                            // getInt throws when code is missing or not numeric, and the catch
                            // reports that as OnFailure(-1, message).
                            int tmpCode = tmpAnswer.getInt("code");
                            if(tmpCode != 0){
                                CallBack.OnFailure(tmpCode, tmpAnswer.optString("msg"));
                            }
                            else {
                                CallBack.OnData(tmpAnswer);
                            }
                        } catch (JSONException e){
                            CallBack.OnFailure(-1, e.getMessage());
                        }
                    }
                });
            }
        }).start();
    }
}
