/*
 * Wraps one KeyboardPlugin call in a Runnable so it can be handed to anything that runs Runnables.
 * The action code chosen at construction decides which static plugin operation run invokes.
 */
package app.keyboard;

import com.capacitorjs.plugins.keyboard.KeyboardPlugin;
import com.getcapacitor.PluginCall;

public final class KeyboardTask implements Runnable {
    public final int action;
    public final KeyboardPlugin plugin;
    public final PluginCall call;

    public KeyboardTask(KeyboardPlugin plugin, PluginCall call, int action) {
        this.action = action;
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public final void run() {
        // The action selects which plugin operation runs for the call
        switch (action) {
            case 0 -> KeyboardPlugin.f(this.plugin, this.call);
            case 1 -> KeyboardPlugin.d(this.plugin, this.call);
            // Any action other than 0 or 1, negatives included, falls through to c.
            default -> KeyboardPlugin.c(this.plugin, this.call);
        }
    }
}
