package fr.fentefen.lefigarov3;

import com.google.gson.Gson;

public class CommonsLowerBase {

    /**
     * Process-wide Gson used for every JSON read and write of the app.
     */
    public static final Gson sGson = new Gson();
}
