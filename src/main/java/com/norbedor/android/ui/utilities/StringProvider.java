package com.norbedor.android.ui.utilities;

/**
 * Lets callers resolve string resources by id without holding a context.
 */
public interface StringProvider {

    /**
     * Returns localized string from an id
     */
    String getString(int resId);

    /**
     * Returns localized formatted string from an id
     */
    String getString(int resId, Object... formatArgs);

}
