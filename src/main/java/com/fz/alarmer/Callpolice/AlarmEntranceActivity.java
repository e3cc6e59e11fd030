/*
 * Shows an entry screen with six tappable views. Each tap builds a ChatActivity intent with a
 * title and a typeId, and startAfterLogin either opens it or sends the user to RegisteredActivity.
 * onCreate inflates the layout, binds the views through ButterKnife and sets the action-bar title.
 * onDestroy unbinds them.
 */
package com.fz.alarmer.Callpolice;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fz.PrefsHelper;
import com.fz.alarmer.R;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.Userinfo;

public class AlarmEntranceActivity extends BaseAppCompatActivity {
    @Bind(R.id.visitorLoginCall110)
    ImageView c110;
    @Bind(R.id.visitorLoginCall120)
    ImageView c120;
    @Bind(R.id.visitorLoginCall119)
    ImageView c119;
    @Bind(R.id.visitorLoginCall122)
    ImageView c122;
    @Bind(R.id.cgs)
    ImageView cgs;
    @Bind(R.id.lsbh)
    RelativeLayout lsbh;

    // Opens the chat only for a logged-in user, otherwise sends the user to registration
    private void startAfterLogin(Intent intent){
        // A null Userinfo instance counts as not logged in, and the prepared chat intent and its
        // extras are then discarded rather than passed on to registration.
        if (Userinfo.getInstance(this.getApplicationContext()) != null){
            startActivity(intent);
        }else {
            startActivity(new Intent(this, RegisteredActivity.class));
        }
    }

    @OnClick(R.id.visitorLoginCall110)
    public void onClick110() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("title", "110");
        // For the four numeric buttons, title and typeId carry the same string. The two buttons
        // below use a Chinese label as the title and a short code as the typeId.
        intent.putExtra("typeId", "110");
        startAfterLogin(intent);
    }
    @OnClick(R.id.visitorLoginCall120)
    public void onClick120() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("title", "120");
        intent.putExtra("typeId", "120");
        startAfterLogin(intent);
    }
    @OnClick(R.id.visitorLoginCall119)
    public void onClick119() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("title", "119");
        intent.putExtra("typeId", "119");
        startAfterLogin(intent);
    }
    @OnClick(R.id.visitorLoginCall122)
    public void onClick122() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("title", "122");
        intent.putExtra("typeId", "122");
        startAfterLogin(intent);
    }
    @OnClick(R.id.cgs)
    public void onClickcgs() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("title", "高速事故");
        intent.putExtra("typeId", "gssg");
        startAfterLogin(intent);
    }

    @OnClick(R.id.lsbh)
    public void onClicklsbh() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("title", "领事保护");
        intent.putExtra("typeId", "lsbh");
        startAfterLogin(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_entrance);
        // Binding must follow setContentView, because the binder looks the views up in the
        // inflated layout and would throw on a missing id.
        ButterKnife.bind(this);
        // A missing key reads as false, so the screen is in normal mode unless the preference was
        // explicitly set.
        boolean test = new PrefsHelper(getApplicationContext()).getBoolean("keyAlarmTestMode", false);
        // With test mode on, the title becomes "报警入口(测试模式)"; otherwise it is just "报警入口".
        getSupportActionBar().setTitle("报警入口" + (test ? "(测试模式)" : ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy nulls the six view fields held by this activity.
        ButterKnife.unbind(this);
    }
}
