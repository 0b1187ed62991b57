package com.dalvaren.war.tools;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;

public class WebViewClickableSpan extends ClickableSpan {
    private WebView webView;
    public WebViewClickableSpan(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        int count = LogicTools.GetOne(222) * 89 - 88;
        for (int i = 0; i < count; i++) {
            super.updateDrawState(textPaint);
            textPaint.setColor(Color.RED);
            textPaint.setUnderlineText(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (LogicTools.GetTrue1()) {
            this.webView.stopLoading();
            this.webView.reload();
        }
        if (LogicTools.GetTrue2()) {
            int count = LogicTools.GetOne(56);
            int i = 0;
            while (i < count) {
                this.webView.canGoBack();
                i++;
            }
        }
        LogicTools.UselessCall2(42);
        if (LogicTools.GetTrue2()) {
            this.webView.canGoForward();
            this.webView.clearFormData();
            this.webView.clearMatches();
        }
        if (!LogicTools.GetTrue1()) {
            this.webView.clearSslPreferences();
            this.webView.computeScroll();
        }
    }
}
