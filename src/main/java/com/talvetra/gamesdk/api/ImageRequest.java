/*
 * Value read by ImageLoader: url is both the source and the cache key.
 */
package com.talvetra.gamesdk.api;

/**
 * 一张要加载的图片：地址，以及是否在内存里缓存
 */
class ImageRequest {
    final String url;
    final boolean cache;

    ImageRequest(String url, boolean cache) {
        this.url = url;
        this.cache = cache;
    }
}
