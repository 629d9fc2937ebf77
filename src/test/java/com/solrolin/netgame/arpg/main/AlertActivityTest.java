/*
 * Robolectric tests for the push alert. Each test pushes messages through GetuiIntentService and
 * builds the AlertActivity that the service asked to start. The tests then check the row order and
 * text, OK, row tap, close, the home key and the list height. The message queue is static and
 * shared, so it is cleared before every test.
 */
package com.solrolin.netgame.arpg.main;

import static com.solrolin.netgame.arpg.main.GameActivityTest.count;
import static com.solrolin.netgame.arpg.main.GameActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrolin.netgame.arpg.R;
import com.solrolin.netgame.arpg.thirdparty.getui.GetuiIntentService;
import com.solrolin.netgame.arpg.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    @Before
    public void setUp() {
        GetuiIntentService.messageList.clear();
    }

    @Test
    public void pushOpensAlertWithNewestFirstRows() {
        // The 11-character phrase repeated 6 times is 66 characters, which is over 55, so the row
        // must show its first 55 characters plus "...".
        String longText = "这是一条很长的推送消息".repeat(6);
        push("活动", longText, "p1");
        push("新版本", "1.2已上线", "p2");
        AlertActivity alert = open().get();
        assertEquals(alert.getString(R.string.app_name), alert.titleView.getText().toString());
        // Formats the first message's b value as HH:mm; both rows are expected to show this same
        // text.
        String time = new SimpleDateFormat("HH:mm").format(new Date(GetuiIntentService.messageList.get(0).b));
        // Rows are newest first, so the second push is row 0.
        assertRow(alert.listView.getChildAt(0), "新版本", "1.2已上线", time);
        assertRow(alert.listView.getChildAt(1), "活动", longText.substring(0, 55) + "...", time);
    }

    @Test
    public void okAndRowTapHandPayloadsToGame() {
        push("a", "1", "p1");
        push("b", "2", "p2");
        AlertActivity alert = open().get();
        // OK must start the game once and deliver each queued payload once, then leave the queue
        // empty.
        alert.okButton.performClick();
        assertGameStarted();
        assertEquals(1, count("OnPushMessage(p1)"));
        assertEquals(1, count("OnPushMessage(p2)"));
        assertTrue(GetuiIntentService.messageList.isEmpty());

        push("c", "3", "p3");
        AlertActivity tapped = open().get();
        // Tapping the only row delivers that payload, empties the queue and closes the alert.
        tapped.listView.performItemClick(tapped.listView.getChildAt(0), 0, 0);
        assertGameStarted();
        assertEquals(1, count("OnPushMessage(p3)"));
        assertTrue(GetuiIntentService.messageList.isEmpty());
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void closeDropsMessagesWithoutGame() {
        push("a", "1", "p1");
        AlertActivity alert = open().get();
        alert.closeButton.performClick();
        assertTrue(alert.isFinishing());
        assertTrue(GetuiIntentService.messageList.isEmpty());
        // open() already took the alert's own start, so null means close started nothing further.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, count("OnPushMessage"));
    }

    @Test
    public void emptyQueueFinishesAtOnce() {
        // Built with nothing queued, so the alert must finish during setup.
        assertTrue(Robolectric.buildActivity(AlertActivity.class).setup().get().isFinishing());
    }

    @Test
    public void homeKeyFinishesOnlyWhileResumed() {
        push("a", "1", "p1");
        ActivityController<AlertActivity> controller = open();
        // A home-key broadcast while paused must leave the alert open; after resume, the same
        // broadcast must finish it.
        controller.pause();
        home();
        assertFalse(controller.get().isFinishing());
        controller.resume();
        home();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void listHeightIsFirstThreeRowsPlus10dp() {
        push("1", "一", "p1");
        // Rows carry one to four text lines, so their heights differ and the expected sum depends
        // on which three rows are counted.
        push("2", "一\n二", "p2");
        push("3", "一\n二\n三", "p3");
        push("4", "一\n二\n三\n四", "p4");
        AlertActivity alert = open().get();
        // One second of looper time lets posted layout work run before the heights are read.
        idle(1000);
        int rows = 0;
        for (int i = 0; i < 3; i++) {
            rows += alert.listView.getChildAt(i).getHeight();
        }
        // Expected height: the first three row heights plus 10dp converted through dip2px.
        assertEquals(rows + CommonUtil.dip2px(alert, 10), alert.listView.getLayoutParams().height);
    }

    private static void push(String title, String content, String payload) {
        Intent intent = new Intent().putExtra("title", title).putExtra("content", content).putExtra("payload", payload);
        // handleIntent runs onHandleIntent synchronously, so the message is queued and the alert
        // start is recorded before this returns.
        Robolectric.buildIntentService(GetuiIntentService.class, intent).create().handleIntent();
    }

    /** 打开推送服务请求的弹窗 */
    private static ActivityController<AlertActivity> open() {
        // Takes a start recorded by the service and checks that it targets AlertActivity with
        // NEW_TASK set, before building the activity from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class, intent).setup();
        // 100 ms of looper time lets work posted during setup run before the views are inspected.
        idle(100);
        return controller;
    }

    private static void home() {
        // Imitates the system broadcast that goes out on a home-key press; idle(0) then delivers
        // it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
    }

    private static void assertGameStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must equal NEW_TASK plus CLEAR_TOP exactly, with no other bits set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    private static void assertRow(View row, String title, String text, String time) {
        assertEquals(title, ((TextView) row.findViewById(R.id.alert_title_txt)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.alert_info_txt)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.alert_time_txt)).getText().toString());
    }
}
