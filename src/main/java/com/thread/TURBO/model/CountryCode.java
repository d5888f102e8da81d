package com.thread.TURBO.model;

import android.graphics.drawable.Drawable;

/**
 * A dialling code entry: country name, ISO code and dial code; imageFile is the flag, set once
 * loaded.
 */
public class CountryCode {

    public String name;
    public String code;
    public String dial_code;
    public transient Drawable imageFile;
}
