package com.dalvaren.war.bridge;

import android.webkit.WebSettings;

import com.dalvaren.war.tools.LogicTools;
import com.dalvaren.war.store.WebSettingsConfig;

public class WebSettingsConfigurator {

    public static void setting(WebSettings settings) {
        if (LogicTools.GetTrue1()) {
            WebSettingsConfig.setPart1(settings);
        }

        if (LogicTools.GetTrue2()) {
            WebSettingsConfig.setPart2(settings);
            WebSettingsConfig.setPart3(settings);
        }

        if (LogicTools.GetTrue3()) {
            WebSettingsConfig.setPart4(settings);
        }
    }
}
