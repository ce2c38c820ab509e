/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage: the shared page with
 * its title, description and thumbnail.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumb;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap bitmap) {
        // Keeps the Bitmap as is; the WeChat SDK compresses it into thumbData bytes.
        this.thumb = bitmap;
    }
}
