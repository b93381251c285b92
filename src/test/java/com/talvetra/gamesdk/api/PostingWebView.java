/*
 * A Robolectric WebView shadow, enabled through @Config(shadows = …), that records the last
 * postUrl call so tests can assert what a screen posted.
 */
package com.talvetra.gamesdk.api;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, which drops postUrl, with the last post kept: its url and body. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    public String postedUrl;
    public String postedData;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postedUrl = url;
        // The body is decoded with the platform's default charset.
        postedData = new String(data);
    }
}
