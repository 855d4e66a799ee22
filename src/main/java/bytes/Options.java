/*
 * Presents a ByteString array as a random-access list, carried together with an int trie array.
 * Size and get read the array directly. Contains, indexOf and lastIndexOf reject any argument that
 * is not a ByteString before running the parent list's search.
 */
package bytes;

import java.util.RandomAccess;

public final class Options extends collections.AbstractList implements RandomAccess {
    public final ByteString[] byteStrings;
    public final int[] trie;

    public Options(ByteString[] byteStrings, int[] trie) {
        super(0);
        this.byteStrings = byteStrings;
        this.trie = trie;
    }

    @Override
    public final int getSize() {
        return this.byteStrings.length;
    }

    @Override
    public final boolean contains(Object obj) {
        // Returning early for other types stops the cast below from throwing ClassCastException,
        // so contains(null) or contains("x") simply gives false.
        if (!(obj instanceof ByteString)) {
            return false;
        }
        return super.contains((ByteString) obj);
    }

    @Override
    public final Object get(int index) {
        return this.byteStrings[index];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof ByteString)) {
            return -1;
        }
        return super.indexOf((ByteString) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof ByteString)) {
            return -1;
        }
        return super.lastIndexOf((ByteString) obj);
    }
}
