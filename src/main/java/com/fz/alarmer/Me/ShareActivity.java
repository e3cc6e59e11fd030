/*
 * Offers three share targets in a grid, with a web page shown above or beside it in a `WebView`.
 * Tapping a cell dispatches on the item's tag: the two WeChat tags send a webpage message through
 * the WeChat SDK with different scenes, and the QQ tag calls `shareToQQ` through the QQ SDK. Each
 * SDK client is created on first use and then reused. When creation fails, the field stays null
 * and a "cannot share" message is shown instead.
 */
package com.fz.alarmer.Me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.util.CommonUtils;
import com.fz.util.DialogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareActivity extends BaseAppCompatActivity implements View.OnClickListener {

    GridView gridView;
    ShareAdapter adapter;
    ArrayList<ShareItem> shareItems;
    /**
     * Stays null until the first WeChat share calls `initWeChat`.
     */
    private IWXAPI wxApi;
    Tencent tencent;
    /**
     * Used only as the QQ target URL; WeChat shares get their URL from the call in `onItemClick`.
     */
    String shareUrl = "https://mp.weixin.qq.com/s?__biz=EXAMPLE_BIZ&mid=100000017&idx=1&sn=EXAMPLE_SN";
    /**
     * Sent as `req_type` to QQ and compared with 5 in `qqListener.onCancel`; it is assigned
     * nowhere else.
     */
    private int shareType = 1;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getSupportActionBar().setTitle("分享");
        Intent intent = getIntent();
        // The "exit" extra defaults to true, so the up button is hidden only when a caller passes
        // false explicitly.
        if (!intent.getBooleanExtra("exit", true))
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        initViews();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    class ShareItem {
        int iconRes;
        String label;
        /**
         * Chooses the share action in `onItemClick`; the label is what the cell shows and what the
         * fallback message names.
         */
        String tag;
        ShareItem(int iconRes, String label, Class activity, String tag) {
            this.iconRes = iconRes;
            this.label = label;
            this.tag = tag;
        }
    }


    private void initViews() {
        gridView = findViewById(R.id.gridview);
        webView = findViewById(R.id.webView);
        // The same page URL is used for both WeChat shares below.
        webView.loadUrl("http://www.alarm-share.example/share.html");
        initShareItems();
        adapter = new ShareAdapter(shareItems, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareItem shareItem = adapter.getItem(position);
                if (shareItem != null) {
                    // The two WeChat branches differ only in scene: `WXSceneTimeline` posts to
                    // Moments and `WXSceneSession` sends to a chat.
                    if ("wechatline".equals(shareItem.tag)) {
                        shareToWeChat("http://www.alarm-share.example/share.html", SendMessageToWX.Req.WXSceneTimeline);
                    }
                    else if ("wechat".equals(shareItem.tag)) {
                        shareToWeChat("http://www.alarm-share.example/share.html", SendMessageToWX.Req.WXSceneSession);
                    }
                    else if ("qq".equals(shareItem.tag)) {
                        shareToQq();
                    }
                    else {
                        // Reached only for a tag other than the three in `initShareItems`.
                        CommonUtils.showMessage(ShareActivity.this, "正在申请中，将分享到：" + shareItem.label);
                    }
                }
            }
        });
    }

    private void initTencent() {
        try {
            // Any exception is printed and swallowed, which leaves `tencent` null; `shareToQq`
            // then shows its failure message.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initWeChat() {
        try {
            // The same id is passed to `createWXAPI` and `registerApp`; an exception from either
            // leaves or sets `wxApi` as it stood at that point.
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initShareItems() {
        shareItems = new ArrayList<>();
        // Order here is grid order, and the adapter indexes this list by grid position.
        shareItems.add(new ShareItem(R.drawable.icon_share_wechat_line, "微信朋友圈", ShareActivity.class, "wechatline"));
        shareItems.add(new ShareItem(R.drawable.icon_share_weixin1, "微信好友", ShareActivity.class, "wechat"));
        shareItems.add(new ShareItem(R.drawable.icon_share_qq1, "QQ好友", ShareActivity.class, "qq"));
    }

    /**
     * Receives the QQ SDK's result. With `shareType` fixed at 1, the cancel message is always
     * shown.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            if (shareType != 5) {
                CommonUtils.showMessage(ShareActivity.this, "onCancel: ");
            }
        }
        @Override
        public void onComplete(Object response) {
            CommonUtils.showMessage(ShareActivity.this, "onComplete: " + response.toString());
        }
        @Override
        public void onError(UiError e) {
            CommonUtils.showMessage(ShareActivity.this, "onError: " + e.errorMessage);
        }
    };

    private void shareToQq() {
        try {
            Bundle params = new Bundle();
            params.putString("targetUrl",  shareUrl);
            params.putString("title", "示例报警");
            params.putString("imageUrl", "http://www.alarm-share.example:37809/app_logo.png");
            params.putString("summary",  "示例报警");
            params.putString("appName",  "示例安防");
            // Fields not set here are left to the QQ SDK defaults.
            params.putInt("req_type", shareType);
            // Checked again after `initTencent`, because creation can fail and leave the field
            // null.
            if (tencent == null) initTencent();
            if (tencent != null)
                tencent.shareToQQ(this, params, qqListener);
            else
                CommonUtils.showMessage(ShareActivity.this, "无法分享到QQ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void shareToWeChat(String shareUrl, int shareType) {
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "示例报警APP";
            msg.description = "示例报警APP";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon3);
            msg.thumbData = DialogUtil.bitmapToBytes(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Tags the request with the current time in milliseconds as its transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The parameter hides the `shareType` field, so the scene comes only from the caller.
            req.scene = shareType;

            if (this.wxApi == null) initWeChat();
            if (this.wxApi == null)
                CommonUtils.showMessage(ShareActivity.this, "无法分享到微信");
            else if (!this.wxApi.sendReq(req))
                CommonUtils.showMessage(ShareActivity.this, "无法分享到微信");
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    public class ShareAdapter extends BaseAdapter {
        int selectedPosition = -1;
        ArrayList<ShareItem> items;
        Context context;

        public ShareAdapter(ArrayList<ShareItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list reports zero cells instead of throwing.
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public ShareItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates a new cell on every call and ignores `convertView`.
            View view = inflater.inflate(R.layout._share_item_layout, parent, false);
            ImageView imageView = view.findViewById(R.id.imgItem);
            TextView textView = view.findViewById(R.id.txtItem);
            ShareItem item = items.get(position);
            imageView.setImageResource(item.iconRes);
            textView.setText(item.label);

            // Only the cell whose index equals `selectedPosition` is tinted; at -1, no cell
            // matches.
            if (selectedPosition == position)
                view.setBackgroundColor(Color.GREEN);

            return view;
        }
    }

    @Override
    public void onClick(View v) {
        Userinfo userInfo = Userinfo.getInstance(getApplicationContext());
    }
}
