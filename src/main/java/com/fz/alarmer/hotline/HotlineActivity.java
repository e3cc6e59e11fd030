/*
 * Shows a citizen-hotline screen with two buttons, each opening ChatActivity on its own channel.
 * onCreate inflates the layout and then calls initViews, which looks up both buttons and makes
 * this activity their click listener. When no registered user is found, either button opens
 * RegisteredActivity instead of a chat. The title and the "typeId" extras are the only values that
 * set the two chats apart.
 */
package com.fz.alarmer.hotline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;

public class HotlineActivity extends BaseAppCompatActivity implements View.OnClickListener {
    TextView hotlineCallButton;
    TextView environmentReportButton;
    /**
     * Must run after setContentView; otherwise findViewById returns null and setting the listeners
     * throws.
     */
    private void initViews() {
        hotlineCallButton = findViewById(R.id.hotline12345);
        environmentReportButton = findViewById(R.id.hbjb);
        environmentReportButton.setOnClickListener(this);
        hotlineCallButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity, so initViews must assign both fields before any
        // click can arrive. An unregistered user registers first.
        if (Userinfo.getInstance(getApplicationContext()) == null) {
            startActivity(new Intent(this, RegisteredActivity.class));
        } else if (v == hotlineCallButton) {
            Intent intent = new Intent(this, ChatActivity.class);
            // ChatActivity reads "title" for display and "typeId" to choose the channel, here
            // "12345".
            intent.putExtra("title", "12345热线");
            intent.putExtra("typeId", "12345");
            startActivity(intent);
        } else if (v == environmentReportButton) {
            Intent intent = new Intent(this, ChatActivity.class);
            // Same extras as the hotline branch, with the channel id "hbjb", which matches this
            // button's view id.
            intent.putExtra("title", "环保举报");
            intent.putExtra("typeId", "hbjb");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotline);
        getSupportActionBar().setTitle("市民热线");
        this.initViews();
    }
}
