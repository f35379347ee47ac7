// Stand-in for the chat SDK's RongIMClient: a plain replacement of the sign-in and chat service so
// the app runs without it; it does not talk to any chat server.
package io.rong.imlib;

public class RongIMClient
{
    public interface ConnectionStatusListener
    {
        enum ConnectionStatus
        {
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            NETWORK_UNAVAILABLE,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT
        }
    }

    public enum ErrorCode
    {
        RC_CONN_ID_REJECT,
        RC_CONN_NOT_AUTHRORIZED,
        RC_NET_UNAVAILABLE,
        UNKNOWN
    }

    public abstract static class ConnectCallback
    {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
