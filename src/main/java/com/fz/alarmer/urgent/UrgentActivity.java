/*
 * Shows an emergency alarm screen. onCreate wires the views through setupViews and then registers
 * with EventBus, and onDestroy unregisters. If the user's required info is missing, a dialog sends
 * them to EmergencyActivity; a RESULT_OK return rewires the views, and any other result closes the
 * screen. The alarm starts PowerTurnService, but only when the user's urgent flag is "1". It fires
 * on a tap on the alarm view, or on five taps elsewhere within five seconds. A matching
 * MessageEvent shows its text and turns the background red.
 */
package com.fz.alarmer.urgent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.Setting.EmergencyActivity;
import com.fz.alarmer.service.PowerTurnService;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UrgentActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult, whose parameter of the same name shadows this field, so that
     * method compares against this.requestCode.
     */
    int requestCode = 1001;
    private TextView alarmView;
    private TextView messageView;
    private LinearLayout rootLayout;

    /**
     * Static, so tap times carry over between instances of this screen; the list is cleared only
     * when a five-tap burst starts the alarm.
     */
    static List<Long> clickTimes = new ArrayList<>();

    private void setupViews() {
        alarmView = findViewById(R.id.tv_alarm);
        messageView = findViewById(R.id.tv_message);
        rootLayout = findViewById(R.id.root_view);

        // Bound in both branches, so the direct alarm tap works even before the info is filled in;
        // startAlarm still checks the urgent flag.
        alarmView.setOnClickListener(this);
        Userinfo userinfo= Userinfo.getInstance(getApplicationContext());
        // The background and callplane listeners exist only once the info is filled in; until
        // then, background taps do nothing.
        if (userinfo.hasFillInfo()) {
            rootLayout.setOnClickListener(this);
            findViewById(R.id.callplane).setOnClickListener(this);
        } else {
//            显示弹出框
            try {
                // The dialog text asks the user to submit the required info before alarming;
                // confirming opens EmergencyActivity for a result.
                new AlertDialog.Builder(this).setMessage("紧急报警前请完成必填信息的提交").setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(UrgentActivity.this, EmergencyActivity.class);
                        startActivityForResult(intent, requestCode);
                    }
                }).show();
            } catch (Exception e) {
                // If showing the dialog fails, the trace is printed and the screen stays up
                // without background listeners.
                e.printStackTrace();
            }
        }

    }

    private void startAlarm() {
        Userinfo userinfo = Userinfo.getInstance(getApplicationContext());
        // Needs the exact string "1"; any other value, including null, only shows a toast telling
        // the user where in settings to enable urgent alarms.
        if (userinfo != null && "1".equals(userinfo.getUrgent())) {
            Intent intent = new Intent(this, PowerTurnService.class);
            // Intent extras match by exact key, so the service must read this same spelling.
            intent.putExtra("opertiaon", "alarm");
            startService(intent);
        }else{
            CommonUtils.showMessage(getApplicationContext(), "您尚未开启紧急报警，请在“我的”->“设置”->“紧急报警设置”开启");
        }
    }

    /**
     * Delivered on the main thread because it edits views; events with any other name are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void MessageEventBus(MessageEvent event) {
        if ("EvenNameSendUrgentAlarm".equals(event.getName())) {
            String msg = event.getMessage();
            messageView.setText(msg);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.red_highlight));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // Any result other than RESULT_OK, such as RESULT_CANCELED from the back key, closes
            // the screen.
            if (resultCode != Activity.RESULT_OK) {
                finish();
            } else {
                // Re-runs the info check, so if the info is still incomplete the dialog appears
                // again.
                setupViews();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
//        点击 callplane 退出，点击报警按钮直接报警，其他点击在5秒内连续5次才报警
        if (v.getId() == R.id.callplane) {
            finish();
        } else if (v == alarmView) {
            startAlarm();
        } else {
            // Example: taps at 0, 1000, 2000, 3000 and 4000 ms give 4000 - 0 < 5000, so the alarm
            // fires; with taps 1500 ms apart, the fifth comes at 6000 and nothing fires.
            clickTimes.add(new Date().getTime());
            synchronized (clickTimes) {
                // Only the last five timestamps are compared, so older taps never block a later
                // burst.
                if (clickTimes.size() >= 5 &&
                        clickTimes.get(clickTimes.size() - 1) - clickTimes.get(clickTimes.size() - 5) < 5000) {
                    clickTimes.clear();
                    startAlarm();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgent);
        getSupportActionBar().setTitle("紧急报警");
        setupViews();
        // Registered after setupViews so messageView and rootLayout are set before any event can
        // reach MessageEventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from holding or calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
