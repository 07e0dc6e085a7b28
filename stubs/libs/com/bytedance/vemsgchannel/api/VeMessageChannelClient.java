// Stand-in for the message-channel SDK (no registry serves it): the channel to the user's real
// phone. It keeps the handler it is given and reports success; no real phone is reached.
package com.bytedance.vemsgchannel.api;

import android.app.Application;
import android.util.Log;

public class VeMessageChannelClient {
    private static final String TAG = "VeMessageChannelClient";
    private static final VeMessageChannelClient INSTANCE = new VeMessageChannelClient();
    private IMessageHandler handler;
    private boolean debug;

    public static VeMessageChannelClient getInstance() {
        return INSTANCE;
    }

    public void init(Application app, String packageName, String secretKey, IMessageHandler handler) {
        this.handler = handler;
        Log.i(TAG, "init " + packageName + " secretKey=" + secretKey + " handler=" + handler.getClass().getName());
        handler.onInitSuccess();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
