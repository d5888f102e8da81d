// Stands for retrofit2.converter.gson.GsonConverterFactory under the name the code uses.
package uf;

import retrofit2.converter.gson.GsonConverterFactory;

public final class a_2 {
    private a_2() {
    }

    /** GsonConverterFactory.create() */
    public static GsonConverterFactory f() {
        return GsonConverterFactory.create();
    }
}
