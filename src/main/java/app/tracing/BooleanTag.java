/*
 * Tag whose value type is Boolean; it carries only its name.
 */
package app.tracing;

public class BooleanTag extends Tag<Boolean> {
  public BooleanTag(String name) {
    super(name);
  }
}
