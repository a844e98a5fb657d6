package com.valtarex.mtp.core.i18n;

import java.util.ResourceBundle;

/**
 * Stand-in for the platform's message lookup: texts come from one message bundle.
 */
public class TafI18n {

    private final ResourceBundle bundle;

    public TafI18n(String bundleName) {
        this.bundle = ResourceBundle.getBundle(bundleName);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
