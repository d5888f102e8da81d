/*
 * Base for typed tags: it stores the name given at construction, while T fixes the value type.
 */
package app.tracing;

public abstract class Tag<T> {
  protected final String name;

  public Tag(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
