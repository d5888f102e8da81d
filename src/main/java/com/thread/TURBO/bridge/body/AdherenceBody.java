/*
 * Wraps the local task adherence rows in one results list, which setResults fills before the body
 * is sent.
 */
package com.thread.TURBO.bridge.body;

import com.thread.TURBO.data.db.entity.TaskAdherence;

import java.util.List;

/**
 * Uploads the local adherence counts.
 */
public class AdherenceBody {

    private List<TaskAdherence> results;

    public void setResults(List<TaskAdherence> results) {
        this.results = results;
    }
}
