/*
 * A consent tied to a cohort, by its id and name.
 */
package org.talberia.backbone.model;

import java.io.Serializable;

public class AssociatedConsent implements Serializable {
    public String consentId;
    public String consentName;
}
