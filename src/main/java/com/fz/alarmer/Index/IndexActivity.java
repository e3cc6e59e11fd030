/*
 * Shows the alarm app's home screen. It has tiles that open alarm-group, urgent-alarm, location
 * and help screens, two check boxes that pick normal or test alarm mode, and a list of chat rooms.
 * Alarm groups are read first from a JSON cache in preferences, then from a POST to the server;
 * the server's data replaces the cache and rebuilds alarmGroups, which the three group tiles read
 * by position. Location events arrive on the EventBus between onCreate and onDestroy and set the
 * action bar title, and chat rooms are reloaded from the local database on each onResume.
 */
package com.fz.alarmer.Index;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.fz.PrefsHelper;
import com.fz.alarmer.R;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.Location.AddMarkLocationActivity;
import com.fz.alarmer.Location.RealTimeLocationActivity;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Main.MyBaseAppCompatActivity;
import com.fz.alarmer.Me.MyLineActivity;
import com.fz.alarmer.Model.AlarmGroupType;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.Setting.CarStopHelpActivity;
import com.fz.alarmer.urgent.UrgentActivity;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;
import com.fz.db.ChatRoomDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexActivity extends MyBaseAppCompatActivity implements View.OnClickListener {
    private TextView firstGroupText;
    private TextView secondGroupText;
    private TextView thirdGroupText;
    private TextView extraText;
    private TextView oneKeyText;
    TextView myLineText;
    TextView carStopHelpText;
    CheckBox normalModeBox;
    CheckBox testModeBox;
    private TextView realTimeLocationText;
    private TextView friendMarkLocationText;
    private TextView developingFirstText;
    private TextView developingSecondText;
    ListView chatRoomList;

    private ChatRoomAdapter chatRoomAdapter;
    /**
     * Alarm types grouped by group_id, in the order they appear in the cache. It stays null until
     * a non-empty cache has been read, and its first three entries back the three group tiles.
     */
    List<AlarmGroupType> alarmGroups = null;

    /**
     * Runs on the main thread, so the action bar can be changed directly. Only events named
     * EvenName_UpdateLocation are handled, and their object is cast to BDLocation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(MessageEvent event) {
        if ("EvenName_UpdateLocation".equals(event.getName())) {
            BDLocation location = (BDLocation)event.getObj();
            // A null location, or one without a district, shows the unlocated title rather than a
            // partial address.
            if (location  != null && !CommonUtils.isEmpty(location.getDistrict())) {
                getSupportActionBar().setTitle("当前地区：" + location.getProvince() + location.getCity() + location.getDistrict());
            } else {
                getSupportActionBar().setTitle("未定位");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All branches share one catch. If alarmGroups is still null or has fewer than three
        // entries, a group tile click prints a stack trace and does nothing else.
        try {
            if (v == firstGroupText) {
                Intent intent = new Intent(IndexActivity.this, AlarmGroupEntryActivity.class);
                intent.putExtra("group", alarmGroups.get(0));
                startAfterLogin(intent);
            }
            else if (v == thirdGroupText) {
                Intent intent = new Intent(IndexActivity.this, AlarmGroupEntryActivity.class);
                intent.putExtra("group", alarmGroups.get(2));
                startAfterLogin(intent);
            }
            else if (v == secondGroupText) {
                Intent intent = new Intent(IndexActivity.this, AlarmGroupEntryActivity.class);
                intent.putExtra("group", alarmGroups.get(1));
                startAfterLogin(intent);
            }
            else if (v == extraText) {

            }
            else if (v == oneKeyText) {
                // The urgent alarm screen opens directly, without the login check that
                // startAfterLogin applies to the other tiles.
                Intent intent = new Intent(IndexActivity.this, UrgentActivity.class);
                intent.putExtra("title", "jjbj");
                intent.putExtra("typeId", "jjbj");
                startActivity(intent);
            }
            else if (v == realTimeLocationText) {
                startAfterLogin(new Intent(IndexActivity.this, RealTimeLocationActivity.class));
            }
            else if (v == friendMarkLocationText) {
                startAfterLogin(new Intent(IndexActivity.this, AddMarkLocationActivity.class));
            }
            else if (v == myLineText) {
                startAfterLogin(new Intent(IndexActivity.this, MyLineActivity.class));
            }
            else if (v == carStopHelpText) {
                startAfterLogin(new Intent(IndexActivity.this, CarStopHelpActivity.class));
            }
            else if (v == normalModeBox || v == testModeBox) {
                switchAlarmMode(v);
            }
            else if (v == developingFirstText) {
                CommonUtils.showMessage(getApplicationContext(), "正在努力研发中...");
            }
            else if (v == developingSecondText) {
                CommonUtils.showMessage(getApplicationContext(), "正在努力研发中...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        getSupportActionBar().setTitle("首页");

        DisplayMetrics dm = new DisplayMetrics();

        // Registered here and unregistered in onDestroy, so the title follows location events for
        // the activity's whole life.
        EventBus.getDefault().register(this);

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Read once so that the padding of the large tiles can be adjusted for low-density screens
        // below.
        int densityDpi = dm.densityDpi;

        firstGroupText = findViewById(R.id.index_first_group);
        thirdGroupText = findViewById(R.id.index_third_group);
        secondGroupText = findViewById(R.id.index_second_group);
        extraText = findViewById(R.id.index_extra_text);
        oneKeyText = findViewById(R.id.index_one_key);
        myLineText = findViewById(R.id.index_my_line);
        carStopHelpText = findViewById(R.id.index_car_stop_help);
        normalModeBox = findViewById(R.id.index_alarm_mode_normal);
        testModeBox = findViewById(R.id.index_alarm_mode_test);
        developingFirstText = findViewById(R.id.index_developing_first);
        developingSecondText = findViewById(R.id.index_developing_second);

        // Always start in normal alarm mode
        PrefsHelper helper = new PrefsHelper(getApplicationContext());
        helper.putBoolean("keyAlarmTestMode", false);

        firstGroupText.setOnClickListener(this);
        thirdGroupText.setOnClickListener(this);
        secondGroupText.setOnClickListener(this);
        extraText.setOnClickListener(this);
        oneKeyText.setOnClickListener(this);
        myLineText.setOnClickListener(this);
        carStopHelpText.setOnClickListener(this);
        normalModeBox.setOnClickListener(this);
        testModeBox.setOnClickListener(this);
        developingFirstText.setOnClickListener(this);
        developingSecondText.setOnClickListener(this);
        // The boxes are set to match the preference just written, so the screen and
        // keyAlarmTestMode agree at launch.
        testModeBox.setChecked(false);
        normalModeBox.setChecked(true);

        realTimeLocationText = findViewById(R.id.index_real_time_locator);
        friendMarkLocationText = findViewById(R.id.index_friend_mark_locator);

        realTimeLocationText.setOnClickListener(this);
        friendMarkLocationText.setOnClickListener(this);

        // Screens at 320 dpi or lower, for example a 240 dpi device, get zero padding on the four
        // large tiles.
        if (densityDpi <= 320) {
            firstGroupText.setPadding(0, 0, 0, 0);
            thirdGroupText.setPadding(0, 0, 0, 0);
            secondGroupText.setPadding(0, 0, 0, 0);
            oneKeyText.setPadding(0, 0, 0, 0);
        }

        chatRoomList = findViewById(R.id.index_chat_room);
        chatRoomAdapter = new ChatRoomAdapter(IndexActivity.this);
        chatRoomList.setAdapter(chatRoomAdapter);

        chatRoomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > chatRoomAdapter.getCount()) {
                    return;
                }
                ChatRoom room = chatRoomAdapter.getItem(position);
                Intent intent = new Intent(IndexActivity.this, ChatActivity.class);
                // The room is passed as a fastjson string, not as a parcelable, so the receiving
                // screen gets only text.
                intent.putExtra("chatRoom", JSON.toJSONString(room));
                startActivity(intent);

            }
        });

        // The cached groups load first so the group tiles work before the network answers; the
        // fetch then refreshes them.
        loadCachedGroupTypes();
        fetchAlarmGroupTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rooms are read again on every return, so new alarms and unread counts show.
        chatRoomAdapter.rooms = new ChatRoomDao(getApplicationContext()).queryPage(1, 20);
        // The adapter's list was replaced directly, so this call is what makes the ListView
        // redraw.
        chatRoomAdapter.notifyDataSetChanged();
    }

    /**
     * Posts with an empty parameter map. On code 0 the data is serialized again with Gson, stored
     * under keyAlarmGroupType, and alarmGroups is rebuilt from preferences. Any other code shows
     * the server's message, and transport errors go to showVolleyError.
     */
    private void fetchAlarmGroupTypes() {
        HashMap<String, String> params = new HashMap<String, String>();
        String requestURL = "https://www.alarm-service.example:36809/service/app/getAlarmGroupType.action";
        GsonRequest<ResponseModel> request = new GsonRequest<ResponseModel>(Request.Method.POST,
                requestURL, ResponseModel.class, params,
                new Response.Listener<ResponseModel>() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        if (response.getCode() == 0) {
                            try {
                                PrefsHelper helper = new PrefsHelper(getApplicationContext());
                                Gson gson = new Gson();
                                String json = gson.toJson(response.getData());
                                String cachedJson = helper.getString("keyAlarmGroupType", null);
                                // Comparing the JSON text skips the preference write when the
                                // server sends the same list. The rebuild below runs in both
                                // cases.
                                if (!json.equals(cachedJson)) {
                                    helper.putString("keyAlarmGroupType", json);
                                }
                                // Rebuild the groups from the cached JSON
                                loadCachedGroupTypes();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            ToastHelper.showToast(getApplicationContext(), response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtils.showVolleyError(IndexActivity.this, error);
                    }
                });
        GsonRequest.addToRequestQueue(request);
    }

    /**
     * Builds alarmGroups from the cached JSON by group_id. The first type seen for an id becomes
     * the group, and later types with the same id are added to it. For example, A(id 1), B(id 2),
     * C(id 1) gives [A, B], where A holds A and C and B holds B. An empty or missing cache leaves
     * alarmGroups unchanged.
     */
    private void loadCachedGroupTypes() {
        PrefsHelper helper = new PrefsHelper(getApplicationContext());
        Gson gson = new Gson();
        String str = helper.getString("keyAlarmGroupType", null);
        if (!CommonUtils.isEmpty(str)) {
            List<AlarmGroupType> tempGroupTypes = gson.fromJson(str,
                    new TypeToken<List<AlarmGroupType>>() {}.getType());
            // Each call uses a new list and newly parsed objects, so loading again never adds the
            // same items twice.
            alarmGroups = new ArrayList<AlarmGroupType>();
            if (tempGroupTypes != null && tempGroupTypes.size() > 0) {
                for (AlarmGroupType groupType : tempGroupTypes) {
                    boolean found = false;
                    for (AlarmGroupType group : alarmGroups) {
                        // A linear search over the groups built so far, so work grows with the
                        // number of types times the number of groups.
                        if (group.getGroup_id().equals(groupType.getGroup_id())) {
                            group.addItem(groupType);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        alarmGroups.add(groupType);
                        // The first type of each group also lists itself as its first item.
                        groupType.addItem(groupType);
                    }
                }
            }
        }
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so clicking the box that is
     * already checked would uncheck it. Setting both boxes here restores the pair. The choice is
     * saved under keyAlarmTestMode and a notice is shown.
     */
    private void switchAlarmMode(View box) {
        PrefsHelper helper = new PrefsHelper(getApplicationContext());
        if (box == normalModeBox) {
            normalModeBox.setChecked(true);
            testModeBox.setChecked(false);
            helper.putBoolean("keyAlarmTestMode", false);
            CommonUtils.showMessage(this, "您已切换至正常报警模式。\n您发送的警情信息由接警单位处理。\n谎报警情，依法追责！");
        }
        else if (box == testModeBox) {
            normalModeBox.setChecked(false);
            testModeBox.setChecked(true);
            helper.putBoolean("keyAlarmTestMode", true);
            CommonUtils.showMessage(this, "您已切换至测试报警模式。\n测试模式，只提供体验APP功能，接警单位不处理。");
        }
    }

    /**
     * Starts the given screen only when Userinfo.getInstance returns an account. Otherwise the
     * intent is dropped and the registration screen opens instead, so after registering the user
     * must tap the tile again.
     */
    private void startAfterLogin(Intent intent) {
        Userinfo account = Userinfo.getInstance(getApplicationContext());
        if (account != null) {
            startActivity(intent);
        }
        else {
            intent = new Intent(IndexActivity.this, RegisteredActivity.class);
            startActivity(intent);
        }
    }
}
