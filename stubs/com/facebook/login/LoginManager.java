// Stand-in for Facebook's LoginManager (readable name; e0 is the shortened one). Test hook: the next login's outcome.
package com.facebook.login;

import com.facebook.u;

public class LoginManager {
    public static final int SUCCESS = 0, CANCEL = 1, ERROR = 2;
    static int nextLoginResult = SUCCESS;

    public static void setNextLoginResult(int result) {
        nextLoginResult = result;
    }

    public static LoginManager getInstance() {
        return e0.g();
    }

    public void logOut() {
        u.setCurrent(null);
    }
}
