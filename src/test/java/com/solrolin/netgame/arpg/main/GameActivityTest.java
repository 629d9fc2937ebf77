/*
 * Robolectric tests that drive GameActivity through start-up: the permission request, the optional
 * privacy dialog, SDK init, splash logos and splash removal. They then check that input,
 * lifecycle, battery, network and signal events are passed on. Almost every check reads
 * Robolectric's captured log through log, count and sent rather than inspecting the player or SDK
 * objects. Settings are changed through app meta-data before start, and AlertActivityTest reuses
 * count and idle.
 */
package com.solrolin.netgame.arpg.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solrolin.netgame.arpg.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void setUp() {
        // Registers READ_PHONE_STATE in the PackageManager with a dangerous protection level
        // before any activity starts.
        GameLauncher.addDangerousPermission(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void startAddsPlayerUnderSplashAndSendsKeptUtdid() {
        grant();
        GameActivity game = start().get();
        // The player view must be inside rootLayout, with the splash as the last, topmost child
        // above it.
        assertSame(game.rootLayout, game.unityPlayer.getParent());
        assertSame(game.splashView, game.rootLayout.getChildAt(game.rootLayout.getChildCount() - 1));
        String id = sent("OnUTDid");
        assertEquals(1, count("LTSDK: init GameActivity"));
        // A second GameActivity must send the same OnUTDid value as the first.
        start();
        assertEquals(id, sent("OnUTDid"));
    }

    @Test
    public void deniedPermissionHoldsPlayerUntilGrantAndRetry() {
        GameActivity game = start().get();
        // Without the grant, no player is created and READ_PHONE_STATE is requested.
        assertNull(game.unityPlayer);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        grant();
        idle(100);
        // After the grant, the player appears after more than 100 ms and within 200 ms of looper
        // time.
        assertNull(game.unityPlayer);
        idle(100);
        assertNotNull(game.unityPlayer);
    }

    @Test
    public void privacyDialogRefuseFinishesAgreeStartsAndIsKept() {
        grant();
        // checkPrivacy "1" makes start wait on a privacy dialog before the player is created.
        setting("checkPrivacy", "1");
        GameActivity refused = start().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(refused.isFinishing());
        assertNull(refused.unityPlayer);

        // Refusal is not remembered: a new start shows a different dialog.
        GameActivity agreed = start().get();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, second);
        assertNull(agreed.unityPlayer);
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotNull(agreed.unityPlayer);

        // Once agreed, a later start creates the player at once and shows no new dialog, since the
        // latest dialog is still the earlier one.
        assertNotNull(start().get().unityPlayer);
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ltsdkInitWaitsForDelayOrSkipsPermissionWait() {
        grant();
        setting("initLtsdkDelay", "500");
        start();
        // With initLtsdkDelay 500, SDK init must not be logged at 499 ms but must be logged at
        // exactly 500 ms.
        idle(499);
        assertEquals(0, count("LTSDK: init GameActivity"));
        idle(1);
        assertEquals(1, count("LTSDK: init GameActivity"));
        assertEquals(1, count("LTSDK: setup debug=false"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        setting("initLtsdkDelay", "0");
        setting("initLtsdkWithoutWaitPermission", "1");
        // With the permission denied, no delay and initLtsdkWithoutWaitPermission set, init still
        // runs during start although no player exists; 2 counts the earlier activity's init too.
        assertNull(start().get().unityPlayer);
        assertEquals(2, count("LTSDK: init GameActivity"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashShowsLogosInOrderPreferringDataDirCopy() throws Exception {
        grant();
        // A logo/2_1500.png file in the data directory is expected to replace the bundled second
        // logo.
        File copy = new File(CommonUtil.getAppDataDir() + "logo/2_1500.png");
        copy.getParentFile().mkdirs();
        // NATIVE graphics mode gives this bitmap real pixels, so the encoded file and the colour
        // read back below are genuine.
        Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(copy)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GameActivity game = start().get();
        StringBuilder shown = new StringBuilder();
        // Logos are shown from another thread, so this polls in real time; pixel (0,0) is named by
        // its strongest channel, and each colour change is appended once.
        waitFor(() -> {
            if (game.splashView.getDrawable() instanceof BitmapDrawable) {
                int c = ((BitmapDrawable) game.splashView.getDrawable()).getBitmap().getPixel(0, 0);
                String name = Color.blue(c) > Color.red(c) && Color.blue(c) > Color.green(c) ? "blue"
                        : Color.green(c) > Color.red(c) ? "green" : "orange";
                if (shown.length() == 0 || !shown.toString().endsWith(name)) {
                    shown.append(' ').append(name);
                }
            }
            return game.logoShown;
        });
        // Expects the bundled blue first logo, then the green data-directory copy; any other
        // colour would add "orange".
        assertEquals(" blue green", shown.toString());
    }

    @Test
    public void splashGoesAfterLogosAndHideInEitherOrderOrAfter15s() {
        grant();
        GameActivity hideFirst = start().get();
        hideFirst.hideSplash();
        idle(0);
        // Hiding before the logos finish is deferred: the splash stays until logoShown, then
        // becomes null.
        assertNotNull(hideFirst.splashView);
        waitFor(() -> hideFirst.splashView == null);

        GameActivity logosFirst = start().get();
        waitFor(() -> logosFirst.logoShown);
        assertNotNull(logosFirst.splashView);
        logosFirst.hideSplash();
        idle(0);
        // If the logos finished first, hideSplash removes the splash at once.
        assertNull(logosFirst.splashView);

        GameActivity never = start().get();
        idle(14999);
        // Without hideSplash, the splash is removed at 15000 ms: still present at 14999 ms and
        // gone 1 ms later.
        assertNotNull(never.splashView);
        idle(1);
        assertNull(never.splashView);
    }

    @Test
    public void inputReachesPlayerOnlyAfterSplash() {
        grant();
        GameActivity game = start().get();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // Before the splash goes, a key press is refused and nothing is injected.
        assertFalse(game.onKeyDown(down.getKeyCode(), down));
        assertEquals(0, count("injectEvent"));
        // 15000 ms removes the splash by timeout, after which each of the four input calls must
        // return true and log one injectEvent.
        idle(15000);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(game.onKeyDown(down.getKeyCode(), down));
        assertTrue(game.onKeyUp(down.getKeyCode(), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertTrue(game.onTouchEvent(touch));
        assertTrue(game.onGenericMotionEvent(touch));
        assertEquals(4, count("injectEvent"));
    }

    @Test
    public void lifecycleReachesPlayerAndSdkAndMovesReceivers() {
        grant();
        ActivityController<GameActivity> controller = start();
        GameActivity game = controller.get();
        controller.pause();
        // Pause must unregister both receivers, and resume must register them again.
        assertFalse(registered(game.batteryReceiver) || registered(game.connectListener));
        controller.resume();
        assertTrue(registered(game.batteryReceiver) && registered(game.connectListener));
        game.onWindowFocusChanged(false);
        game.onLowMemory();
        game.onTrimMemory(15);
        // Of onLowMemory and trim levels 15 and 5, exactly two calls are expected to log
        // UnityPlayer: lowMemory.
        game.onTrimMemory(5);
        controller.newIntent(new Intent("again"));
        game.onBackPressed();
        game.onActivityResult(7, -1, null);
        game.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        String log = log();
        for (String line : new String[]{"UnityPlayer: pause", "LTSDK: onPause", "LTSDK: onResume",
                "UnityPlayer: windowFocusChanged false", "LTSDK: onNewIntent Intent { act=again",
                "LTSDK: onBackPressed", "OnActivityResult(7,-1)", "LTSDK: onActivityResult 7,-1",
                "LTSDK: onRequestPermissionsResult 3 [p]"}) {
            // Each line is matched as a substring of the whole log, so order is not checked and
            // the intent line is cut before its closing brace.
            assertTrue(line, log.contains(line));
        }
        assertEquals(2, count("UnityPlayer: lowMemory"));
    }

    @Test
    public void rotationFixesSurfaceToOrientation() {
        grant();
        GameActivity landscape = start().get();
        // A portrait-shaped 1080x2340 surface in a landscape game must log the mismatch with its
        // size after a configuration change.
        landscape.surfaceView.layout(0, 0, 1080, 2340);
        landscape.onConfigurationChanged(new Configuration());
        assertTrue(log().contains("orientation bug.1080x2340"));

        // gameLandScape "0" makes the next activity portrait, so 2340x1080 is its mismatch. The
        // landscape activity at 2340x1080 then logs nothing new, leaving the count at 2.
        setting("gameLandScape", "0");
        GameActivity portrait = start().get();
        portrait.surfaceView.layout(0, 0, 2340, 1080);
        portrait.onConfigurationChanged(new Configuration());
        assertTrue(log().contains("orientation bug.2340x1080"));
        landscape.surfaceView.layout(0, 0, 2340, 1080);
        landscape.onConfigurationChanged(new Configuration());
        assertEquals(2, count("orientation bug"));
    }

    @Test
    public void batteryNetworkAndSignalReachGame() {
        grant();
        GameActivity game = start().get();
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
        idle(0);
        // Level 50 on a scale of 200 must arrive as 25.
        assertEquals("25", sent("OnBatteryChanged"));

        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        // A connected Wi-Fi network gives "wifi"; a null active network then gives "none".
        assertEquals("wifi", sent("OnNetworkChanged"));
        shadowOf(cm).setActiveNetworkInfo(null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals("none", sent("OnNetworkChanged"));

        // An LTE cell at RSRP -90 gives a level above 0. No broadcast is sent, so the level must
        // reach the game from the strength update alone.
        SignalStrength strength = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build())).build();
        shadowOf(game.getSystemService(TelephonyManager.class)).setSignalStrength(strength);
        assertTrue(strength.getLevel() > 0);
        assertEquals(String.valueOf(strength.getLevel()), sent("OnSignalStrength"));
    }

    @Test
    public void brokenIl2cppPatchIsLoggedAndStartGoesOn() throws Exception {
        grant();
        File lib = new File(CommonUtil.getAppDataDir() + "il2cpp/libil2cpp.so");
        lib.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(lib)) {
            // Plain text under il2cpp/libil2cpp.so makes System.load fail; start must still create
            // the player and log the failure.
            out.write("not a library".getBytes());
        }
        assertNotNull(start().get().unityPlayer);
        assertTrue(log().contains("IL2CppHook: failed to load " + lib));
    }

    private static ActivityController<GameActivity> start() {
        // Each call builds a new GameActivity, and log counts include every activity built earlier
        // in the same test.
        return Robolectric.buildActivity(GameActivity.class).create().start().resume();
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static void setting(String key, String value) {
        // Meta-data values are strings such as "500"; the change goes into the package info held
        // by the PackageManager, so activities started later see it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    private static boolean registered(BroadcastReceiver receiver) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Compares by identity against every receiver the application shadow holds.
            if (wrapper.broadcastReceiver == receiver) {
                return true;
            }
        }
        return false;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs tasks due by then; idle(0) runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 真实时间等待logo线程 */
    private static void waitFor(BooleanSupplier done) {
        // Allows up to 10 s, sleeping 10 ms per round and running due looper tasks each time,
        // since looper time alone does not advance the logo thread.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String log() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // One "tag: msg" line per captured entry, the format that count and sent search.
            sb.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return sb.toString();
    }

    static int count(String text) {
        // Pattern.quote keeps parentheses literal, and limit -1 keeps trailing empty pieces, so
        // "xaxa" split on "a" gives 3 pieces, a count of 2.
        return log().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** 最后一次发给游戏的该方法的消息 */
    static String sent(String method) {
        String log = log();
        // Finds the last ".method(", and adding the name length plus 2 skips the dot and the
        // parenthesis. For ".OnBatteryChanged(25)\n" this returns "25", ending at the next ")\n".
        int start = log.lastIndexOf("." + method + "(") + method.length() + 2;
        return log.substring(start, log.indexOf(")\n", start));
    }
}
