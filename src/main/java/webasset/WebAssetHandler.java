/*
 * Keeps one list used two ways: offer and poll treat it as a binary max-heap of ints, while
 * shouldInterceptRequest reads its items as AssetRoute rules for WebView requests. Routes are
 * tried in list order; for a matching one, plugin path handlers answer first, then a file under
 * the www asset folder is streamed, and null comes back if no route yields a response.
 */
package webasset;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import webclient.AssetClient;
import webclient.AssetPathHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.cordova.CordovaPluginPathHandler;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.l0_2;
import org.apache.cordova.o_2;

import collections.ListUtils;

import runtime.Failures;

public final class WebAssetHandler {
    /**
     * Holds Integers for offer and poll, and AssetRoute items for shouldInterceptRequest; the
     * list-taking constructor keeps the given list itself, not a copy.
     */
    public final ArrayList entries;

    public WebAssetHandler(ArrayList entryList) {
        entries = entryList;
    }

    public WebAssetHandler() {
        entries = new ArrayList();
    }

    public void offer(int e) {
        ArrayList queue = entries;
        // Returns without adding when e already equals the top (index 0) or the last element;
        // copies elsewhere in the heap can still be added.
        if (!queue.isEmpty() && (((Number)queue.get(0)).intValue() == e || ((Number)queue.get(queue.size() - 1)).intValue() == e)) {
            return;
        }
        else {
            int size = queue.size();
            queue.add(e);
            while(size > 0) {
                // Parent of slot n is ((n + 1) >>> 1) - 1, e.g. slot 4 gives 1. Example: offering
                // 10 to [9, 4] moves 9 to slot 2 and writes 10 to slot 0, giving [10, 4, 9].
                int parentIdx = (size + 1 >>> 1) - 1;
                int parent = ((Number)queue.get(parentIdx)).intValue();
                if (e <= parent) {
                    break;
                }
                queue.set(size, parent);
                size = parentIdx;
            }

            queue.set(size, e);
        }
    }


    public int poll() {
        ArrayList queue = this.entries;
        int result;
        if (queue.size() <= 0) {
            // An empty list fails with the message Set is empty instead of returning a value.
            Failures.fail("Set is empty");
            throw null;
        } else {
            result = ((Number)queue.get(0)).intValue();
            // Keeps removing the top while it equals result, so copies of the maximum that rise to
            // the top are dropped too. Example: [9, 9, 4] returns 9 and leaves [4].
            while(!queue.isEmpty() && ((Number)queue.get(0)).intValue() == result) {
                queue.set(0, ListUtils.last(queue));
                queue.remove(queue.size() - 1);
                int size = queue.size();
                int middle = queue.size() >>> 1;
                int cursor = 0;

                while (cursor < middle) {
                    int current = ((Number)queue.get(cursor)).intValue();
                    int rightIndex = (cursor + 1) * 2;
                    int leftIndex = rightIndex - 1;
                    int left = ((Number)queue.get(leftIndex)).intValue();
                    if (rightIndex < size) {
                        int right = ((Number)queue.get(rightIndex)).intValue();
                        // The larger child swaps with the current value; on equal children the
                        // left one is used.
                        if (right > left) {
                            if (right > current) {
                                queue.set(cursor, right);
                                queue.set(rightIndex, current);
                                cursor = rightIndex;
                                continue;
                            }

                            break;
                        }
                    }

                    if (left <= current) {
                        break;
                    }

                    queue.set(cursor, left);
                    queue.set(leftIndex, current);
                    cursor = leftIndex;
                }
            }

            return result;
        }
    }


    public WebResourceResponse shouldInterceptRequest(Uri uri) {
        ArrayList routes = entries;
        int size = routes.size();
        int index = 0;
        WebResourceResponse response;
        while (true) {
            response = null;
            if (index >= size) {
                return response;
            }
            AssetRoute route = (AssetRoute) routes.get(index);
            index++;
            String prefix = route.prefix;
            AssetPathHandler handler;
            // A route matches only an http or https URI whose authority equals host and whose path
            // starts with prefix; http also needs allowHttp.
            if (uri.getScheme().equals("http") && !route.allowHttp || !uri.getScheme().equals("http") && !uri.getScheme().equals("https") || !uri.getAuthority().equals(route.host) || !uri.getPath().startsWith(prefix)) {
                handler = null;
            } else {
                handler = route.handler;
            }

            if (handler == null) {
                continue;
            }

            // replaceFirst takes prefix as a regular expression; e.g. /app/css/a.css with prefix
            // /app/ becomes css/a.css.
            String path = uri.getPath().replaceFirst(prefix, "");
            AssetClient client = handler.client;
            SystemWebViewEngine engine = handler.engine;

            try {
                // Path handlers from plugins get first try, in iteration order; the first non-null
                // response is returned at once.
                l0_2 pluginManager = client.owner.h;
                if (pluginManager != null) {
                    ArrayList pathHandlers = new ArrayList<>();
                    for (o_2 plugin : (Collection<o_2>) pluginManager.a.values()) {
                        if (plugin != null && plugin.getPathHandler() != null) {
                            pathHandlers.add(plugin.getPathHandler());
                        }
                    }

                    Iterator iterator = pathHandlers.iterator();
                    while (iterator.hasNext()) {
                        CordovaPluginPathHandler pathHandler = (CordovaPluginPathHandler) iterator.next();
                        if (pathHandler.getPathHandler() != null) {
                            response = pathHandler.getPathHandler().handle(path);
                            if (response != null) {
                                return response;
                            }
                        }
                    }
                }

                // An empty remainder, as for a request to the bare prefix, serves index.html.
                if (path.isEmpty()) {
                    path = "index.html";
                }
                // Files are read from the "www/" asset folder.
                InputStream stream = engine.a.getContext().getAssets().open("www/" + path, AssetManager.ACCESS_STREAMING);
                // Starts as text/html; .js and .mjs get application/javascript and .wasm
                // application/wasm, others are looked up by extension.
                String mimeType = "text/html";
                String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                if (extension != null) {
                    if (path.endsWith(".js") || path.endsWith(".mjs")) {
                        mimeType = "application/javascript";
                    } else if (path.endsWith(".wasm")) {
                        mimeType = "application/wasm";
                    } else {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                }

                response = new WebResourceResponse(mimeType, null, stream);
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("SystemWebViewClient", exception.getMessage());
            }

            if (response != null) {
                break;
            }
        }
        return response;
    }

}
