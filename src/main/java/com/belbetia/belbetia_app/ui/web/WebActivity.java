package com.belbetia.belbetia_app.ui.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a web page (imprint, terms, FAQ, ...) in a WebView. The presenter reads the url and hash
 * extras and posts the page to load as a sticky LoadUrlEvent. tel: and mailto: links are sent back
 * to the presenter as a LoadUrlEvent, which hands them to the dialer or the mail app.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        setContentView(webView);
        // Keeps the title and shows the up arrow.
        setupTitleActionBar((String) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadUrlEvent(LoadUrlEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        getEventBus().removeStickyEvent(event);
        // The presenter opens tel: and mailto: itself.
        if (isExternalLink(event.getUrl())) {
            return;
        }
        log(event.getUrl());
        // The hash is the anchor on the page, e.g. a FAQ entry.
        webView.loadUrl(event.getHash() != null
                ? event.getUrl() + "#" + event.getHash()
                : event.getUrl());
    }

    private static boolean isExternalLink(String url) {
        return url.startsWith("tel:") || url.startsWith("mailto:");
    }

    /**
     * Keeps page links inside this view.
     */
    private class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isExternalLink(url)) {
                postEvent(new LoadUrlEvent(WebActivity.this, url, null));
                return true;
            }
            return false;
        }
    }

    /**
     * Sent by the presenter with the page to show, and by the activity with a tel: or mailto: link
     * the presenter must open.
     */
    public static class LoadUrlEvent extends BaseEvent {

        private String url;
        private String hash;

        public LoadUrlEvent(Object source, String url, String hash) {
            super(source);
            this.url = url;
            this.hash = hash;
        }

        public String getUrl() {
            return url;
        }

        public String getHash() {
            return hash;
        }
    }
}
