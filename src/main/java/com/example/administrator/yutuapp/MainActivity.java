/*
 * Creates the three page fragments once and swaps the chosen one into Main_Content_FL whenever the
 * checked tab changes. The final check on the home button fires the listener, so the home page is
 * in place when onCreate returns.
 */
package com.example.administrator.yutuapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

/**
 * The start: the home, cart and my pages under the tab bar tab_menu.
 */
public class MainActivity extends FragmentActivity {
    private FragmentShouYe mShouYe = new FragmentShouYe();
    private FragmentGouWuChe mGouWuChe = new FragmentGouWuChe();
    private FragmentWoDe mWoDe = new FragmentWoDe();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RadioGroup tmpTabMenu = (RadioGroup) findViewById(R.id.tab_menu);
        tmpTabMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the cart or my button falls back to the home page. replace
                // drops the previous fragment's views.
                Fragment tmpFragment = checkedId == R.id.Tab_GouWuChe_RB ? mGouWuChe : checkedId == R.id.Tab_WoDe_RB ? mWoDe : mShouYe;
                getSupportFragmentManager().beginTransaction().replace(R.id.Main_Content_FL, tmpFragment).commit();
            }
        });
        tmpTabMenu.check(R.id.Tab_ShouYe_RB);
    }
}
