/*
 * Lists the user's messages under two tabs, system and recommended, and rebuilds each list in code
 * whenever its tab is selected. The tab change listener picks a status and a container.
 * GetMyMessage fetches the records for that status, and BuildMyMessage turns them into a scrolling
 * column of tappable rows that replaces the container's children. The listener also moves the
 * highlight colour from the previous tab title, held in m_tv, to the new one. Tapping a row opens
 * MyMessageDetailActivity with that row's WD_MyMessage_VM in the "VM" extra.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.WD_MyMessage_VM;

public class MyMessageActivity extends HasLoadingTabActivity {
    private TabHost mTabHost=null;
    /**
     * Title view of the tab highlighted last; null until the first tab change, so that change has
     * no old title to reset.
     */
    private TextView m_tv=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mymessage);

        //返回按钮事件绑定
        ImageButton backBtn=(ImageButton) findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //顶部标签标题
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        initTagHost(mTabHost);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                LinearLayout tmpPar=null;
                int tmpStatus=0;
                // tab1 maps to status 0 and tab2 to status 1; these ids must match the newTabSpec
                // tags added below.
                switch (tabId){
                    case "tab1":    //系统信息
                        tmpStatus=0;
                        tmpPar=(LinearLayout) findViewById(R.id.MM_System_THC);
                        break;
                    case "tab2":    //系统推荐
                        tmpStatus=1;
                        tmpPar=(LinearLayout) findViewById(R.id.MM_Recommend_THC1);
                        break;
                }
                WD_MyMessage_VM[] tmpData=GetMyMessage(tmpStatus);
                View tmpView=BuildMyMessage(tmpStatus,tmpData);
                // The old rows are removed first, so selecting a tab again rebuilds its list
                // instead of stacking a second copy under the first.
                tmpPar.removeAllViews();
                tmpPar.addView(tmpView);

                if (m_tv!=null){
                    m_tv.setTextColor( ContextCompat.getColor( MyMessageActivity.this,R.color.colorFooterText ) );
                }

                // Read after the change has happened, so getCurrentTabView returns the newly
                // selected tab, which keeps its highlight until the next change.
                m_tv=(TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
                m_tv.setTextColor( ContextCompat.getColor( MyMessageActivity.this,R.color.colorFooterTextSel ) );
            }
        });
        //----Start 配置标题选项卡
        String tmpTabTitle=getString(R.string.str_mymessage_systab);
        // The listener is already registered when this first tab is added, and TabHost makes the
        // first added tab current, so the listener runs for tab1 here.
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setContent(R.id.MM_System_THC).setIndicator(tmpTabTitle));
        tmpTabTitle=getString(R.string.str_mymessage_rectab);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setContent(R.id.MM_Recommend_THC).setIndicator(tmpTabTitle));

        TabWidget tmpTW=mTabHost.getTabWidget();
        tmpTW.setDividerDrawable(null);
        // Styles every tab indicator. Only the first gets the selected colour because it is the
        // current tab after the addTab calls, which matches what the listener set.
        for( int i=0; i < tmpTW.getTabCount(); i++)
        {
            //背景
            View vTabItem = tmpTW.getChildAt(i);
            vTabItem.setBackgroundResource(R.drawable.tab_indicator_style);
            //高度
            View v = tmpTW.getChildTabViewAt(i);
            final ViewGroup.LayoutParams p = v.getLayoutParams();
            // The existing params object is changed in place before the first layout, so no
            // setLayoutParams call is needed.
            p.height = getResources().getDimensionPixelOffset(R.dimen.px40);

            //文本颜色和大小
            TextView tv = (TextView)tmpTW.getChildAt(i).findViewById(android.R.id.title);
            int tmpTS=getResources().getDimensionPixelOffset( R.dimen.px12 );
            // The dimension's pixel offset is used unchanged instead of being scaled again as sp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTS);
            int tmpColor=ContextCompat.getColor(this,R.color.colorFooterText);
            if (i==0){
                tmpColor=ContextCompat.getColor(this,R.color.colorFooterTextSel);
            }
            tv.setTextColor( tmpColor );
        }
        tmpTW.setStripEnabled(false);       //取消下方的指示条
        //----End 配置标题选项卡
        mTabHost.setCurrentTab( 1 );
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Status 0 always yields an empty array; any other status parses the saved recommendations
     * file. Fields are taken three at a time as Title, Content and BuildD, and a trailing group
     * with fewer than three fields is dropped. Example: "A[;]a[;]d1[;]B[;]b" splits into 5 fields,
     * 5/3 is 1, so only message A is built.
     */
    public WD_MyMessage_VM[] GetMyMessage(int Status){
        WD_MyMessage_VM[] result=null;
        if (Status==0){     //动态数据
            result=new WD_MyMessage_VM[0];
        }else{      //本地信息
            String tmpStr=MyGlobal.LoadFile(this,MyGlobal.RecommendFileName);             //Title [;] Content [;] BuildDate
            // split takes a regular expression, so the brackets are escaped to match the literal
            // "[;]". Trailing empty fields are discarded, and an empty string gives one empty
            // field and therefore zero messages.
            String[] tmpStrArr=tmpStr.split("\\[;\\]");
            result=new WD_MyMessage_VM[tmpStrArr.length/3];
            for(int i=0;i<result.length;i++){
                result[i]=new WD_MyMessage_VM();
                result[i].Title=tmpStrArr[i*3+0];
                result[i].Content=tmpStrArr[i*3+1];
                result[i].BuildD=tmpStrArr[i*3+2];
            }
        }
        return result;
    }

    public View BuildMyMessage(int Status,WD_MyMessage_VM[] datas){
        //-----------------------------------------------------------------------------
        //根据不同类别，载入不同的数据
        int BiggerTS=getResources().getDimensionPixelOffset(R.dimen.px22);
        int SubTS=getResources().getDimensionPixelOffset(R.dimen.px12);
        int ItemHeight=getResources().getDimensionPixelOffset(R.dimen.px110);
        int HeadWidth=getResources().getDimensionPixelOffset(R.dimen.px100);
        int   Padding=getResources().getDimensionPixelOffset(R.dimen.px12);

        FrameLayout.LayoutParams tmpSVLP=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        ScrollView tmpSV=new ScrollView( this );
        tmpSV.setLayoutParams( tmpSVLP );
        tmpSV.setBackgroundResource(R.color.colorMainBG);
        tmpSV.setVerticalScrollBarEnabled(true);
        // Fill-viewport stretches the column to the visible height when there are too few rows to
        // scroll, so the main background covers the whole tab.
        tmpSV.setFillViewport(true);

        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout view=new LinearLayout( this );
        view.setLayoutParams( lp );
        view.setOrientation( LinearLayout.VERTICAL );
        view.setBackgroundResource(R.color.colorMainBG);
        for (int i=0;i<datas.length;i++){
            WD_MyMessage_VM tmpVM=datas[i];
            // Each row has the fixed height ItemHeight, and its top margin of Padding leaves a
            // strip of the main background between rows.
            LinearLayout.LayoutParams tmpLLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ItemHeight);
            LinearLayout tmpParView=new LinearLayout(this);
            tmpLLP.setMargins( 0,Padding,0,0 );
            tmpParView.setLayoutParams( tmpLLP );
            tmpParView.setBackgroundResource(R.color.colorActivityBG);
            // The message is stored as the row's tag so the click listener can read it back from
            // the clicked view.
            tmpParView.setTag(tmpVM);

            RelativeLayout.LayoutParams tmpRLP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout parView=new RelativeLayout(this);
            parView.setLayoutParams( tmpRLP );
            parView.setPadding( Padding,Padding,Padding,Padding );
            tmpParView.addView( parView );
            //-----------------------------------------------------------------------------
            RelativeLayout.LayoutParams tmpVRLP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tmpVRLP.height=HeadWidth;
            tmpVRLP.width=HeadWidth;
            ImageView tmpIV=new ImageView(this);
            // View ids are i*10 plus 1 to 4 so each row's RelativeLayout rules can refer to its
            // image, title, content and date; row 2, for example, uses 21, 22, 23 and 24.
            tmpIV.setId(i*10+1);
            tmpIV.setLayoutParams( tmpVRLP );
            tmpIV.setImageResource(R.drawable.helppage);
            parView.addView(tmpIV);
            //-----------------------------------------------------------------------------
            RelativeLayout.LayoutParams tmpVRLP1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            tmpVRLP1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tmpVRLP1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            TextView tmpTV=new TextView(this);
            tmpTV.setId(i*10+4);
            tmpTV.setLayoutParams(tmpVRLP1);
            // Shows BuildD without its first two characters, so every BuildD must be at least two
            // characters long.
            tmpTV.setText(tmpVM.BuildD.substring(2));
            tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,SubTS);
            tmpTV.setTextColor(ContextCompat.getColor( this,R.color.colorSubText ));
            parView.addView(tmpTV);
            //-----------------------------------------------------------------------------
            RelativeLayout.LayoutParams tmpVRLP2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The title sits between the image and the date. Being single-line with an end
            // ellipsis, a long title is cut short before it reaches the date.
            tmpVRLP2.addRule(RelativeLayout.RIGHT_OF,i*10+1);
            tmpVRLP2.addRule(RelativeLayout.LEFT_OF,i*10+4);
            TextView tmpTV1=new TextView(this);
            tmpTV1.setId(i*10+2);
            tmpTV1.setLayoutParams(tmpVRLP2);
            tmpTV1.setText(tmpVM.Title);
            tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX,BiggerTS);
            tmpTV1.setEllipsize( TextUtils.TruncateAt.END );
            tmpTV1.setSingleLine();
            parView.addView(tmpTV1);
            //-----------------------------------------------------------------------------
            RelativeLayout.LayoutParams tmpVRLP3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            tmpVRLP3.addRule(RelativeLayout.RIGHT_OF,i*10+1);
            // The content is placed right of the image and below the title, so it starts at the
            // title's left edge.
            tmpVRLP3.addRule(RelativeLayout.BELOW,i*10+2);
            TextView tmpTV2=new TextView(this);
            tmpTV2.setId(i*10+3);
            tmpTV2.setLayoutParams(tmpVRLP3);
            tmpTV2.setText(tmpVM.Content);
            tmpTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX,SubTS);
            tmpTV2.setTextColor(ContextCompat.getColor( this,R.color.colorSubText ));
            parView.addView(tmpTV2);
            //-----------------------------------------------------------------------------
            view.addView(tmpParView);

            tmpParView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set on the row itself, so the clicked view is that
                    // LinearLayout and its tag holds the row's message.
                    LinearLayout tmpLL=(LinearLayout)v;
                    WD_MyMessage_VM message=(WD_MyMessage_VM)tmpLL.getTag();

                    Intent intent = new Intent(MyMessageActivity.this, MyMessageDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable( "VM", message );
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            });
        }
        tmpSV.addView( view );

        return tmpSV;
    }
}
