/*
 * Lists the participant's documents and opens one when tapped. onCreate asks the data provider for
 * the list and keeps the models and their file names in two parallel lists, so a tapped position
 * maps straight to its model. A tap fetches that document by consentId and the current study
 * version, writes the body to a cache file, and opens ViewWebDocumentActivity on the file's path.
 * Both requests go to SubscriptionHelper; failures are only logged, so the screen stays as it was.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.utils.ObservableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.logging.AppLogger;
import app.logging.LogTags;
import okhttp3.ResponseBody;
import subscriptions.SubscriptionHelper;

/**
 * The participant's documents (the profile's "documents" row, or a notification's documents
 * link): their names from the server; a tapped one is fetched and shown as a web document.
 */
public class DocumentsActivity extends AppCompatActivity {

    /**
     * Extra key that newIntent fills with the opening task's identifier.
     */
    public static final String EXTRA_TASK_ID = "DocumentsActivity.taskId";

    private final List<DocumentModel> documents = new ArrayList<>();
    private ArrayAdapter<String> names;

    public static Intent newIntent(Context context, Task task) {
        return new Intent(context, DocumentsActivity.class).putExtra(EXTRA_TASK_ID, task.getIdentifier());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        ListView list = findViewById(R.id.documents_list);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(names);
        // The empty view shows whenever the adapter has no items: before loading finishes, after a
        // failed load, or when the server returns none.
        list.setEmptyView(findViewById(R.id.documents_empty));
        // The position indexes documents directly, which holds because showDocuments fills both
        // lists in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> openDocument(documents.get(position)));
        SubscriptionHelper.add(MainApp.dataProvider.getDocuments()
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::showDocuments, e -> AppLogger.warn(LogTags.API, "Documents not loaded: " + e)));
    }

    /**
     * Both lists are cleared first, so a repeated load replaces the entries instead of appending
     * duplicates.
     */
    private void showDocuments(List<DocumentModel> loaded) {
        documents.clear();
        names.clear();
        for (DocumentModel document : loaded) {
            documents.add(document);
            names.add(document.fileName);
        }
        names.notifyDataSetChanged();
    }

    private void openDocument(DocumentModel document) {
        SubscriptionHelper.add(MainApp.dataProvider.fetchDocument(document.consentId, MainApp.dataProvider.getStudyVersion())
                .compose(ObservableUtils.applyDefault())
                .subscribe(body -> showDocument(document, body), e -> AppLogger.warn(LogTags.API, "Document not loaded: " + e)));
    }

    /**
     * Runs as the success consumer, so an exception from the file write is handed to the
     * subscription's error handler and logged.
     */
    private void showDocument(DocumentModel document, ResponseBody body) throws Exception {
        // Named by consentId, so opening the same document again overwrites the earlier copy.
        File file = new File(new File(getCacheDir(), "documents"), document.consentId + ".html");
        // Creates cache/documents on first use; the call does nothing when the directory already
        // exists.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Reads the whole response into memory before writing it.
            out.write(body.bytes());
        }
        startActivity(ViewWebDocumentActivity.newIntent(this, document.fileName, file.getAbsolutePath()));
    }
}
