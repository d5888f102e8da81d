// Stands for the OpenTok Android SDK's Connection (see Session): a client of the session and the
// data it connected with, e.g. "id=7;role=Investigator;name=Dr Lee".
package com.opentok.android;

public class Connection {

    private final String data;

    Connection(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
