/*
 * Hosts the game for the SDK. onCreate installs a bridge and then calls CocosManager.init. Every
 * later lifecycle callback and activity result first calls super, then passes the same arguments
 * on to CocosManager. The bridge appends each script to the static list evaluated, which grows for
 * the life of the process, and echoes it to standard output only while print is true.
 */
package com.seldalia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldalia.cocossdk.CocosManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, as a Cocos game has it: init in onCreate, the lifecycle forwarded to the SDK,
 * and a bridge that keeps (and prints) each line of JavaScript the SDK hands it.
 */
public class GameActivity extends Activity {
    /**
     * Static, so it outlives any one Activity, and other classes can read every script evaluated
     * so far, in order.
     */
    public static final List<String> evaluated = new ArrayList<>();
    public static boolean print = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init, so a script evaluated from init onward already reaches the list.
        CocosManager.setJavascriptJavaBridge(script -> {
            evaluated.add(script);
            if (print) {
                System.out.println("evalString: " + script);
            }
        });
        CocosManager.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CocosManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CocosManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CocosManager.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CocosManager.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CocosManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CocosManager.onActivityResult(requestCode, resultCode, data);
    }
}
