package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.UploadRequest;

import java.util.List;

import io.reactivex.Single;

/** Queued task-result uploads (UploadRequest rows); the id is generated. */
public class UploadRequestDao extends BaseDao<UploadRequest> {

    public UploadRequestDao(SQLiteOpenHelper database) {
        super(database, UploadRequest.class, "id");
    }

    public List<UploadRequest> loadAllRequests() {
        return rows("1");
    }

    /** Emits the new row id when subscribed. */
    public Single<Long> insert(UploadRequest item) {
        return Single.fromCallable(() -> put(item));
    }

    public void insert(List<UploadRequest> items) {
        putAll(items);
    }

    public void update(UploadRequest item) {
        change(item);
    }
}
