/*
 * Tag whose value type is String; it carries only its name.
 */
package app.tracing;

public class StringTag extends Tag<String> {
  public StringTag(String name) {
    super(name);
  }
}
