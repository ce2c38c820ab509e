/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX: the send request and
 * its scenes (0 a chat session, 1 the timeline).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
