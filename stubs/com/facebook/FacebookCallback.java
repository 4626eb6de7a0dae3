// Stand-in for Facebook's FacebookCallback: success, cancel or error of one request.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
