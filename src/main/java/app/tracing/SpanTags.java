/*
 * Holds named tag constants for HTTP, peer and database span data. Only URL, status code, method,
 * peer service and database type can be reached as fields. Each tag is built once, when the class
 * loads.
 */
package app.tracing;

public final class SpanTags {
  public static final StringTag HTTP_URL = new StringTag("http.url");
  public static final IntTag HTTP_STATUS_CODE = new IntTag("http.status_code");
  public static final StringTag HTTP_METHOD = new StringTag("http.method");
  public static final StringTag PEER_SERVICE;
  public static final StringTag DB_TYPE;

  // The remaining tags are created but not kept in fields.
  static {
    new Ipv4Tag("peer.ipv4");
    new StringTag("peer.ipv6");
    PEER_SERVICE = new StringTag("peer.service");
    new StringTag("peer.hostname");
    new IntTag("peer.port");
    new IntTag("sampling.priority");
    new StringTag("span.kind");
    new StringTag("component");
    new BooleanTag("error");
    DB_TYPE = new StringTag("db.type");
    new StringTag("db.instance");
    new StringTag("db.user");
    new StringTag("db.statement");
    new StringTag("message_bus.destination");
  }
}
