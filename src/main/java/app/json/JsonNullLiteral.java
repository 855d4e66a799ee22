/*
 * Represents the JSON null scalar as one shared instance whose content, and therefore its
 * toString, is the text null.
 */
package app.json;

import app.base.Lazies;
import app.base.LazyMode;

public final class JsonNullLiteral extends JsonScalar {
    public static final JsonNullLiteral INSTANCE;

    static {
        INSTANCE = new JsonNullLiteral();
        Lazies.lazy(LazyMode.PUBLICATION, JsonNullLazyInit.INSTANCE);
    }

    @Override
    public final String getContent() {
        return "null";
    }
}
