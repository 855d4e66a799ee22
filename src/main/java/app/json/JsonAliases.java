/*
 * Runtime-retained annotation carrying an array of alternative names that can be read through
 * reflection.
 */
package app.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonAliases {
  String[] names();
}
