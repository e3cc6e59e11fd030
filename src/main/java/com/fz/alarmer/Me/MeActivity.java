/*
 * Screen made of rows that each open another screen, plus an unread-count badge, the installed
 * version name and a version check. Every row click first checks for a logged-in Userinfo and
 * sends the user to registration when there is none. Views come from two sources: plain
 * findViewById for some rows and ButterKnife binding for the annotated fields. EventBus messages
 * keep the title, owner id and badge current while the screen exists, so registration in onCreate
 * is paired with unregistration in onDestroy.
 */
package com.fz.alarmer.Me;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.graphics.drawable.IconCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.R;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Main.MainActivity;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.Setting.EmergencyActivity;
import com.fz.alarmer.Setting.SettingActivity;
import com.fz.alarmer.Setting.Web800ActivityActivity;
import com.fz.alarmer.Setting.WebBrowserActivity;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.Utf8StringRequest;
import com.fz.alarmer.fzat.activity.FzatRegisterActivity;
import com.fz.alarmer.urgent.XiaoyuanActivity;
import com.fz.util.CommonUtils;
import com.fz.util.NetworkUtils;
import com.fz.util.UpdateChecker;
import com.fz.model.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton imageButton;
    private TextView titleView;
    private RelativeLayout myLineLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout myAlarmLayout;
    private RelativeLayout webBrowserLayout;
    @Bind(R.id.urgentsetting)
    RelativeLayout urgentsetting;
    @Bind(R.id.version)
    RelativeLayout version;
    @Bind(R.id.share)
    RelativeLayout share;
    @Bind(R.id.fzat)
    RelativeLayout fzat;
    @Bind(R.id.xiaoyuan_alias)
    RelativeLayout xiaoyuan_alias;
    @Bind(R.id.num_view)
    TextView num_view;
    @Bind(R.id.substr)
    TextView subStr;
    @Bind(R.id.version_textView)
    TextView version_textView;

    /**
     * Package-private and unannotated, so it is filled by findViewById in onCreate rather than by
     * the binder.
     */
    RelativeLayout web800Layout;
    /**
     * Shows the count capped at 99 and hides the view for zero or less; for example 150 shows
     * "99", 7 shows "7", and 0 hides it.
     */
    private void setBadgeCount(int count, TextView countView) {
        if (count > 0) {
            if (count > 99) {
                countView.setText(String.valueOf(99));
            } else {
                countView.setText(String.valueOf(count));
            }
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A null Userinfo instance stands for no logged-in user, and every row then leads to
        // registration instead of its own screen.
        if (Userinfo.getInstance(getApplicationContext()) != null) {
            if (v == myLineLayout) {
                Intent myLineIntent = new Intent(MeActivity.this, MyLineActivity.class);
                startActivity(myLineIntent);
            } else if (v == settingLayout) {
                Intent settingIntent = new Intent(MeActivity.this, SettingActivity.class);
                startActivity(settingIntent);
            } else if (v == imageButton) {
            } else if (v == myAlarmLayout) {
                Intent myAlarmIntent = new Intent(MeActivity.this, MyAlarmActivity.class);
                startActivity(myAlarmIntent);
            } else if (v == webBrowserLayout) {
                Intent helpIntent = new Intent(MeActivity.this, WebBrowserActivity.class);
                startActivity(helpIntent);
            } else if (v == web800Layout) {
            Intent serviceIntent = new Intent(MeActivity.this, Web800ActivityActivity.class);
            startActivity(serviceIntent);
        } else if(v == version){

                // Runs the network version check instead of opening a screen.
                checkAppVersion();

            }else if(v == share){
                Intent shareIntent = new Intent(MeActivity.this,ShareActivity.class);
                startActivity(shareIntent);
            } else if(v == urgentsetting){
                Intent emergencyIntent = new Intent(MeActivity.this, EmergencyActivity.class);
                startActivity(emergencyIntent);
            } else if(v == fzat){
                Intent fzatIntent = new Intent(MeActivity.this, FzatRegisterActivity.class);
                startActivity(fzatIntent);
            } else if(v == xiaoyuan_alias){
                // Asks the launcher to pin a shortcut to XiaoyuanActivity instead of starting a
                // screen.
                createXiaoyuanShortcut(this);
            }
        } else {
            Intent registerIntent = new Intent(this, RegisteredActivity.class);
            startActivity(registerIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        getSupportActionBar().hide();
        // Must follow setContentView, since binding searches the inflated layout. It must also
        // precede the setOnClickListener calls on the annotated fields below, which are null until
        // bound.
        ButterKnife.bind(this);
        myLineLayout = this.findViewById(R.id.my_line);
        settingLayout = this.findViewById(R.id.setting);
        myAlarmLayout = this.findViewById(R.id.myalarm);
        webBrowserLayout = this.findViewById(R.id.webbrowser);
        web800Layout = this.findViewById(R.id.web800);
        imageButton = this.findViewById(R.id.imagebtn);
        titleView = this.findViewById(R.id.title);
        // phoneNum stays null and the title keeps its layout text when nobody is logged in.
        String phoneNum = null;
        if (Userinfo.getInstance(getApplicationContext()) != null) {
            phoneNum = Userinfo.getInstance(getApplicationContext()).getMobileNo();
            titleView.setText(phoneNum);
        }
        myLineLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        myAlarmLayout.setOnClickListener(this);
        webBrowserLayout.setOnClickListener(this);
        web800Layout.setOnClickListener(this);
        urgentsetting.setOnClickListener(this);
        share.setOnClickListener(this);
        version.setOnClickListener(this);
        fzat.setOnClickListener(this);
        xiaoyuan_alias.setOnClickListener(this);
        // Shows the raw count as text, without the 99 cap or the hiding done by setBadgeCount;
        // those apply once a DISPLAY_NEWCOUNT event arrives.
        num_view.setText(""+ MainActivity.unreadCount);
        // Registered so onEventMainThread receives events. The matching unregister is in
        // onDestroy; without it the bus would keep a reference to the finished activity.
        EventBus.getDefault().register(this);
        PackageManager packageManager = getPackageManager();
        String packageName = getApplicationInfo().packageName;
        try {
            // Reads the installed package's versionName and shows it with a "V" prefix, so "1.2"
            // becomes "V1.2"; if the lookup fails, the text keeps its layout value.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            version_textView.setText("V"+versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Delivered on the main thread, so the view updates here need no posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent messageEvent) {
        // LOGIN_EVENT refreshes the title with the mobile number and subStr with the owner id, but
        // only when a user is now present.
        if (messageEvent.getName().equals("LOGIN_EVENT")) {
            if (Userinfo.getInstance(getApplicationContext())!=null) {
                titleView.setText(Userinfo.getInstance(getApplicationContext()).getMobileNo());
                subStr.setText(Userinfo.getInstance(getApplicationContext()).getOwnerId());
            }
        }else if(messageEvent.getName().equals("DISPLAY_NEWCOUNT")){
            // DISPLAY_NEWCOUNT reads the shared MainActivity.unreadCount rather than a value
            // carried by the event.
            setBadgeCount(MainActivity.unreadCount, num_view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void createXiaoyuanShortcut(Context context) {
        // Returns without doing anything on launchers that do not support pin requests.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent shortcutInfoIntent = new Intent(context, XiaoyuanActivity.class);
            shortcutInfoIntent.setAction(Intent.ACTION_VIEW);
            // The fixed id means a repeated request refers to the same shortcut rather than
            // creating a second one.
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "xiaoyuan_shortcut")
                    .setIcon(IconCompat.createWithResource(context, R.mipmap.xiaoyuan_round))
                    .setShortLabel("校园安全")
                    .setIntent(shortcutInfoIntent)
                    .build();

            Intent pinnedShortcutCallbackIntent = new Intent(context,MyReceiver.class);

            // Broadcast to MyReceiver that Android sends once the user confirms the pin. Request
            // code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            ShortcutManagerCompat.requestPinShortcut(context, info,successCallback.getIntentSender());
        }
    }

    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only shows a message; the received intent is not read.
            CommonUtils.showMessage(context, "Xiaoyuan-shortcut onReceive: ");
        }
    }

    private void checkAppVersion(){
        // Without a network the check is not sent, and only a message is shown.
        if(NetworkUtils.isNetworkAvailable(this)) {
            // 生成请求实例
            String url = "https://web.alert-service.example:36809/apks/app-version.txt?t="+new Date().getTime();
            // The url carries the current time in milliseconds as a query value, so every request
            // has a different URL and an earlier cached response cannot be returned.
            Utf8StringRequest request = new Utf8StringRequest(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String jsonString) {
                    Gson gson = new Gson(); //创建gson对象
                    try {
                        // The body is parsed as a VersionInfo and handed to UpdateChecker, which
                        // decides what to show; a body that is not valid JSON goes to the catch
                        // below.
                        VersionInfo info = gson.fromJson(jsonString,VersionInfo.class );
                        UpdateChecker updateChecker = new UpdateChecker(MeActivity.this, info);
                        updateChecker.checkUpdate(false,true);
                    } catch (JsonSyntaxException e) {
                        // a body that is not the version file, such as an error page
                        CommonUtils.showVolleyError(MeActivity.this, new ParseError(e));
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network and HTTP failures arrive here instead of onResponse.
                    CommonUtils.showVolleyError(MeActivity.this,volleyError);
                }
            });
            // 加入到请求队列
            GsonRequest.addToRequestQueue(request);
        }else{
            CommonUtils.showMessage(this,"网络不通");
        }

    }
}
