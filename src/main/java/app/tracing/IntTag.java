/*
 * Tag whose value type is Integer; it carries only its name.
 */
package app.tracing;

public class IntTag extends Tag<Integer> {
  public IntTag(String name) {
    super(name);
  }
}
