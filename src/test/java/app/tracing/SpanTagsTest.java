/*
 * Checks the names SpanTags gives the shared trace tags.
 */
package app.tracing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpanTagsTest {

    @Test
    public void sharedTagsCarryTheirNames() {
        assertEquals("http.url", SpanTags.HTTP_URL.getName());
        assertEquals("http.status_code", SpanTags.HTTP_STATUS_CODE.getName());
        assertEquals("http.method", SpanTags.HTTP_METHOD.getName());
        assertEquals("peer.service", SpanTags.PEER_SERVICE.getName());
        assertEquals("db.type", SpanTags.DB_TYPE.getName());
    }
}
