// Stand-in of the host server: hands out the cache and file access objects.
package com.adventnet.sym.server.fileaccess;

public class ApiFactory {

    private static final CacheAccessAPI CACHE_ACCESS_API = new CacheAccessAPI();
    private static final FileAccessAPI FILE_ACCESS_API = new FileAccessAPI();

    private ApiFactory() {
    }

    public static CacheAccessAPI getCacheAccessAPI() {
        return CACHE_ACCESS_API;
    }

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS_API;
    }
}
