/*
 * Hosts the Unity game in a fullscreen window and covers it with a splash ImageView until start-up
 * finishes. onCreate reads configuration, builds the root layout, optionally runs hs.f first, then
 * asks for the default permissions; the grant creates the UnityPlayer under the splash, and
 * initLtsdk runs either there or, when permission waiting is skipped, from
 * requestPermissionAndInit. Steps are queued as MessageHandler codes on the main thread: logos
 * play on a worker thread, and the splash is removed once the logo sequence has ended and
 * hideSplash was called, or after 15 seconds regardless. Lifecycle, input and memory callbacks go
 * to the UnityPlayer and to uk.j(), while battery, connectivity and signal-strength listeners
 * follow onResume and onPause.
 */
package com.solrolin.netgame.arpg.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrolin.netgame.arpg.main.receiver.BatteryReceiver;
import com.solrolin.netgame.arpg.main.receiver.ConnectListener;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;
import com.solrolin.netgame.arpg.util.CommonUtil;
import com.solrolin.netgame.arpg.util.IL2CppHook;
import com.ltsdk.union.extend.permission.PermissionUtil;
import com.ltsdk.union.extend.permission.base.PermissionAction;
import com.ltsdk.union.extend.util.Logger;
import com.ltsdk.union.extend.util.UTDid;
import com.ltsdk.union.platform.ext.LtsdkExt;
import com.ltsdk.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.ext.ab;
import com.unity3d.player.ext.eb;
import com.unity3d.player.ext.hs;
import com.unity3d.player.ext.nq;
import com.unity3d.player.ext.uk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 游戏主Activity
 */
public class GameActivity extends Activity {

    /**
     * 显示Logo引导页
     */
    public static final int INIT_SPLASH = 101;

    /**
     * 恢复Unity视图
     */
    public static final int SHOW_UNITY_VIEW = 105;

    /**
     * Splash页强制15秒关闭机制
     */
    public static final int FORCE_HIDE_SPLASH = 104;

    /**
     * Logo显示完毕
     */
    public static final int LOGO_END = 102;

    /**
     * 请求隐藏Splash
     */
    public static final int HIDE_SPLASH_REQUEST = 103;

    /**
     * 请求获取权限
     */
    public static final int REQUEST_PERMISSION = 100;

    /**
     * 界面上的消息处理
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built with the activity on the main thread, so every case below runs
            // on the UI thread in posting order.
            switch (msg.what) {
                case REQUEST_PERMISSION:
                    requestDefaultPermission();
                    break;
                case INIT_SPLASH:
                    showSplash();
                    break;
                case LOGO_END:
                    // LOGO_END and HIDE_SPLASH_REQUEST each set their own flag and try to hide;
                    // only the later of the two, in either order, removes the splash.
                    logoShown = true;
                    hideSplashInternal(false);
                    break;
                case HIDE_SPLASH_REQUEST:
                    hideSplashRequested = true;
                    hideSplashInternal(false);
                    break;
                case FORCE_HIDE_SPLASH:
                    // Ignores both flags; it is posted 15 seconds after initUnityPlayer, so a
                    // stalled logo sequence or a missing hideSplash call cannot keep the splash
                    // up.
                    hideSplashInternal(true);
                    break;
                case SHOW_UNITY_VIEW:
                    resumeUnityView();
                    break;

                /**
                 * 初始化SDK部分延时执行
                 */
                case 106:
                    initLtsdk();
                    break;
                // 107 is posted from the first hs.f callback in onCreate and starts the same
                // permission flow as the second callback, but through the queue.
                case 107:
                    requestPermissionAndInit();
                    break;
            }
        }
    }

    /**
     * 按键事件监听
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to Unity here; down and up events take the
        // normal path to onKeyDown and onKeyUp, which inject them there.
        if (unityPlayer != null) {
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                return unityPlayer.injectEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 创建应用所依赖的UI结构, 并添加用于显示启动图片的视图
     */
    public final void initView()
    {
        // Runs from onCreate before any permission request, so the black root and splash are
        // visible while start-up waits.
        Logger.i("initView Start");
        // 设置窗口格式为透明
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // On API 19 and above the navigation and status bars are hidden; with
        // SYSTEM_UI_FLAG_IMMERSIVE they come back when the user swipes from an edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            ab.a(getWindow().getAttributes(), 1);
        }

        // 创建root view
        rootLayout = new FrameLayout(this);
        // The black background shows wherever neither the splash image nor the Unity view covers
        // the screen.
        rootLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // 创建启动图片
        splashView = new ImageView(this);
        splashView.setBackgroundColor(Color.GRAY);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // splashView的添加，是用于初始化游戏本身的loading显示
        rootLayout.addView(splashView, 0, params);

        setContentView(rootLayout, params);

        Logger.i("initView End");
    }

    public UnityPlayer unityPlayer;
    public BatteryReceiver batteryReceiver = new BatteryReceiver();
    public ConnectListener connectListener = new ConnectListener();
    public eb phoneStateListener = new eb();
    public FrameLayout rootLayout = null;
    public ImageView splashView = null;

    /**
     * Orientation expected from gameLandScape; used only by onConfigurationChanged to decide
     * whether the surface size must be swapped.
     */
    public boolean landscape = true;
    public boolean debugEnabled = false;
    /**
     * When true, the SDK start does not wait for the permission grant; requestPermissionAndInit
     * also sets it when no default permission is outstanding.
     */
    public boolean skipPermissionWait = false;
    /**
     * Delay in milliseconds before initLtsdk runs via message 106; 0 or less runs it at once.
     */
    public int ltsdkDelay = 0;

    public MessageHandler handler = new MessageHandler();
    /**
     * First SurfaceView inside the Unity view, found only on API 27 and above and used for the
     * orientation size fix.
     */
    public SurfaceView surfaceView = null;
    /**
     * Logo file names from logo.bin, loaded once and sorted; null means not yet loaded.
     */
    public String[] logoFiles = null;

    /**
     * Both must be true before hideSplashInternal(false) removes the splash.
     */
    public boolean logoShown = false;
    public boolean hideSplashRequested = false;

    /**
     * Unity基本舞台和内容对应的视图
     */
    public void initUnityPlayer() {
        // Runs from the permission-granted callback in requestDefaultPermission.
        Logger.i("initUnityPlayer Start");

        UTDid.requestUTDid(this, debugEnabled, new UTDid.UTDidCallback() {
            @Override
            public void onCall(String s) {
                nq.c().d("OnUTDid", s);
            }
        });

        // 未跳过权限等待时，在此初始化ltsdk
        if (!skipPermissionWait) {
            // 配置了延迟时间则延迟初始化ltsdk
            if (ltsdkDelay > 0) {
                handler.sendEmptyMessageDelayed(106, ltsdkDelay);
            } else {
                initLtsdk();
            }
        }

        IL2CppHook.install(this);
        // 显示logo
        handler.sendEmptyMessage(INIT_SPLASH);
        // 15秒后强制隐藏splash
        handler.sendEmptyMessageDelayed(FORCE_HIDE_SPLASH,  15 * 1000);

        unityPlayer = new UnityPlayer(this);
        // The Unity setting hide_status_bar defaults to true, in which case FULLSCREEN is added
        // again as in initView.
        if (unityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Unity's view is cast to FrameLayout and scanned for its first SurfaceView child;
            // below API 27 surfaceView stays null and the orientation fix is skipped.
            FrameLayout fl = (FrameLayout) unityPlayer.getView();
            int count = fl.getChildCount();
            for(int i = 0; i < count; i++) {
                View child = fl.getChildAt(i);

                if (child instanceof SurfaceView) {
                    surfaceView = (SurfaceView) child;
                    break;
                }

            }
        }
        rootLayout.addView(unityPlayer);
        // The Unity view was added last, so without this it would be drawn over the splash.
        rootLayout.bringChildToFront(splashView);
        // The window moves from the transparent format set in initView to an opaque one once Unity
        // is in place.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        /**
         * 调整到显示unityview
         */
        handler.sendEmptyMessage(SHOW_UNITY_VIEW);

        Logger.i("initUnityPlayer End");
    }
    /**
     * 隐藏引导页
     */
    public void hideSplash() {
        // Only posts the request, which moves it onto the main thread; the splash goes once
        // LOGO_END has also arrived.
        handler.sendEmptyMessage(HIDE_SPLASH_REQUEST);
    }

    /**
     * Without forceOpen, the splash is removed only after both LOGO_END and HIDE_SPLASH_REQUEST
     * have arrived, in either order. forceOpen ignores both flags.
     */
    public void hideSplashInternal(boolean forceOpen) {
        try {
            // After a successful hide splashView is null, so a late FORCE_HIDE_SPLASH or a
            // repeated request returns here and does nothing.
            if (rootLayout == null || splashView == null) {
                return;
            }
            if (!forceOpen) {
                if (!hideSplashRequested) {
                    return;
                }
                if (!logoShown) {
                    return;
                }
            }
            Logger.i("hideSplashInternal");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.i("hideSplash Start");
                    // 窗口改为不透明格式
                    getWindow().setFormat(PixelFormat.RGBX_8888);
                    // 删除引导页
                    rootLayout.removeView(splashView);

                    // Errors from Unity's resume are caught so the splash cleanup below still
                    // runs.
                    try {
                        if (unityPlayer != null) {
                            unityPlayer.resume();
                        }
                    }catch (Throwable  throwable){
                        throwable.printStackTrace();
                    }

                    // 引导页释放资源
                    splashView.setImageBitmap(null);
                    splashView = null;
                    System.gc();

                    Logger.i("hideSplash End");

                    // Gives focus and resume to Unity again now that nothing covers it.
                    handler.sendEmptyMessage(SHOW_UNITY_VIEW);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化ltsdk
     */
    public final void initLtsdk() {
        // Reached from requestPermissionAndInit when skipPermissionWait is true, otherwise from
        // initUnityPlayer after the grant; a null application skips initApp but the uk.j() calls
        // still run.
        GameApplication application = GameApplication.instance;
        if (application != null) {
            LtsdkExt.initApp(application);
        }
        uk.j().m(this, debugEnabled);
        uk.j().u(this);
    }

    public void requestPermissionAndInit() {
        /**
         * 初始化权限工具并申请玩家的默认权限，
         * 如果无需等待权限，则直接初始化SDK
         */
        PermissionUtil.getInstance().init(this);
        // When nothing needs requesting, the SDK start moves here; the flag is set before
        // requestDefaultPermission, so initUnityPlayer later sees the same value and does not
        // start the SDK again.
        if (!skipPermissionWait && !PermissionUtil.getInstance().needRequestDefaultPermission()) {
            skipPermissionWait = true;
            Logger.i("doNotWaitPermission!!!");
        }

        // Permissions are still requested when skipPermissionWait is true; only the SDK start
        // stops depending on them, and the Unity player is still created from the grant callback.
        requestDefaultPermission();

        if (skipPermissionWait) {
            if (ltsdkDelay > 0) {
                handler.sendEmptyMessageDelayed(106, ltsdkDelay);
            } else {
                initLtsdk();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all three handlers in turn; none is filtered by requestCode here.
        super.onActivityResult(requestCode, resultCode, data);
        // 插件化处理
        UnityPlugin.onActivityResult(requestCode, resultCode, data);
        // ltsdk里面的处理
        uk.j().r(this, requestCode, resultCode, data);
        // 授权plugin里的处理
        PermissionUtil.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 处理手机返回按钮
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        uk.j().s();
    }

    /**
     * 处理手机横竖屏切换
     * @param newConfig 处理配置变化信息
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (unityPlayer != null) {
            unityPlayer.configurationChanged(newConfig);
            // Only on API 27 and above, and only when a SurfaceView was found in initUnityPlayer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && surfaceView != null) {

                if (landscape) {
                    // If the surface is taller than wide while landscape is expected, the sizes
                    // are swapped: a 1080x1920 surface gets setFixedSize(1920, 1080).
                    int width = surfaceView.getWidth();
                    int height = surfaceView.getHeight();
                    Logger.i(width +"x"+height);
                    if (height > width) {
                        surfaceView.getHolder().setFixedSize(height, width);
                        Logger.i("Fuck Android 8.1 (O) orientation bug."+width +"x"+height);
                    } else {
                        surfaceView.getHolder().setFixedSize(width, height);
                    }

                } else {
                    // Portrait mirrors this: a 1920x1080 surface that is wider than tall is fixed
                    // to 1080x1920.
                    int width = surfaceView.getWidth();
                    int height = surfaceView.getHeight();
                    Logger.i(width +"x"+height);
                    if (height < width) {
                        surfaceView.getHolder().setFixedSize(height, width);
                        Logger.i("Fuck Android 8.1 (O) orientation bug."+width +"x"+height);
                    } else {
                        surfaceView.getHolder().setFixedSize(width, height);
                    }
                }
            }
        }

        uk.j().t(newConfig);
    }

    /**
     * Activity创建的回调函数
     * @param savedInstanceState 应用缓存的对象
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Settings come from PropertyUtil with string defaults: landscape, debug off, permission
        // waiting on, no SDK delay.
        landscape = PropertyUtil.getConfig(this, "gameLandScape", "1").equals("1");
        debugEnabled = PropertyUtil.getConfig(this, "ltsdk_debug", "false").equals("true");
        Logger.DEBUG = debugEnabled;
        skipPermissionWait = PropertyUtil.getConfig(this, "initLtsdkWithoutWaitPermission", "0").equals("1");
        // initLtsdkDelay must parse as an integer; it is used as milliseconds for message 106.
        ltsdkDelay = Integer.valueOf(PropertyUtil.getConfig(this, "initLtsdkDelay", "0"));

        boolean checkPrivacy = PropertyUtil.getConfig(this, "checkPrivacy", "0").equals("1");

        // 初始化App View内容
        initView();
        // 注册电量广播
        registerBatteryReceiver();
        // 监听信号强度
        listenPhoneState();

        // With checkPrivacy, the permission flow starts only from one of the two hs.f callbacks;
        // otherwise it starts at once.
        if (checkPrivacy) {
            hs.f(this, new hs.e() {

                @Override
                public void a() {
                    handler.sendEmptyMessage(107);
                }

                @Override
                public void b() {
                    requestPermissionAndInit();
                }
            });
        } else {
            requestPermissionAndInit();
        }

    }

    /**
     * Activity销毁
     */
    @Override
    public void onDestroy() {

        // Unity quits before super.onDestroy, and uk.j().v is called afterwards.
        if (unityPlayer != null)
        {
            unityPlayer.quit();
        }


        super.onDestroy();
        uk.j().v(this);
    }

    /**
     * 外设移动事件方面
     * @param event 事件对应的数据
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (unityPlayer != null) {
            return unityPlayer.injectEvent(event);
        }
        return false;
    }

    /**
     * 处理按键事件
     * @param keyCode 按键代码
     * @param event 对应事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (splashView != null) {
            return false;
        }

        if (unityPlayer == null) {
            return super.onKeyDown(keyCode, event);
        }

        return unityPlayer.injectEvent(event);
    }

    /**
     * 处理按键事件
     * @param keyCode 按键代码
     * @param event 对应事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (unityPlayer == null) {
            return super.onKeyUp(keyCode, event);
        }

        return unityPlayer.injectEvent(event);
    }

    /**
     * 内存过低
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (unityPlayer != null) {
            unityPlayer.lowMemory();
        }
    }

    /**
     * 根据新Intent恢复窗口
     * @param intent 新Intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);

        uk.j().w(this, intent);
    }

    /**
     * Ltsdk & Unity onPause()方法回调
     */
    @Override
    public void onPause() {
        super.onPause();

        uk.j().x(this);
        if (unityPlayer != null) {
            unityPlayer.pause();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the empty catch swallows it.
        try {
            // 取消注册广播接收器
            unregisterBatteryReceiver();
            unregisterConnectReceiver();
            stopPhoneStateListen();
        } catch (Exception e) {
        }
    }

    /**
     * 权限要求结果回调
     * @param requestCode 对应编号
     * @param permissions 权限列表
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        uk.j().y(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        uk.j().z(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Unity may not exist yet while permission is pending; resume errors are caught so the
            // SDK and listener steps still run.
            if (unityPlayer != null) {
                unityPlayer.resume();
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }

        uk.j().A(this);

        try {
            // Registered on every resume and removed in onPause; onCreate already registered the
            // battery receiver and signal listener once before the first resume.
            registerBatteryReceiver();
            registerConnectReceiver();
            listenPhoneState();
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        uk.j().B(this);
    }

    /**
     * Activity被关闭
     */
    @Override
    public void onStop() {
        super.onStop();
        uk.j().C(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (unityPlayer != null) {
            return unityPlayer.injectEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 系统内存整理回调
     * @param level [in] 内存状态参数
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL reaches Unity, as a lowMemory call; other levels go
        // only to super.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL){

            if (unityPlayer != null) {
                unityPlayer.lowMemory();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // 调用Unity游戏处理
            if (unityPlayer != null) {
                unityPlayer.windowFocusChanged(hasFocus);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state to
        // batteryReceiver right away.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    public void listenPhoneState() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void registerConnectReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectListener, filter);
    }

    // 申请默认权限，未授权时稍后重试
    public final void requestDefaultPermission() {
        // A grant creates the Unity player; a denial posts REQUEST_PERMISSION again after 200 ms,
        // so asking repeats until the grant callback fires.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.getInstance().askForDefaultPermission(new PermissionAction<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        Logger.i("had granted permission, go....");
                        initUnityPlayer();
                    }
                }, new PermissionAction<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        Logger.i("do not granted permission, retry....");
                        handler.sendEmptyMessageDelayed(REQUEST_PERMISSION, 200);
                    }
                });
            }
        });
    }

    // 显示Logo
    public final void showSplash() {
        Logger.i("showSplash");

        // logo.bin is read only on the first call and its text split on "|" into file names;
        // sorting makes the display order follow the names' lexical order.
        if (logoFiles == null)
        {
            try {
                InputStream is = getAssets().open("ltplugin" + File.separator + "logo" + File.separator + "logo.bin");
                if (is != null) {
                    // 直接读取文件的内容并且进行切分
                    int length = is.available();

                    byte[] buffer = new byte[length];
                    is.read(buffer);
                    is.close();

                    String content = new String(buffer, "UTF-8");

                    logoFiles = content.split("\\|");

                } else {
                    // A missing or unreadable logo.bin leaves an empty list, so the worker ends at
                    // once and posts LOGO_END.
                    logoFiles = new String[0];
                }

            } catch (Exception e) {
                e.printStackTrace();
                logoFiles = new String[0];
            } finally {
                Arrays.sort(logoFiles);
            }
        }

        // Decoding and sleeping run on a worker thread so the main thread stays free; each bitmap
        // reaches the UI thread through showLogoBitmap.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    for (String logo : logoFiles) {
                        if (logo == null || logo.trim().length() == 0) {
                            continue;
                        }

                        InputStream logoStream = null;
                        // A file in the logo folder under the app data directory takes the place
                        // of the bundled asset with the same name.
                        File logoFile = new File(CommonUtil.getAppDataDir() + "logo" + File.separator + logo);
                        if (logoFile.exists()) {
                            logoStream = new FileInputStream(logoFile);
                        } else {
                            logoStream = getAssets().open("ltplugin" + File.separator + "logo" + File.separator + logo);
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel instead of 4; inPurgeable and
                        // inInputShareable are ignored from Android 5.0 on.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        Bitmap bitmap = BitmapFactory.decodeStream(logoStream, null, options);

                        logoStream.close();

                        // 文件名中第二段为显示时长
                        String[] tokens = logo.split("_");
                        // The number after the first "_" is passed to sleep, so it counts
                        // milliseconds, up to any extension. For example, "a_2000.png" and
                        // "1_2000_logo.png" stay up for 2 seconds. A name without "_" or without a
                        // number throws and ends the sequence.
                        int durationMillis = Integer.parseInt(tokens[1].split("\\.")[0]);

                        showLogoBitmap(bitmap);

                        Thread.sleep(durationMillis);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // finally posts LOGO_END on every exit, including exceptions not caught here,
                    // so hiding the splash does not depend on the logos succeeding.
                    handler.sendEmptyMessage(LOGO_END);
                }
            }
        }).start();
    }

    public void showLogoBitmap(final Bitmap bitmap) {
        // 通过线程切换显示当前的logo
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The splash may already be removed while logos still play; the bitmap is then
                // dropped.
                if (splashView != null) {
                    splashView.setImageBitmap(null);
                    splashView.setImageBitmap(bitmap);
                    System.gc();
                }
            }
        });
    }

    // 恢复unity窗口的焦点与显示
    public final void resumeUnityView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Called after the player is created and again after the splash is removed;
                    // any error, including a missing player, is caught and printed.
                    unityPlayer.requestFocus();
                    // 重置Unity内容
                    unityPlayer.resume();
                    unityPlayer.windowFocusChanged(true);
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                }

            }
        });
    }

    public void unregisterBatteryReceiver() {
        unregisterReceiver(batteryReceiver);
    }

    public void stopPhoneStateListen() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void unregisterConnectReceiver() {
        unregisterReceiver(connectListener);
    }


}
