/*
 * Immutable pairing of a host and path prefix with the loader that answers matching requests.
 * Routes are collected into a list held by a loader.
 */
package webasset;

// Requests for authority whose path starts with pathPrefix are answered through handler.
public final class AssetRoute {
    public final String authority;
    public final String pathPrefix;
    public final AssetLoader handler;

    public AssetRoute(String authority, String pathPrefix, AssetLoader handler) {
        this.authority = authority;
        this.pathPrefix = pathPrefix;
        this.handler = handler;
    }
}
