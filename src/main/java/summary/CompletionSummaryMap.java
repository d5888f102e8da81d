package summary;

import com.thread.TURBO.dailysummary.CompletionSummary;

import java.util.HashMap;
import java.util.Map;

/** Completion summaries by survey/task id, kept in PreferenceStore. */
public class CompletionSummaryMap {
    public Map<String, CompletionSummary> summaries = new HashMap<>();
}
