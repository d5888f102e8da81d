package com.thread.TURBO.model.validic;

/**
 * An app of the Validic marketplace and whether the participant has connected it. logo_url has no
 * scheme.
 */
public class ValidicMarketplaceApp {

    public String type;
    public boolean connected;
    public String connect_url;
    public String disconnect_url;
    public String display_name;
    public String logo_url;
}
