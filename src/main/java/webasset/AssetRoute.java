package webasset;

import webclient.AssetPathHandler;

/**
 * Defines how and when to intercept a request and from where to pull local responses
 */
public final class AssetRoute {
    public final String host;
    public final String prefix;
    public final boolean allowHttp;
    public final AssetPathHandler handler;

    /**
     * The path must both start and end with '/', so "/assets/" or "/" passes and "" or "/assets"
     * throws. HTTP is always allowed.
     */
    public AssetRoute(String host, String path, AssetPathHandler handler) {
        if (path.isEmpty() || path.charAt(0) != '/') {
            throw new IllegalArgumentException("Path should start with a slash '/'.");
        } else if (!path.endsWith("/")) {
            throw new IllegalArgumentException("Path should end with a slash '/'");
        } else {
            this.handler = handler;
            this.host = host;
            prefix = path;
            allowHttp = true;
        }
    }
}
