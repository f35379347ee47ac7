/*
 * Opens a customer-service chat through the RongIM SDK once the device has a network and a chat
 * connection, then closes itself. init stops the shared UtilsLifeCycleManager, shows a progress
 * dialog and posts timeRunnable to run 1000 ms later. While offline, the runnable stops the
 * manager again and retries every 3000 ms. Once online, it opens the chat at once if the SDK
 * already reports CONNECTED; otherwise it starts the rongCloud thread, which fetches a token and
 * passes it to connect. A successful connection opens the chat and finishes, and a connection
 * error shows a toast and finishes.
 */
package com.quarivik.pone.UI.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarivik.pone.R;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.UI.Dialog.CustomProgressDialog;
import com.quarivik.pone.utils.GetRongyunToken;
import com.quarivik.pone.utils.UtilsLifeCycleManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FeedbackMidActivity extends Activity implements View.OnClickListener {
    private static final String APP_KEY = "YOUR_APP_KEY";
    public int statusBarHeight = -1;
    private ImageView iv_back;

    /**
     * Created on the thread that builds the activity, so timeRunnable runs on the main thread and
     * may touch the dialog and views.
     */
    private Handler timeHandler = new Handler();

    /**
     * Reposts itself only from the offline branch, so after the first pass that sees a network it
     * never runs again.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {

                // The SDK's status is read fresh on each pass and kept in the connectionStatus
                // field.
                connectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
                if(connectionStatus!=null&&connectionStatus== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    openRongFeedback();
                    finish();
                }
                else
                {
                    // The token fetch and connect run off the main thread, and the outcome arrives
                    // through the ConnectCallback in connect. A Java Thread can be started only
                    // once; that holds here because the online branch never reposts the runnable.
                    rongCloud.start();
                }
                // Dismissed on both online branches, before any connect result arrives; while
                // offline the dialog stays up across retries.
                loading.dismiss();
            } else
            {
                // Each offline pass stops the lifecycle manager again before the next try 3000 ms
                // later.
                disconnectPone();
                timeHandler.postDelayed(timeRunnable,3000);
            }
        }
    };
    private CustomProgressDialog loading;
    /**
     * Started only by timeRunnable, and only when a network exists but the SDK is not yet
     * connected.
     */
    Thread rongCloud = new Thread(new Runnable() {
        @Override
        public void run() {
            connect(getRongCloudToken());
        }
    });

    //判断是否可以上网
    public boolean ping() {
        // Runs the system ping command against a fixed host with 3 packets and a 100-second
        // deadline, logs all of its output, then waits for the exit code. It returns true only for
        // exit status 0. A non-zero status, an IOException or an interruption all return false,
        // and the finally block logs which of these was reached.
        String result = null;
        try {
            String ip = "www.baidu.com";
            Process p = null;
            try {
                p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.d("------ping-----", "result content : " + stringBuffer.toString());
            int status = p.waitFor();

            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            Log.d("----result---", "result = " + result);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setStatusBar and init, since both look up views from
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_mid);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBar();
        init();
    }

    private void disconnectPone()
    {
        // Stops the shared UtilsLifeCycleManager; called once from init and again on every offline
        // poll.
        UtilsLifeCycleManager.getInstance().onStop();
    }
    private void init() {
        disconnectPone();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener( this );
        // Stays visible until timeRunnable sees a network.
        loading = CustomProgressDialog.show(FeedbackMidActivity.this,true,"");
        loading.show();
        timeHandler.postDelayed(timeRunnable,1000);

    }

    RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;

        }
    }
    private void setStatusBar() {
        // If the platform has no status_bar_height dimension, statusBarHeight keeps its initial
        // -1.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // From API 19 the status bar is made translucent so the layout draws under it, and
        // title_view is sized to the status bar height to keep the content below it.
        if (Build.VERSION.SDK_INT >= 19) {
            findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            findViewById(R.id.title_view).getLayoutParams().height =statusBarHeight;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    public void finish() {
        super.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The network poll ends with the screen, so it neither reposts nor stops the device link.
        timeHandler.removeCallbacks(timeRunnable);
    }
    private void openRongFeedback()
    {
        // Builds the customer-service info with only a nickname set.
        CSCustomServiceInfo csInfo =new CSCustomServiceInfo.Builder().nickName("\u878d\u4e91").build();
        // Opens the chat with a fixed customer-service id and title; both callers finish this
        // activity right after.
        RongIM.getInstance().startCustomerServiceChat(FeedbackMidActivity.this, "YOUR_CUSTOMER_SERVICE_ID", "\u5728\u7ebf\u5ba2\u670d", csInfo);

    }
    /**
     * Requests a token using the device id from TelephonyManager, which needs the READ_PHONE_STATE
     * permission. Above API 19 it uses GetRongCloudToken2, otherwise GetRongCloudToken: API 21
     * takes the first path and API 19 the second.
     */
    private String getRongCloudToken() {
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = TelephonyMgr.getDeviceId();
        String token;
        if (android.os.Build.VERSION.SDK_INT > 19) {
            token = GetRongyunToken.GetRongCloudToken2(szImei);
        } else {
            token = GetRongyunToken.GetRongCloudToken(szImei);
        }
        return token;
    }
    //连接融云
    public void connect(String token) {

        // Connects only when the current process name equals the package name, that is, in the
        // app's main process. In any other process, or when getCurProcessName returns null, no
        // connection is made and no callback fires, so the activity stays open.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {

            /**
             * 建立与服务器的连接
             */
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    // Only logs; this callback does not finish the activity.
                    Log.d("PoneApplication", "--onTokenIncorrect");
                }

                /**
                 * 连接融云成功
                 *
                 * @param userid 当前用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    // Same outcome as the already-connected branch of timeRunnable: open the chat,
                    // then close this screen.
                    openRongFeedback();
                    finish();
                }

                /**
                 * 连接融云失败
                 *
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Shows the connection-error text and closes the screen without retrying.
                    CustomToast.show(FeedbackMidActivity.this, getString(R.string.rongcloud_connect_err_tip), Toast.LENGTH_SHORT);

                    finish();
                }


            });
        }
    }

    /**
     * Scans the running app processes for this pid and returns its process name, or null when no
     * entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

}
