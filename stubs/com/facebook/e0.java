// Stand-in for Facebook's FacebookCallback (shortened name e0): a = error.
package com.facebook;

public interface e0 {
    void onSuccess(Object result);

    void onCancel();

    void a(g0 error);
}
