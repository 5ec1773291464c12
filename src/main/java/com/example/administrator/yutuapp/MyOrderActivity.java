/*
 * Shows the signed-in member's orders in a four-tab TabHost. Each tab change maps the tab id to a
 * status number and a content container, then fetches the member's full order list through
 * HttpHelper. The JSON is parsed into Base_Order objects in reverse order, and BuildMyOrderView
 * filters them by that status and builds each order card in code. The m_tv field holds the
 * highlighted tab title so that the next change can restore its colour. Tapping a card opens
 * ContinuePayH5Activity for that order, and resume and pause are reported to Umeng's
 * MobclickAgent.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The showLoaddingFL, hideSpecialFL, showEmptyFL and showErrorFL states used around each fetch
 * come from HasLoadingTabActivity, along with initTagHost.
 */
public class MyOrderActivity extends HasLoadingTabActivity {
    /**
     * DETAIL_REQUESTCODE and EVALUATE_REQUESTCODE share the value 1, so a code alone cannot tell
     * them apart; within this class only PAY_REQUESTCODE leaves the activity, as the "Type" extra.
     */
    public static int DETAIL_REQUESTCODE = 1;
    public static int EVALUATE_REQUESTCODE = 1;
    public static int PAY_REQUESTCODE = 2;

    private HttpHelper mHH = HttpHelper.getInstance();
    private TabHost mTabHost = null;
    private TextView m_tv = null;

    /**
     * Every order card shares this listener. The cast and the getTag read rely on the clicked view
     * being the card LinearLayout whose tag was set to its Base_Order. Whatever the order's status
     * or tab, it sends the order under "VM" and PAY_REQUESTCODE (2) under "Type".
     */
    private View.OnClickListener mClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            LinearLayout tmpLL = (LinearLayout)view;
            Base_Order vm = (Base_Order)tmpLL.getTag();
            Intent intent = new Intent(MyOrderActivity.this, ContinuePayH5Activity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("VM",vm);
            //把bundle对象assign给Intent
            mBundle.putInt("Type",PAY_REQUESTCODE);
            intent.putExtras(mBundle);
            // This uses startActivity, so no result comes back here; the list is refetched only by
            // a later tab change, not by onResume.
            MyOrderActivity.this.startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);

        // 标题栏初始化
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                MyOrderActivity.this.finish();
            }
        });

        // setup() has to run before any addTab when the TabHost comes from findViewById rather
        // than from a TabActivity.
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();

        initTagHost(mTabHost);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // An unknown tab id leaves status 0 and tmpPar null, and both are passed on to
                // GetMyOrder unchanged.
                int tmpStatus = 0;
                LinearLayout tmpPar = null;
                // The mapping is tab1 → 0, tab2 → 1, tab3 → 2 and tab4 → 3, each with its own
                // content LinearLayout; BuildMyOrderView filters on these same numbers.
                switch(tabId){
                    case "tab1":   // 已支付
                        tmpStatus = 0;
                        tmpPar = findViewById(R.id.WD_HasPayed_Content);
                        break;
                    case "tab2":   // 待支付
                        tmpStatus = 1;
                        tmpPar = findViewById(R.id.WD_Waiting_Content);
                        break;
                    case "tab3":  // 已评价
                        tmpStatus = 2;
                        tmpPar = findViewById(R.id.WD_HasEvaluated_Content);
                        break;
                    case "tab4":   // 全部
                        tmpStatus = 3;
                        tmpPar = findViewById(R.id.WD_Closed_Content);
                        break;
                    default:
                        break;
                }
                GetMyOrder(tmpStatus, tmpPar);
                // m_tv is null only before the first tab change; after that it is the previous
                // tab's title, reset to the normal colour before the new title is highlighted.
                if(m_tv != null){
                    m_tv.setTextColor(ContextCompat.getColor(MyOrderActivity.this, R.color.colorFooterText));
                }
                m_tv = (TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
                m_tv.setTextColor(ContextCompat.getColor(MyOrderActivity.this, R.color.colorFooterTextSel));
            }
        });
        // Insertion order sets the tab indices: tab4 (全部) is index 0, then tab1, tab2 and tab3.
        // Index order therefore differs from the status numbers, and index 0 means the 全部 tab.
        mTabHost.addTab(mTabHost.newTabSpec("tab4").setContent(R.id.WD_Closed_SV).setIndicator("全部"));
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setContent(R.id.WD_HasPayed_SV).setIndicator("已支付"));
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setContent(R.id.WD_Waiting_SV).setIndicator("待支付"));
        mTabHost.addTab(mTabHost.newTabSpec("tab3").setContent(R.id.WD_HasEvaluated_SV).setIndicator("已评价"));

        // Styling runs only after all four tabs are added, because getTabCount and getChildAt only
        // see tabs that exist.
        TabWidget tmpTW = mTabHost.getTabWidget();
        tmpTW.setDividerDrawable(null);
        for (int i = 0; i < tmpTW.getTabCount(); i++){

            tmpTW.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_style);

            View tmpV = tmpTW.getChildTabViewAt(i);
            // Sizes are pixel offsets from dimension resources, which is why text sizes are set
            // with COMPLEX_UNIT_PX rather than scaled again as sp.
            tmpV.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.px40);
            TextView tv = (TextView) tmpTW.getChildAt(i).findViewById(android.R.id.title);
            int tmpTS = getResources().getDimensionPixelOffset(R.dimen.px12);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTS);
            int tmpColor = ContextCompat.getColor(this, R.color.colorFooterText);
            // Index 0 gets the selected colour to match the tab shown at start; later highlights
            // are done through m_tv in the tab change listener.
            if(i == 0){
                tmpColor = ContextCompat.getColor(this, R.color.colorFooterTextSel);
            }
            tv.setTextColor(tmpColor);
        }
        tmpTW.setStripEnabled(false);
        // Index 0 is tab4, so the screen opens on 全部, which is status 3.
        mTabHost.setCurrentTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng session is paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Status and ParView are never sent to the server. The member's whole list is fetched on each
     * call and handed with them to BuildMyOrderView, which does all the filtering.
     */
    private void GetMyOrder(int Status, ViewGroup ParView){
        showLoaddingFL();
        int MemberID = MyGlobal.getInstance().GetMemberID();
        mHH.GetOrderList(MemberID, mHH.new DataArrCallBackHandler(){

            @Override
            public void onSuccess(JSONArray Arr) {
                hideSpecialFL();
                Base_Order[] result = null;
                // A null or zero-length array leaves result null, which leads to showEmptyFL
                // instead of building any views.
                if(Arr != null){
                    int tmpArrLen = Arr.length();
                    if(tmpArrLen != 0){
                        result = new Base_Order[tmpArrLen];

                        for(int i = 0; i < tmpArrLen; i++){
                            Base_Order item = new Base_Order();
                            // A missing or mistyped field throws at that getter, so later fields
                            // keep Base_Order's defaults. The item is still stored, so one bad
                            // entry gives a partly filled card and the rest of the list is kept.
                            try{
                                JSONObject tmpObj = Arr.getJSONObject(i);
                                item.Title = tmpObj.getString("name");
                                item.OrderID = tmpObj.getString("order_id");
                                // createtime is read as seconds and multiplied by 1000 to get
                                // milliseconds; for example 1000 becomes 1000000 before it is
                                // formatted as "yyyy-MM-dd HH:mm".
                                item.OrderDT = MyGlobal.TimeStampToDTStr(tmpObj.getLong("createtime") * 1000, "yyyy-MM-dd HH:mm");
                                item.Payment = (float)tmpObj.getDouble("final_amount");
                                // pay_status is stored unchanged; BuildMyOrderView counts 1, 2 and
                                // 4 as 已支付 and 0 and 3 as 待支付.
                                item.Status = tmpObj.getInt("pay_status");
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                            // The array is filled back to front: with 3 entries, i=0 goes to index
                            // 2, i=1 to index 1 and i=2 to index 0, so the last JSON entry is
                            // shown first.
                            result[tmpArrLen - i -1] = item;
                        }
                    }
                }
                if(result == null){
                    showEmptyFL();
                }else {
                    BuildMyOrderView(Status, result, ParView);
                }
            }

            @Override
            public void OnFailure(int Code, String ErrMSG) {
                // On failure only the error state and a toast appear; cards already in the tab's
                // container are not removed here.
                showErrorFL();
                Toast.makeText(MyOrderActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Builds one fixed-height card per matching order: a vertical LinearLayout holding a title
     * line and a RelativeLayout footer. The footer places the order number and date at the top,
     * and the fee label and amount aligned to the action button's baseline.
     */
    private void BuildMyOrderView(int Status, Base_Order[] data, ViewGroup ParViewGroup){
        int ItemHeight = getResources().getDimensionPixelOffset(R.dimen.px135);
        int ItemTitleFS = getResources().getDimensionPixelOffset(R.dimen.px12);
        int ItemSubFS = getResources().getDimensionPixelOffset(R.dimen.px10);
        int PriceFS = getResources().getDimensionPixelOffset(R.dimen.px14);
        int BtnWidth = getResources().getDimensionPixelOffset(R.dimen.px75);
        int BtnHeight = getResources().getDimensionPixelOffset(R.dimen.px30);
        int MarginTop = getResources().getDimensionPixelOffset(R.dimen.px8);
        int Padding = getResources().getDimensionPixelOffset(R.dimen.px10);
        int TextPadding = getResources().getDimensionPixelOffset(R.dimen.px5);
        int tmpCount = 0;
        // Clearing first makes a repeat visit to a tab rebuild its cards rather than append
        // duplicates.
        ParViewGroup.removeAllViews();
        for(int i = 0; i < data.length; i++){
            // item is the index into data, not the number of cards shown. View ids are item*10+k,
            // where k is 1 for order number, 2 for date, 3 for fee label, 4 for button, 5 for
            // amount and 6 for footer; for example item 2 gets ids 21 to 26.
            final int item = i;
            Base_Order tmpVM = data[i];
            // Status 3 accepts every order, Status 0 accepts pay_status 1, 2 or 4, and Status 1
            // accepts pay_status 0 or 3. With Status 2 no clause is true, so the 已评价 tab gets no
            // cards and ends in showEmptyFL.
            if( // 全部
                Status == 3 ||
                // 已支付
                    (Status == 0 && (tmpVM.Status == 1 || tmpVM.Status == 2 || tmpVM.Status == 4)) ||
                // 待支付
                    (Status == 1 && (tmpVM.Status == 0 || tmpVM.Status == 3) && Status != 2)
            ){
                tmpCount++;
                //Item Layout Parms
                LinearLayout.LayoutParams tmpPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ItemHeight);
                tmpPar.setMargins(0, MarginTop, 0, 0);
                LinearLayout parView = new LinearLayout(this);
                parView.setPadding(Padding, Padding, Padding, Padding);
                parView.setLayoutParams(tmpPar);
                parView.setOrientation(LinearLayout.VERTICAL);
                parView.setBackgroundResource(R.color.colorActivityBG);
                parView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                parView.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_space));
                // mClickListener reads this tag to find the order for the tapped card.
                parView.setTag(tmpVM);
                parView.setOnClickListener(mClickListener);

                //Item Title is 标题信息
                ViewGroup.LayoutParams  vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tmpTV = new TextView(this);
                tmpTV.setLayoutParams(vlp);
                tmpTV.setSingleLine(true);
                tmpTV.setEllipsize(TextUtils.TruncateAt.END);
                tmpTV.setText(tmpVM.Title);
                tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemTitleFS);
                tmpTV.setPadding(0,TextPadding,0,TextPadding + Padding);
                parView.addView(tmpTV);

                //Item Footer is 金额和操作区
                RelativeLayout.LayoutParams tmpRLPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout tmpRL = new RelativeLayout(this);
                tmpRL.setLayoutParams(tmpRLPar);
                tmpRL.setId((item * 10) + 6);

                    // 左上角的数据
                    RelativeLayout.LayoutParams tmpVRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    TextView tmpTV1 = new TextView(this);
                    tmpTV1.setLayoutParams(tmpVRLP);
                    tmpTV1.setText("订单号：" + tmpVM.OrderID);
                    tmpTV1.setId((item * 10) + 1);
                    tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemSubFS);
                    // The setPadding on the footer below replaces this one, so the footer ends
                    // with top TextPadding + Padding and bottom TextPadding.
                    tmpRL.setPadding(0,TextPadding + Padding, 0, TextPadding + Padding);
                    tmpTV1.setTextColor(ContextCompat.getColor(this, R.color.colorSubText));
                    tmpRL.addView(tmpTV1);

                    //右上角
                    RelativeLayout.LayoutParams tmpVRLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tmpVRLP1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tmpVRLP1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    TextView tmpTV2 = new TextView(this);
                    tmpTV2.setLayoutParams(tmpVRLP1);
                    tmpTV2.setText("下单日期：" + tmpVM.OrderDT);
                    tmpTV2.setId((item * 10) + 2);
                    tmpTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemSubFS);
                    tmpRL.setPadding(0,TextPadding + Padding, 0, TextPadding);
                    tmpTV2.setTextColor(ContextCompat.getColor(this, R.color.colorSubText));
                    tmpRL.addView(tmpTV2);

                    // 右下角
                    RelativeLayout.LayoutParams tmpVRLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tmpVRLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tmpVRLP2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    String tmpBtnStr = "详情";
                    int btnCode = DETAIL_REQUESTCODE;
                    // The switch is on the tab's status, not the order's; only case 3 also checks
                    // pay_status. Case 3 with a pay_status outside 0–4, and Status 2, add no
                    // button at all.
                    switch(Status){
                        case 0: { // 已支付
                                tmpBtnStr = "评价";
                                btnCode = EVALUATE_REQUESTCODE;

                                Button tmpBtn = new Button(this);
                                tmpBtn.setBackgroundResource(R.drawable.shape_graybtn);
                                tmpVRLP2.height = BtnHeight;
                                tmpVRLP2.width = BtnWidth;
                                tmpBtn.setPadding(0,0,0,0);
                                tmpBtn.setLayoutParams(tmpVRLP2);
                                tmpBtn.setText(tmpBtnStr);
                                tmpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemTitleFS);
                                tmpBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
                                tmpBtn.setId((item * 10) + 4);
                                // An INVISIBLE button still takes its laid-out space, so the fee
                                // and amount can align to its baseline, but it is not drawn and
                                // receives no taps.
                                tmpBtn.setVisibility(View.INVISIBLE);
                                tmpBtn.setTag(tmpVM);
                                tmpRL.addView(tmpBtn);
                            break;
                        }
                        case 1: // 待支付
                            tmpBtnStr = "继续支付";
                            btnCode = PAY_REQUESTCODE;

                            Button tmpBtn = new Button(this);
                            tmpBtn.setBackgroundResource(R.drawable.shape_roundbtn3);
                            tmpVRLP2.height = BtnHeight;
                            tmpVRLP2.width = BtnWidth;
                            tmpBtn.setPadding(0,0,0,0);
                            tmpBtn.setLayoutParams(tmpVRLP2);
                            tmpBtn.setText(tmpBtnStr);
                            tmpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemTitleFS);
                            tmpBtn.setTextColor(ContextCompat.getColor(this, R.color.colorBtnText));
                            tmpBtn.setId((item * 10) + 4);
                            tmpBtn.setTag(tmpVM);
                            tmpBtn.setVisibility(View.INVISIBLE);
                            tmpBtn.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View view) {
                                }
                            });
                            tmpRL.addView(tmpBtn);
                            break;
                        case 3: // 全部
                            if(tmpVM.Status == 1 || tmpVM.Status == 2 || tmpVM.Status == 4){
                                tmpBtnStr = "评价";
                                btnCode = EVALUATE_REQUESTCODE;

                                Button tmpBtn2 = new Button(this);
                                tmpBtn2.setBackgroundResource(R.drawable.shape_graybtn);
                                tmpVRLP2.height = BtnHeight;
                                tmpVRLP2.width = BtnWidth;
                                tmpBtn2.setPadding(0,0,0,0);
                                tmpBtn2.setLayoutParams(tmpVRLP2);
                                tmpBtn2.setText(tmpBtnStr);
                                tmpBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemTitleFS);
                                tmpBtn2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
                                tmpBtn2.setId((item * 10) + 4);
                                tmpBtn2.setTag(tmpVM);
                                tmpBtn2.setVisibility(View.INVISIBLE);
                                tmpRL.addView(tmpBtn2);
                            }else if(tmpVM.Status == 0 || tmpVM.Status == 3) {
                                tmpBtnStr = "继续支付";
                                btnCode = PAY_REQUESTCODE;

                                Button tmpBtn3 = new Button(this);
                                tmpBtn3.setBackgroundResource(R.drawable.shape_roundbtn3);
                                tmpVRLP2.height = BtnHeight;
                                tmpVRLP2.width = BtnWidth;
                                tmpBtn3.setPadding(0,0,0,0);
                                tmpBtn3.setLayoutParams(tmpVRLP2);
                                tmpBtn3.setText(tmpBtnStr);
                                tmpBtn3.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemTitleFS);
                                tmpBtn3.setTextColor(ContextCompat.getColor(this, R.color.colorBtnText));
                                tmpBtn3.setId((item * 10) + 4);
                                tmpBtn3.setTag(tmpVM);
                                tmpBtn3.setVisibility(View.INVISIBLE);
                                tmpBtn3.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                                tmpRL.addView(tmpBtn3);
                            }
                            break;
                        default:
                            break;
                    }

                    // 费用
                    RelativeLayout.LayoutParams tmpVRLP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tmpVRLP3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // ALIGN_BASELINE points at id item*10+4, the action button in this same footer
                    // when one was added. RelativeLayout resolves that id among this footer's
                    // children only.
                    tmpVRLP3.addRule(RelativeLayout.ALIGN_BASELINE, (item * 10) + 4);
                    TextView tmpTV3 = new TextView(this);
                    tmpTV3.setLayoutParams(tmpVRLP3);
                    tmpTV3.setText("费用：");
                    tmpTV3.setId((item * 10) + 3);
                    tmpTV3.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemSubFS);
                    tmpTV3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
                    tmpTV3.setPadding(0,Padding,0,Padding);
                    tmpRL.addView(tmpTV3);

                    // 金额
                    tmpVRLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // RIGHT_OF uses id item*10+3, so the amount follows straight after the "费用："
                    // label.
                    tmpVRLP2.addRule(RelativeLayout.RIGHT_OF, (item * 10) + 3);
                    tmpVRLP2.addRule(RelativeLayout.ALIGN_BASELINE, (item * 10) + 4);
                    TextView tmpTV4 = new TextView(this);
                    tmpTV4.setLayoutParams(tmpVRLP2);
                    tmpTV4.setText(MyGlobal.PriceFormater(tmpVM.Payment));
                    tmpTV4.setId((item * 10) + 5);
                    tmpTV4.setTextSize(TypedValue.COMPLEX_UNIT_PX, PriceFS);
                    tmpTV4.setTextColor(ContextCompat.getColor(this, R.color.colorBtnText));
                    tmpTV4.setPadding(0,Padding,0,Padding);
                    tmpRL.addView(tmpTV4);
                // This sets the same tag as before, so the card still resolves to this order when
                // clicked.
                parView.setTag(tmpVM);
                parView.addView(tmpRL);

                // Cards are added in data order, so the reversed array from GetMyOrder decides
                // their order on screen.
                ParViewGroup.addView(parView);
            }
        }
        // tmpCount counts only cards that passed the filter, so a non-empty list with no matches
        // still shows the empty state over the container cleared above.
        if(tmpCount == 0){
            showEmptyFL();
        }
    }
}
