/*
 * Another concrete JsonFormat subclass that adds nothing and forwards its settings and module to
 * the base constructor.
 */
package app.json;

import app.support.TaggedInstance;

public final class JsonFormatImpl extends JsonFormat {
    public JsonFormatImpl(JsonSettings configuration, TaggedInstance serializersModule) {
        super(configuration, serializersModule);
    }
}
