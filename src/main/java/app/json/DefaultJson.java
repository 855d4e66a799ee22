/*
 * A concrete JsonFormat that passes its settings and serializer module straight to the base
 * constructor; JsonFormat.Default is an instance of it.
 */
package app.json;

import app.support.TaggedInstance;

public final class DefaultJson extends JsonFormat {
    public DefaultJson(JsonSettings configuration, TaggedInstance serializersModule) {
        super(configuration, serializersModule);
    }
}
