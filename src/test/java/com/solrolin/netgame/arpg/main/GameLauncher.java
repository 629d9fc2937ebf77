/*
 * A single Robolectric test used as a runnable host rather than a check. It launches GameActivity
 * in landscape and grants whatever it requests, then sends battery, network and signal events. It
 * waits for the splash logos, hides the splash and saves screenshots, printing progress to
 * standard output. When the push system property is set, it also queues messages through
 * GetuiIntentService and renders and prints the resulting alert. It makes no assertions;
 * addDangerousPermission is also used by GameActivityTest.
 */
package com.solrolin.netgame.arpg.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolin.netgame.arpg.thirdparty.getui.GetuiIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * 启动器：在Robolectric里扮演宿主，启动游戏并按 -Dpush 投递推送消息
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class GameLauncher {

    @Test
    public void launch() throws Exception {
        // Sends Robolectric's log to standard output, so the app's log lines appear while it runs.
        ShadowLog.stream = System.out;
        addDangerousPermission(Manifest.permission.READ_PHONE_STATE);
        // The same MAIN/LAUNCHER intent a home screen would send, aimed at GameActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.solrolin.netgame.arpg", GameActivity.class.getName());
        // visible() attaches the window, so the decor view can later be measured and drawn for
        // snapshots.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch)
                .create().start().resume().visible();
        GameActivity game = controller.get();

        // 用户点击“允许”
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Null when the activity requested nothing; otherwise exactly the permissions of the last
        // request are granted.
        if (request != null) {
            System.out.println("[launcher] grant " + String.join(",", request.requestedPermissions));
            shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // 200 ms of looper time lets the activity react to the grant, as GameActivityTest expects
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // 系统发来的电量、网络和信号变化
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The battery broadcast reports 80 of 100; no network info is set here, so the reported
        // network comes from Robolectric's default.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same LTE cell at RSRP -90 as in GameActivityTest.
        shadowOf(game.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build())).build());

        // 等第一个logo显示，截图
        long end = System.currentTimeMillis() + 5000;
        // Real-time polling for at most 5 s, stopping early once the splash is gone or shows a
        // drawable.
        while (game.splashView != null && game.splashView.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Taken even if no logo appeared before the deadline.
        snapshot(game, "target/launch-splash.png");

        // logo线程结束后，游戏脚本请求隐藏splash
        while (!game.logoShown && System.currentTimeMillis() < end + 5000) {
            // This loop's deadline is end + 5000, at most 10 s after the first wait began.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Called whether or not logoShown became true in time.
        game.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        // Prints false once hideSplash has removed the splash.
        System.out.println("[launcher] splash shown: " + (game.splashView != null));

        // Format: title|content|payload entries separated by ";"; e.g. "news|hi" gives title news,
        // content hi and an empty payload.
        String push = System.getProperty("push");
        if (push == null || push.isEmpty()) {
            return;
        }
        for (String message : push.split(";")) {
            // Limit -1 keeps trailing empty fields, so "a||" gives three parts.
            String[] parts = message.split("\\|", -1);
            Intent intent = new Intent(game, GetuiIntentService.class).putExtra("title", parts[0])
                    .putExtra("content", parts.length > 1 ? parts[1] : "").putExtra("payload", parts.length > 2 ? parts[2] : "");
            Robolectric.buildIntentService(GetuiIntentService.class, intent).create().handleIntent();
        }
        // Expects the next recorded start to be the alert that the service launched.
        Intent alertIntent = shadowOf(game.getApplication()).getNextStartedActivity();
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, alertIntent).setup().get();
        // 500 ms of looper time lets the list rows lay out before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        snapshot(alert, "target/launch-alert.png");
        ListView list = alert.listView;
        // ListView children are only the rows currently laid out, so hidden rows are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("[launcher] row " + i + ": " + text(row, "alert_title_txt") + " | "
                    + text(row, "alert_time_txt") + " | " + text(row, "alert_info_txt"));
        }
    }

    /**
     * 系统定义的危险权限，宿主的PackageManager本应知道
     */
    public static void addDangerousPermission(String name) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        // After this, PackageManager.getPermissionInfo for the name returns an entry whose
        // protection level is dangerous.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
    }

    private static String text(View row, String id) {
        // Resolves the view id from its resource name in the app's package, then reads the
        // TextView's text.
        return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()))).getText().toString();
    }

    private static void snapshot(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Uses the decor's current size, or 1280x720 if it has none yet, then forces an exact
        // measure and layout so draw has a size.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 1280;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 720;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so a missing target folder makes this
        // throw; quality 100 has no effect for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launcher] wrote " + file);
    }
}
