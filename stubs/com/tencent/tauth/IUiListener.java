/*
 * Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (a share service, not rebuilt): the
 * callback a share request answers.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
