// Stand-in for the message-channel SDK (no registry serves it): a message and its text.
package com.bytedance.vemsgchannel.api;

public class VeMessage {
    private final String text;

    public VeMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "VeMessage(" + text + ")";
    }
}
