/* Stand-in for the QQ open SDK (the QQ app is another program on the phone): hears the share result. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
