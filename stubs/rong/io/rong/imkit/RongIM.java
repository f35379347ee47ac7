// Stand-in for the chat SDK's RongIM: a plain replacement of the sign-in and chat service so the
// app runs without it; it does not talk to any chat server. A token is accepted when it reads
// "<userId>@stand-in" with a non-empty user id. Two members the app does not call let a test or
// a run play the chat server: refuseConnect (the server refuses every connection with an error
// code, as CameraStandIn.setEmergency plays the camera) and the SDK's own disconnect (signs out).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;

public class RongIM
{
    private static final String TOKEN_SUFFIX = "@stand-in";
    private static final RongIM sInstance = new RongIM();

    private volatile RongIMClient.ConnectionStatusListener.ConnectionStatus mStatus =
            RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static volatile RongIMClient.ErrorCode sRefusal;

    public static RongIM getInstance()
    {
        return sInstance;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus()
    {
        return mStatus;
    }

    /** While code is not null, every connect answers onError(code); null ends the refusal. */
    public static void refuseConnect(RongIMClient.ErrorCode code)
    {
        sRefusal = code;
    }

    public void disconnect()
    {
        mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    /**
     * Answers on the main looper: onError while connections are refused, else onSuccess with the
     * token's user id, else onTokenIncorrect.
     */
    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                RongIMClient.ErrorCode refusal = sRefusal;
                if (refusal != null)
                {
                    sInstance.mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
                    if (callback != null)
                        callback.onError(refusal);
                    return;
                }
                String userId = null;
                if (token != null && token.endsWith(TOKEN_SUFFIX))
                    userId = token.substring(0, token.length() - TOKEN_SUFFIX.length());
                if (userId == null || userId.isEmpty())
                {
                    sInstance.mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT;
                    if (callback != null)
                        callback.onTokenIncorrect();
                    return;
                }
                sInstance.mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
                if (callback != null)
                    callback.onSuccess(userId);
            }
        });
        return sInstance;
    }

    public void startCustomerServiceChat(Context context, String customServiceId, String title,
                                         CSCustomServiceInfo info)
    {
        Intent intent = new Intent(context, CustomerServiceActivity.class);
        intent.putExtra(CustomerServiceActivity.EXTRA_SERVICE_ID, customServiceId);
        intent.putExtra(CustomerServiceActivity.EXTRA_TITLE, title);
        if (info != null)
            intent.putExtra(CustomerServiceActivity.EXTRA_NICK_NAME, info.getNickName());
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
