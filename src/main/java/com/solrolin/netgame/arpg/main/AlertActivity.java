/*
 * Shows a dialog-style activity, able to appear over the lock screen, that lists the pending
 * messages held in the static GetuiIntentService.messageList with the list's last element first.
 * buildMessageList turns each message into a title, msg and time map for AlertAdapter, which
 * writes each row's measured height back into its message so adjustListHeight can size the list to
 * at most three rows. Tapping a row or the ok button passes every message to go.a, opens
 * GameActivity and empties the shared list, while the close button finishes and empties it.
 * setupList runs in onCreate and again on each onResume, and finishes the activity whenever the
 * list is empty.
 */
package com.solrolin.netgame.arpg.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solrolin.netgame.arpg.plugin.UnityPlugin;
import com.solrolin.netgame.arpg.thirdparty.getui.GetuiIntentService;
import com.solrolin.netgame.arpg.util.CommonUtil;
import com.ltsdk.union.extend.util.Logger;
import com.ltsdk.union.extend.util.ResUtil;
import com.unity3d.player.ext.fb;
import com.unity3d.player.ext.go;
import com.unity3d.player.ext.is;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提醒的弹窗实现
 */
public class AlertActivity extends Activity implements android.view.View.OnClickListener, fb.b
{
    /**
     * Both fb.b callbacks close the popup; this activity is handed to helper in onResume and
     * replaced by null in onPause.
     */
    @Override
    public void a() {
        finish();
    }

    @Override
    public void b() {
        finish();
    }

    public TextView titleView;

    public Button okButton;
    public ImageButton closeButton;

    public fb helper;
    public ListView listView;

    @SuppressLint("SimpleDateFormat")
    public final List<Map<String, Object>> buildMessageList(){
        // Walks messageList from its last element to its first, so row 0 holds the list's last
        // element; a null list yields an empty list.
        List<Map<String, Object>> items = new ArrayList<>();
        if (GetuiIntentService.messageList != null){
            for (int i = GetuiIntentService.messageList.size() - 1; i >= 0; i--) {
                is msg = GetuiIntentService.messageList.get(i);

                Map<String, Object> map = new HashMap<>();
                String msgStr = msg.a;
                // A 70-character message keeps its first 55 characters plus "...", 58 characters
                // in all; one of exactly 55 is left whole.
                if (msgStr.length() > maxMessageLength){
                    msgStr = msgStr.substring(0, maxMessageLength) + "...";
                }
                map.put("msg", msgStr);
                map.put("title", msg.c);
                // msg.b is read as epoch milliseconds, and only hour and minute in the default
                // time zone are shown.
                map.put("time", new SimpleDateFormat("HH:mm").format(new Date(msg.b)));
                items.add(map);
            }
        }
        return items;
    }

    /**
     * SimpleAdapter that binds the title, msg and time keys and also measures each row once,
     * before it is first drawn.
     */
    public class AlertAdapter extends SimpleAdapter{
        public AlertAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View itemView = super.getView(position, convertView, parent);

            // Rows are reversed, so position p maps back to messageList index size - p - 1; with 5
            // messages, row 0 is index 4 and row 4 is index 0. The bounds check skips positions
            // that no longer fit the list, such as after it was cleared.
            final int index = GetuiIntentService.messageList.size() - position - 1;

            // 高度尚未测量时，在绘制前记录高度并调整列表
            if (index >= 0 && index < GetuiIntentService.messageList.size() && GetuiIntentService.messageList.get(index).d == -1) {
                // The listener removes itself on the first pre-draw, so each message's height is
                // stored once and the list is resized with it.
                itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Measurement has finished by the pre-draw pass, so getMeasuredHeight is
                        // valid here.
                        GetuiIntentService.messageList.get(index).d = itemView.getMeasuredHeight();
                        adjustListHeight();
                        return true;
                    }
                });
            }

            return itemView;
        }
    }

    public final int maxMessageLength = 55;

    /**
     * Sizes the ListView to the stored heights of at most the first three rows, which are the last
     * three messages, plus 10dp. Unmeasured heights of -1 count as 0, so heights 120, -1 and 80
     * give 200 px plus dip2px(10); the list grows again as the remaining rows report. Returns
     * early before an adapter is set.
     */
    public void adjustListHeight(){
        Adapter adapter = listView.getAdapter();
        if (adapter == null) return;

        int count = adapter.getCount();

        if (count > 3) count = 3;

        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            totalHeight += Math.max(0, GetuiIntentService.messageList.get(GetuiIntentService.messageList.size() - i - 1).d);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + CommonUtil.dip2px(this,10);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * 将消息列表构造成对应的列表视图
     */
    public void setupList(){
        // 构造适配器
        BaseAdapter adapter = new AlertAdapter(this,
                buildMessageList(),
                ResUtil.getLayoutIdByName("netgame_alert_list", this),
                new String[]{"title", "msg", "time" },
                new int[]{
                        ResUtil.getIdByName("alert_title_txt", this),
                        ResUtil.getIdByName("alert_info_txt", this),
                        ResUtil.getIdByName("alert_time_txt", this) });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // 监听点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * onItemClick 处理的不是点击'关闭'的功能，而是点击了对应的某一条消息，直接跳转进游戏
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every pending message is passed to go.a, not only the tapped one; position is
                // not used.
                for (is msg : GetuiIntentService.messageList) {
                    go.a(AlertActivity.this, msg.e);
                }
                // The shared list is emptied after launching the game, so the next setupList finds
                // it empty.
                finish();
                Intent intent = new Intent(AlertActivity.this, GameActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                GetuiIntentService.messageList.clear();

            }
        });

        // An empty list, for example on a resume after a click, closes the popup at once instead
        // of showing an empty dialog.
        if (GetuiIntentService.messageList.size() == 0) {
            finish();
        }
    }
    /**
     * 按钮响应
     * @param v 'ok' 或者'close' 按钮
     */
    @Override
    public void onClick(View v) {
        // 取消锁屏显示相关的窗口标志
        Window window = this.getWindow();
        // The lock-screen flags set in onCreate are dropped on either button, so the window no
        // longer sits above the keyguard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        if (v == closeButton) {
            finish();
        } else if (v == okButton) { // 与onItemClick 里执行的一样
            for (is msg : GetuiIntentService.messageList) {
                go.a(this, msg.e);
            }

            Intent intent = new Intent(this, GameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intent);
        }
        // Runs for both buttons, so closing also discards the pending messages.
        GetuiIntentService.messageList.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口的标志：锁屏时显示并解除键盘锁
        Window window = getWindow();

        try {

            // FLAG_SHOW_WHEN_LOCKED with FLAG_DISMISS_KEYGUARD lets the popup appear over the lock
            // screen; onClick clears them again.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            // 设置现实的布局
            setContentView(ResUtil.getLayoutIdByName("netgame_alert_layout", this));

            titleView = findViewById(ResUtil.getIdByName("alertTitle",this));
            titleView.setText(UnityPlugin.getAppName(this));

            okButton = findViewById(ResUtil.getIdByName("alert_ok_btn", this));
            okButton.setOnClickListener(this);
            // Alpha 255 makes each button background fully opaque.
            okButton.getBackground().setAlpha(255);

            closeButton = findViewById(ResUtil.getIdByName("alert_close_btn", this));
            closeButton.setOnClickListener(this);
            closeButton.getBackground().setAlpha(255);

            listView = findViewById(ResUtil.getIdByName("alert_lv", this));

            setupList();


        }catch (Exception exception)
        {
            // Any failure while inflating or binding views, such as a missing resource id, closes
            // the popup instead of leaving a broken window.
            exception.printStackTrace();
            Logger.d("弹窗失败，关掉窗口");
            finish();
        }
    }

    // 处理物理按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在这个类型的弹窗里面不处理按键
        return false;
    }

    /**
     * Reverses onResume: the callback target is set to null before helper.d is called.
     */
    @Override
    public void onPause() {
        super.onPause();

        /**
         * 取消监听回调
         */
        helper.b(null);

        helper.d();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new fb is made on every resume; Android always calls onResume before onPause, so
        // helper is set when onPause uses it.
        helper = new fb(this);
        helper.b(this);
        helper.c();

        // Rebuilding here picks up messages that arrived while the popup was paused, and finishes
        // it if none are left.
        setupList();
    }
}
