/*
 * Shows a support web page in a WebView placed below a header bar, with a loading dialog that is
 * dismissed shortly after the page finishes. The page is the plain support URL, or the
 * game-specific URL with query parameters when the launching intent carries both "name" and
 * "metadata" extras. When the page asks for a file, the WebView's callback is stored and a chooser
 * offering gallery pick or camera capture is opened. onActivityResult then answers that callback
 * with the picked image, the captured photo or null.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.seldalia.nativesdk.LayoutIds;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.ViewIds;
import com.seldalia.nativesdk.classes.LoadingDialog;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.io.File;

public class SupportActivity extends Activity {
    /**
     * Posts the delayed dialog dismissal on the main thread; onDestroy clears its queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the WebView's pending file request; it is set to null once answered so one request
     * gets one reply.
     */
    public ValueCallback<Uri[]> filePathCallback = null;
    /**
     * The file the camera is asked to write to, set on each chooser launch.
     */
    public String photoPath;

    private void onCloseClick(View view) {
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri;
        super.onActivityResult(requestCode, resultCode, intent);
        // 10023 matches the request code passed in launchFileChooser.
        if (requestCode == 10023) {
            Uri fileUri = null;
            // A cancelled or failed pick leaves uri null.
            if (intent != null && resultCode == RESULT_OK) {
                uri = intent.getData();
            } else {
                uri = null;
            }
            // No picked image: fall back to the photo taken with the camera
            if (uri == null && this.photoPath != null) {
                File file = new File(this.photoPath);
                // photoPath is set on every launch, even when the user picks from the gallery or
                // cancels. The file exists only if the camera actually wrote it.
                if (file.exists()) {
                    fileUri = Uri.fromFile(file);
                    // Asks the media scanner to index the new photo so it shows up in the gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    uri = fileUri;
                }
            }
            if (this.filePathCallback != null) {
                Uri[] uris = null;
                if (uri != null) {
                    uris = new Uri[]{uri};
                }
                // Passing null tells the WebView the selection was cancelled, so the page is not
                // left waiting.
                this.filePathCallback.onReceiveValue(uris);
                this.filePathCallback = null;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySupport);

        findViewById(ViewIds.closeButton).setOnClickListener(this::onCloseClick);

        // Created in code and added with addContentView below, so it can sit under the header bar
        // from the layout.
        final WebView webView = new WebView(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits 100 ms after the page finishes before dismissing the dialog.
                handler.postDelayed(this::closeLoading, 100L);
            }

            private void closeLoading() {
                LoadingDialog.getInstance(SupportActivity.this).dismissSafely(SupportActivity.this);
            }

        });
        String webUrl = getString(ResourceIds.supportUrl);
        String name = getIntent().getStringExtra("name");
        String metadata = getIntent().getStringExtra("metadata");
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(metadata)) {
            // Example: name "g" and metadata "m" produce "?game=g&metadata=m&lang=" followed by
            // AppConfig.language.
            String params = String.format("?game=%s&metadata=%s&lang=%s", name, metadata, AppConfig.language);
            webUrl = getString(ResourceIds.supportGameUrl) + params;
        }
        SdkUtils.logDebug("Support url: " + webUrl);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                SupportActivity.this.filePathCallback = filePathCallback;
                launchFileChooser(SupportActivity.this);
                // Returning true tells the WebView this activity will answer filePathCallback.
                return true;
            }
        });
        webView.loadUrl(webUrl);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin equals the header bar's layout height, so the WebView starts below the
        // bar and leaves the close button reachable.
        layoutParams.topMargin = findViewById(ViewIds.headerBar).getLayoutParams().height;
        addContentView(webView, layoutParams);

        // The dialog is dismissed by onPageFinished or, if the activity ends first, by onDestroy.
        LoadingDialog.show(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LoadingDialog.getInstance(this).dismissSafely(this);
        // Drops any pending dismissal posted by onPageFinished after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
    }

    public static void launchFileChooser(SupportActivity supportActivity) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamped name under the app's "share" external files directory gives each capture
        // its own file.
        supportActivity.photoPath = supportActivity.getExternalFilesDir("share").getPath() + "/" + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(supportActivity, supportActivity.getPackageName() + ".fp", new File(supportActivity.photoPath)));
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(supportActivity.photoPath)));
        }
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_TITLE, "Please select your screenshot");
        chooser.putExtra(Intent.EXTRA_INTENT, pickIntent);
        // The camera intent is offered next to the gallery picker as an extra choice in the same
        // chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        supportActivity.startActivityForResult(chooser, 10023);
    }
}
