// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (never produced here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private PendingDynamicLinkData() {
    }

    public Uri getLink() {
        return null;
    }
}
