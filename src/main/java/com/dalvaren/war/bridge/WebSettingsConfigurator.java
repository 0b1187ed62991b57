package com.dalvaren.war.bridge;

import android.webkit.WebSettings;

import com.dalvaren.war.tools.LogicTools;
import com.dalvaren.war.store.WebSettingsConfig;

public class WebSettingsConfigurator {

    public static void setting(WebSettings settings) {
        if (LogicTools.GetTrue1()) {
            WebSettingsConfig.setJavaScriptAndZoom(settings);
        }

        if (LogicTools.GetTrue2()) {
            WebSettingsConfig.setStorageAndViewport(settings);
            WebSettingsConfig.setTextZoomMediaAndFileUrls(settings);
        }

        if (LogicTools.GetTrue3()) {
            WebSettingsConfig.setMixedContent(settings);
        }
    }
}
