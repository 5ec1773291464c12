/*
 * Base fragment that lays a login panel over the rest of its layout and offers a modal loading
 * dialog. onViewCreated wires the exit, login and register buttons and finds the panel Login_Part,
 * along with its parent's first child as the content it swaps with. Every subclass layout must
 * therefore contain these ids. onResume shows the panel when the user is not logged in and
 * alwayShow is false, and AutoLoginHelper's completion handler switches the view according to the
 * login result. ShowLoading and CloseLoading keep at most one progress dialog open.
 */
package com.example.administrator.yutuapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

public class HasLoginDlgFragment extends Fragment {
    /**
     * When true, onResume always hides the login panel, regardless of login state.
     */
    public  boolean alwayShow = false;
    private boolean mShowLoadingTag = false;
    private ProgressDialog progressDialog = null;
    private View mLoginView = null;
    private View    mOtherView  =   null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ImageButton tmpIB = (ImageButton)view.findViewById(R.id.Global_Exit_Btn);
        tmpIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.str_ensureclose);
                // The positive button carries str_cancel and only dismisses; the neutral str_ok
                // button ends the process.
                builder.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(R.string.str_ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                        // System.exit(0) terminates the whole process, not just this activity.
                        System.exit(0);
                    }
                });
                builder.show();
            }
        });

        Button  tmpBtn = (Button)view.findViewById(R.id.WD_Login_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  tmpInt = new Intent(getContext(),LoginActivity.class);
                startActivity(tmpInt);
            }
        });

        Button  tmpBtn1 = (Button)view.findViewById(R.id.WD_Regist_Btn);
        tmpBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  tmpInt = new Intent(getContext(),RegisterActivity.class);
                startActivity(tmpInt);
            }
        });


        mLoginView =   view.findViewById(R.id.Login_Part);
        // Child 0 of Login_Part's parent is taken as the content to swap, so Login_Part itself
        // must not be the first child.
        mOtherView = ((ViewGroup)mLoginView.getParent()).getChildAt(0);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Auto-login may finish later; its handler then shows the panel or the content depending
        // on the result.
        if((!alwayShow) && (!MyGlobal.getInstance().HasLogined())){
            ShowLogin();
            AutoLoginHelper tmpALH = AutoLoginHelper.getInstance();
            tmpALH.SetCompleteHandler(tmpALH.new CompleteHandler() {
                @Override
                public void onComplete() {
                    HasLoginDlgFragment.this.CloseLoading();
                    if(MyGlobal.getInstance().HasLogined()){
                        HasLoginDlgFragment.this.HideLogin();
                    }
                    else {
                        HasLoginDlgFragment.this.ShowLogin();
                    }
                }
            });
            if(tmpALH.IsWaitting()){
                ShowLoading();
            }
        }
        else{
            HideLogin();
        }

    }

    public void ShowLogin(){
        mLoginView.setVisibility(View.VISIBLE);
        mOtherView.setVisibility(View.INVISIBLE);
    }

    public void HideLogin(){
        mLoginView.setVisibility(View.INVISIBLE);
        mOtherView.setVisibility(View.VISIBLE);

    }

    public void ShowLoading(){
        // mShowLoadingTag stops repeated calls from stacking dialogs, and it makes CloseLoading do
        // nothing when no dialog is shown.
        if(!mShowLoadingTag){
            progressDialog = ProgressDialog.show(getContext(), null, "加载中…");
            mShowLoadingTag = true;
        }
    }

    public void CloseLoading(){
        if(mShowLoadingTag){
            progressDialog.dismiss();
            mShowLoadingTag = false;
        }
    }
}
