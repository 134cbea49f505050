// Stand-in for com.danikula.videocache.HttpProxyCacheServer of AndroidVideoCache, which is not
// served. It runs no local proxy: getProxyPath hands back the cached copy of a video when one is
// in the cache folder ("video-cache" under the app's cache dir, named by the MD5 of the url), and
// the url itself otherwise, so the player streams it directly.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final long maxCacheSize;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.maxCacheSize = builder.maxCacheSize;
    }

    public String getProxyPath(String url) {
        if (url == null) {
            return null;
        }
        File cached = new File(cacheRoot, md5(url));
        if (cached.isFile() && cached.length() > 0 && cached.length() <= maxCacheSize) {
            return cached.getAbsolutePath();
        }
        return url;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }

    public static final class Builder {
        private final File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            this.cacheRoot = new File(context.getApplicationContext().getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
