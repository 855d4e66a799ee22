/*
 * Converts values to and from JSON text using a settings object and a serializer module fixed at
 * construction. Decoding scans the string with a TextScanner, runs a StreamDecoder over the
 * deserializer's descriptor and then requires that the scanner has reached the end of input.
 * Encoding borrows a char buffer from the shared CharPool under its lock and writes through a
 * StreamEncoder into a holder, using the plain or the indenting writer depending on prettyPrint,
 * then returns the holder's text. A shared Default instance is built once in the static
 * initializer.
 */
package app.json;

import app.codec.CharPool;
import app.codec.IndentingWriter;
import app.codec.StreamDecoder;
import app.codec.StreamEncoder;
import app.codec.TextScanner;
import app.collect.ObjectDeque;
import app.compat2.TaggedDelegate;
import app.dialog.TaggedCallback;
import app.dialog.TaggedHolder;
import app.enums.EnumSupport;
import app.modules.ModuleDefaults;
import app.serialization.StringCodec;
import app.serialization.ValueSerializer;
import app.support.TaggedInstance;

public abstract class JsonFormat implements StringCodec {
    public static final DefaultJson Default;
    public final JsonSettings configuration;
    public final TaggedDelegate cache;
    public final TaggedInstance serializersModule;

    static {
        // Default is created once, when the class loads, with ModuleDefaults.DEFAULT as its
        // serializer module.
        Default = new DefaultJson(new JsonSettings(false, false, false, true, "    ", "type", true), ModuleDefaults.DEFAULT);
    }

    public JsonFormat(JsonSettings configuration, TaggedInstance serializersModule) {
        this.configuration = configuration;
        this.serializersModule = serializersModule;
        this.cache = new TaggedDelegate(21);
    }

    /**
     * The StreamDecoder reads from the same scanner that is checked for leftover input afterwards,
     * so the decoder and the end-of-input test see one shared position.
     */
    public final Object decodeFromString(ValueSerializer deserializer, String string) {
        TextScanner reader = new TextScanner(string);
        Object result = new StreamDecoder(this, 1, reader, deserializer.getDescriptor()).decode(deserializer);
        // Token 10 marks the end of the input
        if (reader.nextToken() == 10) {
            return result;
        }
        // Trailing content after a complete value is rejected, and the message quotes the
        // character just before the scanner's current position.
        TextScanner.fail(reader, "Expected EOF after parsing, but had " + string.charAt(reader.position - 1) + " instead", 0, 6);
        throw null;
    }

    public final String encodeToString(ValueSerializer serializer, Object value) {
        TaggedHolder holder = new TaggedHolder();
        char[] buffer;
        // Reuse a pooled buffer when one is available
        synchronized (CharPool.lock) {
            ObjectDeque pool = CharPool.buffers;
            // CharPool.size tracks the characters held in the pool, so taking a buffer subtracts
            // its length; both changes happen inside the lock so the deque and the counter stay in
            // step.
            buffer = pool.isEmpty() ? null : (char[]) pool.removeLast();
            if (buffer != null) {
                CharPool.size -= buffer.length;
            }
        }
        if (buffer == null) {
            // With an empty pool, a fresh 128-character buffer is allocated instead.
            buffer = new char[128];
        }
        holder.data = buffer;
        try {
            StreamEncoder[] serializers = new StreamEncoder[EnumSupport.ordinals(4).length];
            TaggedCallback callback;
            // prettyPrint selects an IndentingWriter over the plain TaggedCallback; both write
            // into the same holder, whose text is returned.
            if (configuration.prettyPrint) {
                callback = new IndentingWriter(holder, this);
            } else {
                callback = new TaggedCallback(holder);
            }
            new StreamEncoder(callback, this, 1, serializers).encode(serializer, value);
            return holder.toString();
        } finally {
            // Runs even when encoding throws, so the pooled or newly allocated buffer is handed
            // back through the holder every time.
            holder.recycleBuffer();
        }
    }
}
