// Stands for com.google.gson.GsonBuilder (a final class) under the name the code uses; hands on to one.
package com.google.gson;

public final class d_2 {
    private final GsonBuilder builder = new GsonBuilder();

    /** disableHtmlEscaping */
    public d_2 f() {
        builder.disableHtmlEscaping();
        return this;
    }

    /** create */
    public Gson b() {
        return builder.create();
    }
}
