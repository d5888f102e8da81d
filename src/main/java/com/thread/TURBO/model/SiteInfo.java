package com.thread.TURBO.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The sites the participant has been assigned to, oldest first.
 */
public class SiteInfo {

    private List<SiteMeta> sites = new ArrayList<>();

    public static class SiteMeta {
        private String siteId;
        private String participantId;

        public String getSiteId() {
            return siteId;
        }

        public String getParticipantId() {
            return participantId;
        }
    }

    public void add(SiteMeta siteMeta) {
        sites.add(siteMeta);
    }

    /**
     * The site assigned last, or null when there is none.
     */
    public SiteMeta getLatestSiteInfo() {
        return sites == null || sites.isEmpty() ? null : sites.get(sites.size() - 1);
    }
}
