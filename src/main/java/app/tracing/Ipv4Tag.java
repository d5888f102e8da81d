/*
 * Integer-valued tag that differs from IntTag only in its type.
 */
package app.tracing;

public class Ipv4Tag extends IntTag {

  public Ipv4Tag(String name) {
    super(name);
  }

}
