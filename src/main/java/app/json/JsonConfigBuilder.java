/*
 * Holds mutable JSON options as public fields, among them lenient parsing, default encoding,
 * pretty-print indent, class discriminator and a serializer module. It has no logic of its own.
 */
package app.json;

import app.support.TaggedInstance;

public final class JsonConfigBuilder {

  public boolean ignoreUnknownKeys;

  public boolean isLenient;

  public boolean encodeDefaults;

  public boolean allowSpecialFloatingPointValues;

  public String prettyPrintIndent;

  public boolean useArrayPolymorphism;

  public String classDiscriminator;

  public TaggedInstance serializersModule;
}
