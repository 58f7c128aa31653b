package com.solvifen.swiss.provide.utils;

import android.content.Context;

public class DateUtils {

    /**
     * True when the context's language is Chinese.
     */
    public static boolean isZh(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("zh");
    }
}
