// Stand-in for the chat SDK's CSCustomServiceInfo: a plain replacement of the sign-in and chat
// service so the app runs without it; it only carries the customer's nick name.
package io.rong.imlib.model;

public class CSCustomServiceInfo
{
    private final String mNickName;

    private CSCustomServiceInfo(String nickName)
    {
        mNickName = nickName;
    }

    public String getNickName()
    {
        return mNickName;
    }

    public static class Builder
    {
        private String mNickName;

        public Builder nickName(String nickName)
        {
            mNickName = nickName;
            return this;
        }

        public CSCustomServiceInfo build()
        {
            return new CSCustomServiceInfo(mNickName);
        }
    }
}
