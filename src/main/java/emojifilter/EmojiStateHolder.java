/*
 * Builds one shared TaggedDelegate(6) at class load; its payload comes from initEmojiSupport when
 * l_2.c() returns true, otherwise null.
 */
package emojifilter;

import androidx.emoji2.text.l_2;

import app.compat2.TaggedDelegate;

public final class EmojiStateHolder {
    public static final TaggedDelegate stateHolder;

    static {
        TaggedDelegate holder = new TaggedDelegate(6);
        holder.payload = l_2.c() ? holder.initEmojiSupport() : null;
        stateHolder = holder;
    }
}
