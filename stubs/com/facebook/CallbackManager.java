// Stand-in for Facebook's CallbackManager: receives the activity results the host forwards.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
