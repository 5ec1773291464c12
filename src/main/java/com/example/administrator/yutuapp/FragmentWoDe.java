/*
 * Builds the my page from fragment_wode and ties its three buttons to their activities; each
 * button opens its activity with a plain intent.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The my page: my orders, my favourites and my messages. The login overlay from
 * HasLoginDlgFragment covers it while logged out.
 */
public class FragmentWoDe extends HasLoginDlgFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View    tmpView = inflater.inflate(R.layout.fragment_wode, null);
        StartOnClick(tmpView, R.id.WD_MyOrder_Btn, MyOrderActivity.class);
        StartOnClick(tmpView, R.id.WD_MyFavorite_Btn, MyFavoriteActivity.class);
        StartOnClick(tmpView, R.id.WD_MyMessage_Btn, MyMessageActivity.class);
        return  tmpView;
    }

    /**
     * Looks the button up inside ParView, so it must run on the inflated view before it is
     * returned. If the id is missing, findViewById returns null and setting the listener throws.
     */
    private void StartOnClick(View ParView, int BtnID, final Class<?> ActivityClass){
        ParView.findViewById(BtnID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ActivityClass));
            }
        });
    }
}
