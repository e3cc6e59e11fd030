/*
 * Lists the user's alarms as chat rooms kept in a local database. On creation it asks the server
 * for the owner's alarm records, stores each unknown one as a room, and rebuilds the list. The
 * list itself is always read from the database, 20 rooms per page, after a one-second delay. An
 * options menu switches the list into a selection mode for select-all and delete. Tapping a room
 * opens its chat screen with the room passed as JSON.
 */
package com.fz.alarmer.Me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.R;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.AlarmGroupType;
import com.fz.alarmer.Model.FzAlarmTrans;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.alarmer.service.BadgeIntentService;
import com.fz.db.ChatInfoDao;
import com.fz.db.ChatRoomDao;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAlarmActivity extends BaseAppCompatActivity implements RoomClickListener{
    private ArrayList<ChatRoom> chatRooms;
    private SwipeRecyclerView recyclerView;
    private ChatRoomAdapter adapter;
    /**
     * Next page to read from the database. 1 is the first page; onRefresh resets it to 1 and then
     * advances it to 2.
     */
    private int pageIndex = 1;
    /**
     * Rows per page; a page shorter than this marks the end of the data.
     */
    private int pageSize = 20;
    Menu menu;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(MessageEvent messageEvent) {
        // An alarm pushed through EventBus is only stored; it appears in the list at the next
        // refresh, not immediately.
        if ("EvenNameUpdateAlarm".equals(messageEvent.getName())) {
            String alarmJson= messageEvent.getObj().toString();
            saveAlarmRoom(alarmJson);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myalarm);
        // Paired with the unregister in onDestroy, so events stop once the screen is gone.
        EventBus.getDefault().register(this);
        getSupportActionBar().setTitle("我的报警、求助、举报");
        chatRooms = new ArrayList<>();
        recyclerView = findViewById(R.id.lv_message);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatRoomAdapter(chatRooms, this);
        recyclerView.setAdapter(adapter);
        // after the list is set up: a request that can't be built falls back to setupListLoader
        loadAlarmsFromServer();
    }

    @Override
public boolean onCreateOptionsMenu(Menu m) {
        getMenuInflater().inflate(R.menu.menu_grouplist, m);
        // Kept so that selection mode can show or hide items later; it stays null until the menu
        // is created.
        menu = m;
    return true;
}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().removeStickyEvent(this);
        EventBus.getDefault().unregister(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_select_all) {
            toggleSelectAll();
            return true;
        } else if (id == R.id.delete) {
            onDeleteClicked();
            return true;
        } else if (id == R.id.action_cancel) {

            cancelEditMode();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, including right after onCreate, so
        // the list is rebuilt from the database each time.
        setupListLoader();
    }

    private void saveAlarmRoom(String alarmJson){
        ChatRoomDao roomDao = new ChatRoomDao(getApplicationContext());
        JSONObject alarm= JSON.parseObject(alarmJson);
        // Rooms are keyed by the alarm's id, so an alarm already stored, whether from the server
        // or from an event, is skipped and never overwritten.
        if(roomDao.queryByChatId(alarm.getString("id"))==null){
            ChatRoom room = new ChatRoom();
            room.setChatId(alarm.getString("id"));
            room.setAlarmType(alarm.getString("typeId"));
            room.setAlarmCategory(alarm.getString("alarmCategory"));
            room.setOrgId(alarm.getString("orgId"));
            room.setOrgName(alarm.getString("orgName"));
            // The room preview starts with the alarm's no value rather than a chat message.
            room.setLastMsg("序号："+alarm.getString("no"));
            // 1 marks a test-mode room, and any other number a normal one.
            room.setTestMode(alarm.getInteger("test") == 1);
            room.setProvince(alarm.getString("province"));
            room.setCity(alarm.getString("city"));
            room.setDistrict(alarm.getString("district"));
            room.setLastDate(new Date());
            // New rooms start as not deleted and marked as downloaded.
            room.setIsDelete(0);
            room.setIsDownload(1);
            // Form settings come from the alarm's type id; when no group type matches, the form
            // fields stay unset.
            AlarmGroupType alarmGroupType = getAlarmGroupType(alarm.getString("typeId"));
            if(alarmGroupType!=null){
                room.setFormId(alarmGroupType.getForm_id());
                room.setFormCount(alarmGroupType.getForm_count());
                room.setClassName(alarmGroupType.getClass_name());
            }
            roomDao.insert(room);
        }
    }

    private void loadAlarmsFromServer(){
        try {
            Userinfo userinfo = Userinfo.getInstance(this.getApplicationContext());
            Map<String, String> params = new HashMap<String, String>();
            // Sent as the POST parameter that selects whose alarm records are returned.
            params.put("ownerId", userinfo.getOwnerId());

            String url = "https://web.alert-service.example:36809/portal/app/queryAlarmTransByOwnerId.action";

            GsonRequest<ResponseModel> request = new GsonRequest<>(
                    Request.Method.POST, url,
                    ResponseModel.class,  params,
                    new Response.Listener<ResponseModel>() {
                        @Override
                        public void onResponse(ResponseModel response) {
                            // Code 0 is the success case; any other code only shows the server's
                            // message and leaves the database unchanged.
                            if(response.getCode()==0){
                                // data is serialized back to JSON and parsed again so that
                                // fastjson can type the elements as FzAlarmTrans.
                                List<FzAlarmTrans> alarmTransList = JSON.parseArray(JSON.toJSONString(response.getData()), FzAlarmTrans.class);
                                for(FzAlarmTrans fzAlarmTrans : alarmTransList){
                                    // Each record carries its alarm as a JSON string, which
                                    // saveAlarmRoom parses itself.
                                    saveAlarmRoom(fzAlarmTrans.getAlarm());
                                }
                                // Rebuilds the list after all new rooms are stored, so the
                                // downloaded alarms appear.
                                setupListLoader();
                            }else{
                                ToastHelper.showToast(getApplicationContext(),response.getMessage());
                            }
                        }
                    }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure only the error is shown; the list still comes from the database
                    // through onResume.
                    CommonUtils.showVolleyError(MyAlarmActivity.this,volleyError);
                }
            });
            GsonRequest.addToRequestQueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
            setupListLoader();
        }
    }

    private void toggleSelectAll() {
        // With nothing selected, the action selects every room; with any selection it clears all
        // of it, so repeated taps toggle.
        if (adapter.getSelectedRooms() == null || adapter.getSelectedRooms().size() <= 0) {
            adapter.selectAll();
        } else {
            adapter.clearSelection();
        }
        adapter.notifyDataSetChanged();
    }


    private void onDeleteClicked() {
        // The first delete tap only enters selection mode, and a later tap with rooms selected
        // asks for confirmation. With selection mode on and nothing selected, the tap does
        // nothing.
        if (adapter.selectionMode) {
            final java.util.List<ChatRoom> selected = adapter.getSelectedRooms();
            if (selected.size() > 0) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("确定删除？")
                            .setCancelable(true)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    ChatRoomDao roomDao = new ChatRoomDao(getApplicationContext());
                                    ChatInfoDao chatInfoDao = new ChatInfoDao(getApplicationContext());
                                    for (ChatRoom item : selected) {
                                        // Rooms are only marked deleted, while their chat messages
                                        // are removed outright.
                                        roomDao.markDeleted(item.getChatId());
                                        chatInfoDao.deleteByChatId(item.getChatId());
                                    }
                                    // Selection mode stays on after deleting; only the chosen
                                    // rooms are cleared before the list reloads.
                                    adapter.clearSelection();
                                    setupListLoader();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } catch (Exception e) {
                      e.printStackTrace();
                }
            }
        } else {
            adapter.selectionMode = true;
            adapter.notifyDataSetChanged();
            // Item positions depend on the order in menu_grouplist, so reordering that menu
            // changes which items these calls show.
            menu.getItem(0).setVisible(true);//全选
            menu.getItem(2).setVisible(true);//取消
        }
    }

    private void cancelEditMode() {
        // Reverses the first delete tap: it leaves selection mode, drops any selection and hides
        // the two extra menu items again.
        adapter.selectionMode = false;
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        menu.getItem(0).setVisible(false);
        menu.getItem(2).setVisible(false);
    }


    @Override
    public void onRoomClick(int pos) {
        // pos indexes chatRooms directly, so it must match the adapter's current rows.
        ChatRoom room = chatRooms.get(pos);
        Intent roomIntent = new Intent(MyAlarmActivity.this, ChatActivity.class);
        roomIntent.putExtra("chatRoom", com.alibaba.fastjson.JSON.toJSONString(room));
        startActivity(roomIntent);
        // A click also starts BadgeIntentService with the cancelMsg operation; onRoomOpen and
        // onRoomOpenAt do not.
        Intent cancelBadgeIntent = new Intent(MyAlarmActivity.this, BadgeIntentService.class);
        cancelBadgeIntent.putExtra("operation","cancelMsg");
        startService(cancelBadgeIntent);
    }

    @Override
    public void onRoomOpen(int pos, Object obj) {
        ChatRoom room = chatRooms.get(pos);
        Intent roomIntent = new Intent(MyAlarmActivity.this, ChatActivity.class);
        roomIntent.putExtra("chatRoom", com.alibaba.fastjson.JSON.toJSONString(room));
        startActivity(roomIntent);


    }

    @Override
    public void onRoomOpenAt(int position, Object obj, int status) {

        // obj and status are ignored, and the room opens exactly as in onRoomOpen.
        ChatRoom room = chatRooms.get(position);
        Intent roomIntent = new Intent(MyAlarmActivity.this, ChatActivity.class);
        roomIntent.putExtra("chatRoom", com.alibaba.fastjson.JSON.toJSONString(room));
        startActivity(roomIntent);


    }

    /**
     * Installs the paging listener and puts the list into its refreshing state. It is called again
     * after every load or delete, each time replacing the previous listener, and both callbacks
     * wait one second on a Handler before reading the database. With 45 stored rooms, a refresh
     * shows 20 and sets pageIndex to 2, and a load-more adds 20 and sets it to 3. The next
     * load-more adds 5, which is under 20, so the no-more-data footer is shown.
     */
    void setupListLoader() {

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // new Handler() binds to the looper of the thread running onLoadMore, so the
                // delayed read runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatRoomDao roomDao = new ChatRoomDao(getApplicationContext());

                        List<ChatRoom> moreList = roomDao.queryPage(pageIndex, pageSize);

                        // An empty page adds nothing, but loading still ends and pageIndex still
                        // advances.
                        if (moreList != null && moreList.size() > 0) {
                            chatRooms.addAll(moreList);
                        }
                        recyclerView.stopLoading();
                        recyclerView.stopRefreshing();
                        adapter.notifyDataSetChanged();

                        pageIndex += 1;

                        if (moreList.size() < pageSize) {
                            recyclerView.showNoMoreData("-- 没有更多数据了 --");
                        }

                    }
                }, 1000);
            }

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first and restarting at page 1 keeps rooms from appearing twice
                        // when the list is rebuilt.
                        chatRooms.clear();
                        pageIndex = 1;
                        ChatRoomDao roomDao = new ChatRoomDao(getApplicationContext());

                        List<ChatRoom> firstPage = roomDao.queryPage(pageIndex, pageSize);

                        chatRooms.addAll(firstPage);
                        // Advanced so that the next load-more reads page 2.
                        pageIndex += 1;

                        if (firstPage.size() < pageSize) {
                            recyclerView.showNoMoreData("-- 没有更多数据了 --");
                        }

                        recyclerView.stopLoading();
                        recyclerView.stopRefreshing();
                        adapter.notifyDataSetChanged();
                    }
                }, 1000);
            }
        });
        // Shows the refreshing indicator; the reload itself is done by onRefresh above.
        recyclerView.setRefreshing(true);

    }

}
