/*
 * Immutable ReadableValue holding one boolean, which getValue returns boxed as a Boolean.
 */
package emojifilter;

import runtime.ReadableValue;

public final class BooleanValueState implements ReadableValue {
    public final boolean value;

    public BooleanValueState(boolean value) {
        this.value = value;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }
}
