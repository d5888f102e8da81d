package org.talberia.backbone.model;

import java.io.Serializable;

/** A check on an answer: check is "SOFT" or "HARD", type e.g. "NOT_BLANK". */
public class DataEditChecks implements Serializable {
    public String id;
    public String check;
    public String type;
    public String value;
}
