/*
 * Reads the two fields, refuses empty input with a short toast, and posts the login through
 * HttpHelper. On success the answer's ssid and member_id go into MyGlobal,
 * AutoLoginHelper.SaveAccount stores the typed values, and the activity closes. On failure the
 * server's or network's message is shown as a toast and the screen stays open.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Checks the user name and password with the shop's server. A successful login keeps the session
 * in MyGlobal and saves the account for the next start's auto-login.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        MyGlobal.BindBackBtn(this);

        final EditText tmpUNameET = (EditText) findViewById(R.id.Login_UserName_ET);
        final EditText tmpPwdET = (EditText) findViewById(R.id.Login_Password_ET);
        findViewById(R.id.Login_Login_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; the password is sent exactly as typed, spaces
                // included.
                final String tmpUName = tmpUNameET.getText().toString().trim();
                final String tmpPwd = tmpPwdET.getText().toString();
                if(tmpUName.isEmpty() || tmpPwd.isEmpty()){
                    Toast.makeText(LoginActivity.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpHelper tmpHH = HttpHelper.getInstance();
                tmpHH.Login(tmpUName, tmpPwd, tmpHH.new DataObjCallBackHandler() {
                    @Override
                    public void onSuccess(JSONObject Obj) {
                        // When a field is missing, optString gives "" and optInt gives 0. Such an
                        // answer still closes the screen, but HasLogined then reports false.
                        MyGlobal.getInstance().SetSSID(Obj.optString("ssid"));
                        MyGlobal.getInstance().SetMemberID(Obj.optInt("member_id"));
                        AutoLoginHelper.getInstance().SaveAccount(LoginActivity.this, tmpUName, tmpPwd);
                        finish();
                    }

                    @Override
                    public void OnFailure(int Code, String ErrMSG) {
                        Toast.makeText(LoginActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
