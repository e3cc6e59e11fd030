/*
 * Screen for one alarm's chat, entered two ways. With a chatRoom extra it opens that stored room
 * and looks up its server again. With a typeId it raises the alarm first: it waits for a location
 * fix, finds the server for the area, asks it for the organisation, then either reopens a room the
 * server says is already accepted, hands off to a form activity, or calls addFzAlarm and stores
 * the new room. Outgoing messages go into chat_info and out as SendMsgInfo events. Incoming
 * messages and state changes arrive as EventBus events and are merged into the messages list that
 * backs the RecyclerView.
 */
package com.fz.alarmer.ChatUI.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fz.PrefsHelper;
import com.fz.alarmer.ChatUI.enity.AreaInfo;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.MessageList;
import com.fz.alarmer.ChatUI.enity.SendMsgInfo;
import com.fz.alarmer.ChatUI.ui.fragment.ChatFunctionFragment;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.GsmLocation;
import com.fz.alarmer.Model.OrgInfo;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.service.BdLocationService;
import com.fz.alarmer.service.WebsocketService;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.db.ChatInfoDao;
import com.fz.db.ChatRoomDao;
import com.fz.util.CommonUtils;
import com.fz.util.PhoneInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The chat of one alarm. Given a typeId it raises the alarm first: the location, the server of
 * the type, the organisation of the area, then addFzAlarm and the chat room; given a chatRoom it
 * opens that room. Text, and what the attachment panel picks, go out through WebsocketService;
 * what arrives is shown.
 */
public class ChatActivity extends BaseAppCompatActivity {
	/**
	 * Static, so it reflects whichever ChatActivity was last resumed or paused; onMessage marks
	 * arriving messages read only while it is true.
	 */
	public static boolean isForeground = false;
	/**
	 * onActivityResult ignores every other request code.
	 */
	private static final int REQUEST_FORM = 2001;

	/**
	 * Same date format both ways, so a ChatRoom sent to a form as JSON and returned in
	 * chatRoomJson keeps its lastDate.
	 */
	private final Gson formGson = new GsonBuilder().setDateFormat(CommonUtils.DATE_FORMAT).create();
	/**
	 * The adapter reads this list directly; every change is followed by a notify call, otherwise
	 * the list and the view disagree.
	 */
	private final List<MessageInfo> messages = new ArrayList<MessageInfo>();
	/**
	 * Stays null until a room is opened; send refuses to send and onMessage drops arriving
	 * messages while it is null.
	 */
	private ChatRoom chatRoom;
	private String typeId;
	private String title;
	private String formId;
	private Integer formCount;
	private String className;
	private String hospital;
	private boolean testMode;
	/**
	 * Never set on the chatRoom-extra path, so messages sent there carry no coordinates.
	 */
	private BDLocation location;
	private OrgInfo orgInfo;
	/**
	 * True only while no fix was available at start; onLocation clears it so the alarm is started
	 * once.
	 */
	private boolean waitingForLocation;
	private RecyclerView listView;
	private EditText input;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Registered until onDestroy, not just while resumed, so fixes and messages that arrive
		// while paused still reach this screen.
		EventBus.getDefault().register(this);
		startService(new Intent(this, WebsocketService.class));

		listView = findViewById(R.id.chat_list);
		listView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		input = findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		final View panel = findViewById(R.id.chat_function);
		findViewById(R.id.chat_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// On recreation the fragment manager restores the panel fragment itself; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.chat_function, new ChatFunctionFragment()).commit();
		}
		// Read once per screen; it becomes alarmCategory in the request and testMode in any new
		// room.
		testMode = new PrefsHelper(getApplicationContext()).getBoolean("keyAlarmTestMode", false);

		// Existing room path: returns early, so typeId, title, location and the form fields stay
		// unset.
		String roomJson = getIntent().getStringExtra("chatRoom");
		if (!CommonUtils.isEmpty(roomJson)) {
			// openRoom assigns the chatRoom field, which the next call reads.
			openRoom(JSON.parseObject(roomJson, ChatRoom.class));
			// 连接该报警的服务器
			queryActiveServer(chatRoom.getAlarmType(), areaOf(chatRoom.getProvince(), chatRoom.getCity(),
					chatRoom.getDistrict()), new RequestCallback() {
				// Nothing follows a success or an empty answer here; only errors are shown.
				@Override
				public void onSuccess() {
				}

				@Override
				public void onEmpty(String message) {
				}

				@Override
				public void onError(String message) {
					ToastHelper.showToast(getApplicationContext(), message);
				}
			});
			return;
		}
		typeId = getIntent().getStringExtra("typeId");
		title = getIntent().getStringExtra("title");
		formId = getIntent().getStringExtra("formId");
		// Absent extra gives null, which storeRoom stores as 0.
		formCount = (Integer) getIntent().getSerializableExtra("formCount");
		className = getIntent().getStringExtra("className");
		hospital = getIntent().getStringExtra("hospital");
		getSupportActionBar().setTitle(CommonUtils.isEmpty(title) ? typeId : title);
		// Reuses the location service's last fix; without one the service is started and
		// onLocation continues the flow.
		location = BdLocationService.lastLocation;
		if (location == null) {
			waitingForLocation = true;
			startService(new Intent(this, BdLocationService.class));
		} else {
			startAlarm();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		if (chatRoom != null) {
			// Messages that arrived while paused are marked read when the user returns.
			new ChatInfoDao(getApplicationContext()).markRead(chatRoom.getChatId());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private static AreaInfo areaOf(String province, String city, String district) {
		AreaInfo area = new AreaInfo();
		area.setProvince(province);
		area.setCity(city);
		area.setDistrict(district);
		return area;
	}

	/**
	 * Only the first fix after waiting starts the alarm; later fixes are ignored and do not
	 * replace location.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLocation(BDLocation fix) {
		if (waitingForLocation) {
			waitingForLocation = false;
			location = fix;
			startAlarm();
		}
	}

	/** The server of the type in the caller's area, then the organisation that takes the alarm. */
	private void startAlarm() {
		// The area comes from the fix. An empty answer means no service there and closes the
		// screen; an error only toasts, so the screen stays without a room and send keeps
		// refusing.
		queryActiveServer(typeId, areaOf(location.getProvince(), location.getCity(), location.getDistrict()),
				new RequestCallback() {
					@Override
					public void onSuccess() {
						fetchOrgInfo();
					}

					@Override
					public void onEmpty(String message) {
						ToastHelper.showToast(getApplicationContext(), "暂时不提供此服务");
						finish();
					}

					@Override
					public void onError(String message) {
						ToastHelper.showToast(getApplicationContext(), message);
					}
				});
	}

	/**
	 * Shared by getCurrentOrgInfo and addFzAlarm; needs location to be set. hospital is null when
	 * the intent did not carry it.
	 */
	private Map<String, Object> alarmParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("typeId", typeId);
		params.put("ownerId", Userinfo.getInstance(getApplicationContext()).getOwnerId());
		params.put("lng", location.getLongitude());
		params.put("lat", location.getLatitude());
		params.put("province", location.getProvince());
		params.put("city", location.getCity());
		params.put("district", location.getDistrict());
		params.put("alarmCategory", testMode ? "测试" : "正常");
		params.put("hospital", hospital);
		return params;
	}

	/**
	 * Reached only from startAlarm's onSuccess. A non-zero code or empty data toasts and stops;
	 * otherwise the data map decides between an accepted alarm and a new one.
	 */
	private void fetchOrgInfo() {
		GsonRequest.addToRequestQueue(new GsonRequest<ResponseModel>(Request.Method.POST,
				server.getUrl("getCurrentOrgInfo.action"), ResponseModel.class, alarmParams(),
				new Response.Listener<ResponseModel>() {
					@Override
					public void onResponse(ResponseModel response) {
						if (response.getCode() != 0 || CommonUtils.isEmpty(response.getData())) {
							ToastHelper.showToast(getApplicationContext(), response.getMessage());
							return;
						}
						Map<?, ?> data = (Map<?, ?>) response.getData();
						// Data holding ownerId describes an alarm already taken, not an
						// organisation.
						if (data.containsKey("ownerId")) {
							// 该类报警已受理，回到它的聊天室；有表单的类型再打开它的表单
							openRoom(storeRoom(data));
							if (!CommonUtils.isEmpty(chatRoom.getClassName())) {
								openForm();
							}
							return;
						}
						// Turns the generic map into OrgInfo by writing it out as JSON and parsing
						// that again.
						orgInfo = new Gson().fromJson(new Gson().toJson(data), OrgInfo.class);
						// Types without a form are raised here; types with one leave that to the
						// form activity.
						if (CommonUtils.isEmpty(className)) {
							createAlarm();
						} else {
							openForm();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonUtils.showVolleyError(ChatActivity.this, error);
			}
		}));
	}

	private void createAlarm() {
		Map<String, Object> params = alarmParams();
		// The cell id, area code and network code are sent alongside the fix.
		GsmLocation gsmLocation = PhoneInfo.getGsmLocation(getApplicationContext());
		params.put("orgId", orgInfo.getId());
		params.put("cid", gsmLocation.getCid());
		params.put("lac", gsmLocation.getLac());
		params.put("mnc", gsmLocation.getMnc());
		params.put("radius", location.getRadius());
		// Only a GPS fix is labelled satellite; every other fix type is labelled network.
		params.put("locType", location.getLocType() == BDLocation.TypeGpsLocation ? "卫星定位" : "网络定位");
		params.put("address", location.getAddrStr());
		params.put("newAlarm", "1");
		GsonRequest.addToRequestQueue(new GsonRequest<ResponseModel>(Request.Method.POST,
				server.getUrl("addFzAlarm.action"), ResponseModel.class, params,
				new Response.Listener<ResponseModel>() {
					@Override
					public void onResponse(ResponseModel response) {
						// Code 0 opens the new room; 1002 shows a dialog that can only be closed
						// with OK and then closes the screen; any other code toasts and leaves the
						// screen without a room.
						if (response.getCode() == 0) {
							openRoom(storeRoom((Map<?, ?>) response.getData()));
						} else if (response.getCode() == 1002) {
							new AlertDialog.Builder(ChatActivity.this)
									.setMessage(response.getMessage())
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}).show();
						} else {
							ToastHelper.showToast(getApplicationContext(), response.getMessage());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonUtils.showVolleyError(ChatActivity.this, error);
			}
		}));
	}

	/** The room of an alarm the server took, kept in chat_room. */
	private ChatRoom storeRoom(Map<?, ?> alarm) {
		// The alarm's "id" becomes the chatId. An existing row is returned unchanged; a new one is
		// filled from the current fields and fix, inserted, then read back so the stored form is
		// returned.
		String chatId = CommonUtils.getString(alarm, "id");
		ChatRoomDao chatRoomDao = new ChatRoomDao(getApplicationContext());
		ChatRoom room = chatRoomDao.queryByChatId(chatId);
		if (room == null) {
			room = new ChatRoom();
			room.setChatId(chatId);
			room.setAlarmType(typeId);
			room.setTitle(CommonUtils.isEmpty(title) ? typeId : title);
			room.setOrgId(CommonUtils.getString(alarm, "orgId"));
			room.setOrgName(CommonUtils.getString(alarm, "orgName"));
			room.setLastMsg("序号：" + CommonUtils.getString(alarm, "no"));
			room.setLastDate(new Date());
			room.setTestMode(testMode);
			room.setAlarmCategory(testMode ? "测试" : "正常");
			room.setProvince(location.getProvince());
			room.setCity(location.getCity());
			room.setDistrict(location.getDistrict());
			room.setFormId(formId);
			// Null extra becomes 0.
			room.setFormCount(formCount == null ? 0 : formCount);
			room.setClassName(className);
			chatRoomDao.insert(room);
			room = chatRoomDao.queryByChatId(chatId);
		}
		return room;
	}

	/** The alarm type has a form: the form raises the alarm and hands back its room. */
	private void openForm() {
		// The form class is looked up in this activity's own package, e.g. className "FireForm"
		// resolves to com.fz.alarmer.ChatUI.ui.activity.FireForm.
		Intent intent = new Intent();
		intent.setClassName(this, getClass().getPackage().getName() + "." + className);
		intent.putExtra("typeId", typeId);
		intent.putExtra("formId", formId);
		intent.putExtra("className", className);
		intent.putExtra("areaInfoJson", formGson.toJson(areaOf(location.getProvince(), location.getCity(),
				location.getDistrict())));
		// On the accepted-alarm path orgInfo has not been set at this point.
		intent.putExtra("orgInfoJson", formGson.toJson(orgInfo));
		// Present only when reopening an accepted alarm; the form then continues that room.
		if (chatRoom != null) {
			intent.putExtra("chatRoom", formGson.toJson(chatRoom));
		}
		startActivityForResult(intent, REQUEST_FORM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FORM) {
			// The form's room is opened; with no result and no room yet, the alarm was never
			// raised and the screen closes, while an already open room stays.
			if (resultCode == RESULT_OK && data != null) {
				openRoom(formGson.fromJson(data.getStringExtra("chatRoomJson"), ChatRoom.class));
			} else if (chatRoom == null) {
				finish();
			}
		}
	}

	/** Shows the room's messages and marks them read. */
	private void openRoom(ChatRoom room) {
		ChatRoomDao chatRoomDao = new ChatRoomDao(getApplicationContext());
		// Prefers the stored row over the one passed in, so JSON from an intent or form does not
		// replace local state such as newCount.
		ChatRoom stored = chatRoomDao.queryByChatId(room.getChatId());
		chatRoom = stored == null ? room : stored;
		// Title falls back from the room's title to the intent title, then to the alarm type.
		String roomTitle = CommonUtils.isEmpty(chatRoom.getTitle()) ? title : chatRoom.getTitle();
		getSupportActionBar().setTitle(CommonUtils.isEmpty(roomTitle) ? chatRoom.getAlarmType() : roomTitle);
		List<MessageInfo> storedMessages = new ChatInfoDao(getApplicationContext())
				.queryMessages(chatRoom.getChatId(), null, 1, 200, false);
		// Reversed before display; scrollToEnd then shows the entry at the end of the list.
		Collections.reverse(storedMessages);
		messages.clear();
		messages.addAll(storedMessages);
		// Written back only when there is something to reset, saving a useless update.
		if (stored != null && stored.getNewCount() > 0) {
			stored.setNewCount(0);
			chatRoomDao.update(stored);
		}
		adapter.notifyDataSetChanged();
		scrollToEnd();
	}

	private void sendText() {
		String text = input.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}
		MessageInfo msg = new MessageInfo();
		msg.setMsgType(MessageInfo.MsgTypeText);
		msg.setContent(text);
		if (send(msg)) {
			// Cleared only when send accepts, so the text survives a tap made before the room
			// exists.
			input.setText("");
		}
	}

	/** Stores the user's message in the room, shows it and hands it to WebsocketService. */
	private boolean send(MessageInfo msg) {
		if (chatRoom == null) {
			ToastHelper.showToast(getApplicationContext(), "正在报警，请稍候");
			return false;
		}
		if (msg.getContent() == null && msg.getFilepath() != null) {
			msg.setContent(new File(msg.getFilepath()).getName());
		}
		msg.setType(2);
		// A fresh id per message; the state updates in onMessage and onSent find it by this value.
		msg.setMsgId(UUID.randomUUID().toString());
		msg.setChatId(chatRoom.getChatId());
		msg.setOrgId(chatRoom.getOrgId());
		msg.setFrom(Userinfo.getInstance(getApplicationContext()).getOwnerId());
		// 3 shows "发送中" until onSent sets 5 or an update brings 4.
		msg.setSendState(3);
		msg.setReadState(1);
		msg.setSentDate(new Date());
		if (location != null) {
			msg.setLat(location.getLatitude());
			msg.setLng(location.getLongitude());
		}
		new ChatInfoDao(getApplicationContext()).insert(msg);
		messages.add(msg);
		adapter.notifyDataSetChanged();
		scrollToEnd();
		SendMsgInfo sendMsgInfo = new SendMsgInfo();
		sendMsgInfo.setMsg(msg);
		EventBus.getDefault().post(sendMsgInfo);
		return true;
	}

	/**
	 * A message that arrived, or one of ours whose state changed, or (with no room yet) a picture,
	 * file or place that the attachment panel picked; a peer's p2pCmd is not the chat's.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(MessageInfo msg) {
		// A message without a chatId was not stamped by send yet and not routed to a room, so it
		// is an attachment to send; p2pCmd is left out here and then dropped by the room check.
		if (msg.getChatId() == null && msg.getMsgType() != null && !"p2pCmd".equalsIgnoreCase(msg.getMsgType())) {
			send(msg);
			return;
		}
		// Messages of other rooms, or any message while no room is open, are ignored.
		if (chatRoom == null || !chatRoom.getChatId().equals(msg.getChatId())) {
			return;
		}
		// A known msgId only updates sendState; the rest of the shown message stays as it was.
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId() != null && messages.get(i).getMsgId().equals(msg.getMsgId())) {
				messages.get(i).setSendState(msg.getSendState());
				adapter.notifyItemChanged(i);
				return;
			}
		}
		messages.add(msg);
		adapter.notifyDataSetChanged();
		scrollToEnd();
		// Only while the screen is showing; otherwise onResume marks them later.
		if (isForeground) {
			new ChatInfoDao(getApplicationContext()).markRead(chatRoom.getChatId());
		}
	}

	/** The server took the message with this id. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSent(String msgId) {
		// No early return, so every entry with that id is set to 5.
		for (int i = 0; i < messages.size(); i++) {
			if (msgId.equals(messages.get(i).getMsgId())) {
				messages.get(i).setSendState(5);
				adapter.notifyItemChanged(i);
			}
		}
	}

	/** What a message shows: its text, or the kind and name of what it carries. */
	private static String label(MessageInfo msg) {
		String type = msg.getMsgType();
		if (MessageInfo.MsgTypeLocation.equals(type)) {
			Map<?, ?> place = new Gson().fromJson(msg.getContent(), Map.class);
			return "[位置] " + place.get("address");
		} else if (MessageInfo.MsgTypeImage.equals(type)) {
			return "[图片] " + msg.getContent();
		} else if (MessageInfo.MsgTypeVideo.equals(type)) {
			return "[视频] " + msg.getContent();
		} else if (MessageInfo.MsgTypeVoice.equals(type)) {
			return "[语音] " + msg.getContent();
		} else if (MessageInfo.MsgTypeFile.equals(type)) {
			return "[文件] " + msg.getContent();
		}
		return msg.getContent();
	}

	/** The chat's pictures and videos in MediaPlayActivity, from the one tapped. */
	private void showMedia(MessageInfo shown) {
		// Keeps list order, so index points at the tapped entry among only pictures and videos.
		List<MessageInfo> media = new ArrayList<MessageInfo>();
		for (MessageInfo msg : messages) {
			if (MessageInfo.MsgTypeImage.equals(msg.getMsgType()) || MessageInfo.MsgTypeVideo.equals(msg.getMsgType())) {
				media.add(msg);
			}
		}
		MessageList list = new MessageList();
		list.setItems(media);
		list.setIndex(media.indexOf(shown));
		// Null when no server is set; MessageList then has no base URL.
		list.setResourceUrl(server == null ? null : server.getUrl("resource"));
		// Sticky, so MediaPlayActivity receives it even though it registers after this post.
		EventBus.getDefault().postSticky(list);
		startActivity(new Intent(this, MediaPlayActivity.class).putExtra("title", String.valueOf(getSupportActionBar().getTitle())));
	}

	private void scrollToEnd() {
		// Guard needed because an empty list would give position -1.
		if (!messages.isEmpty()) {
			listView.scrollToPosition(messages.size() - 1);
		}
	}

	private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
		@Override
		public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MessageHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_chat_message, parent, false));
		}

		@Override
		public void onBindViewHolder(MessageHolder holder, final int position) {
			final MessageInfo msg = messages.get(position);
			// Type 2 is the user's own message and is aligned to the end side.
			boolean mine = msg.getType() == 2;
			((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
			// Only images with a local path get the picture view; others show just the label.
			boolean picture = MessageInfo.MsgTypeImage.equals(msg.getMsgType()) && msg.getFilepath() != null;
			// Set on every bind because holders are recycled and may still show a previous
			// picture.
			holder.picture.setVisibility(picture ? View.VISIBLE : View.GONE);
			if (picture) {
				holder.picture.setImageURI(Uri.fromFile(new File(msg.getFilepath())));
				holder.picture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMedia(msg);
					}
				});
			}
			// Cleared for non-video rows so a recycled holder does not keep a previous video's
			// listener.
			holder.text.setOnClickListener(!MessageInfo.MsgTypeVideo.equals(msg.getMsgType()) ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMedia(msg);
				}
			});
			holder.text.setText(label(msg));
			holder.text.setBackgroundResource(mine ? R.color.chat_mine : R.color.chat_theirs);
			// Nothing for the other side; for own messages 4 shows failed, 5 shows nothing, and
			// any other state shows sending.
			holder.state.setText(!mine ? "" : msg.getSendState() == 4 ? "发送失败"
					: msg.getSendState() == 5 ? "" : "发送中");
		}

		@Override
		public int getItemCount() {
			return messages.size();
		}
	}

	/**
	 * Looks up the three views once per inflated row so binding does not search the layout again.
	 */
	private static class MessageHolder extends RecyclerView.ViewHolder {
		final SimpleDraweeView picture;
		final TextView text;
		final TextView state;

		MessageHolder(View item) {
			super(item);
			picture = item.findViewById(R.id.message_picture);
			text = item.findViewById(R.id.message_text);
			state = item.findViewById(R.id.message_state);
		}
	}
}
