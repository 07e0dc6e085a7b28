// Stand-in for the message-channel SDK (no registry serves it): the callbacks its client calls.
package com.bytedance.vemsgchannel.api;

public interface IMessageHandler {
    void onInitSuccess();

    void onFailed(int errorCode, String message);

    void onSendResult(int resultCode, String messageId);

    void onReceivedMessage(String userId, VeMessage message);

    void onConnectionStateChanged(int state);
}
