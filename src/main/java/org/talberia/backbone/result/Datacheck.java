package org.talberia.backbone.result;

import java.io.Serializable;

/** A data check that an answer failed: its id, "SOFT"/"HARD" and the message shown. */
public class Datacheck implements Serializable {
    public String id;
    public String check;
    public String message;

    public Datacheck(String id, String check, String message) {
        this.id = id;
        this.check = check;
        this.message = message;
    }
}
