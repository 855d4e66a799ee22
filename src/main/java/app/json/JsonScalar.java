/*
 * Base for JSON scalar items whose toString returns whatever getContent supplies.
 */
package app.json;

public abstract class JsonScalar extends JsonItem {

  @Override
  public String toString() {
    return getContent();
  }

  public abstract String getContent();
}
