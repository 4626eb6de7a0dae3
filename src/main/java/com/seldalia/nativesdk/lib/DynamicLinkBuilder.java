/*
 * Turns a long link into a Firebase short dynamic link and always hands the caller a usable URL
 * through LinkCallback. That URL is the short link when Firebase returns one, and otherwise the
 * link it was given. generateLink starts the request, and onDynamicLinkComplete, run by the task
 * listener, chooses which link to deliver.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.seldalia.nativesdk.utils.SdkUtils;

public final class DynamicLinkBuilder {
    public final Activity activity;
    public final String dynamicLinkDomain;
    public final LinkCallback callback;

    public DynamicLinkBuilder(Activity activity, String dynamicLinkDomain, LinkCallback callback) {
        this.activity = activity;
        this.dynamicLinkDomain = dynamicLinkDomain;
        this.callback = callback;
    }

    public final void generateLink(String dynamicLink) {
        String domainUrl = dynamicLinkDomain;

        // With no domain prefix there is nothing to shorten, so the callback runs at once on the
        // calling thread with the unchanged link.
        if (domainUrl == null || domainUrl.equals("")) {
            callback.onLinkReady(dynamicLink);
            return;
        }

        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        // The completion listener is registered with the activity, so it follows that activity's
        // lifecycle as the Tasks API defines for activity-scoped listeners.
        dynamicLinks.createDynamicLink().setLink(Uri.parse(dynamicLink)).setDomainUriPrefix(domainUrl).buildShortDynamicLink()
                .addOnCompleteListener(activity, task -> DynamicLinkBuilder.this.onDynamicLinkComplete(dynamicLink, task));
    }

    private void onDynamicLinkComplete(String dynamicLink, Task<ShortDynamicLink> task) {
        String resultLink = null;
        if (task.isSuccessful()) {
            // Short link created
            ShortDynamicLink shortDynamicLink = task.getResult();
            Uri shortLink = shortDynamicLink.getShortLink();
            if (shortLink != null) {
                resultLink = shortLink.toString();
            }
        } else {
            if (task.getException() != null) {
                SdkUtils.logError(task.getException().getLocalizedMessage());
            } else {
                SdkUtils.logError("unknown error");
            }
        }

        // A failed task or a missing short link falls back to the original link, so each
        // completion delivers exactly one URL to the callback.
        if (resultLink != null) {
            callback.onLinkReady(resultLink);
        } else {
            callback.onLinkReady(dynamicLink);
        }
    }

    public interface LinkCallback {
        void onLinkReady(String url);
    }
}
