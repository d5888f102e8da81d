/*
 * A study cohort with the consents tied to it; the consent list is created empty on first access,
 * so getAssociatedConsentList and toSort never see null.
 */
package org.talberia.backbone.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cohort implements Serializable {
    public String cohortId;
    public String cohortName;
    private List<AssociatedConsent> associatedConsentList;

    public List<AssociatedConsent> getAssociatedConsentList() {
        if (associatedConsentList == null) {
            associatedConsentList = new ArrayList<>();
        }
        return associatedConsentList;
    }

    /** Puts the associated consents in name order. */
    public void toSort() {
        // String.valueOf turns a null name into the text "null", which sorts among the names
        // instead of throwing.
        Collections.sort(getAssociatedConsentList(), (a, b) -> String.valueOf(a.consentName).compareTo(String.valueOf(b.consentName)));
    }
}
