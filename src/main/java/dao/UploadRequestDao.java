package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.UploadRequest;

import java.util.List;

import yd.q_2;

/** Queued task-result uploads (UploadRequest rows); the id is generated. */
public class UploadRequestDao extends BaseDao<UploadRequest> {

    public UploadRequestDao(SQLiteOpenHelper database) {
        super(database, UploadRequest.class, "id");
    }

    public List<UploadRequest> loadAllRequests() {
        return rows("1");
    }

    /** Emits the new row id when subscribed. */
    public q_2<Long> insert(UploadRequest item) {
        return q_2.d(() -> put(item));
    }

    public void insert(List<UploadRequest> items) {
        putAll(items);
    }

    public void update(UploadRequest item) {
        change(item);
    }
}
