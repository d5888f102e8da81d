package com.thread.TURBO.dailysummary;

import java.util.ArrayList;
import java.util.List;

/** A task's completions on one day: "time*responseId" entries and the response ids. */
public class CompletionSummary {
    public List<String> timestamps = new ArrayList<>();
    public List<String> responseIds = new ArrayList<>();

    public CompletionSummary() {
    }

    public CompletionSummary(List<String> timestamps, List<String> responseIds) {
        this.timestamps = timestamps;
        this.responseIds = responseIds;
    }
}
