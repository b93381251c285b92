/*
 * Downloads a bitmap by URL on a new thread for each request, then sets it on the view and calls
 * the optional listener on the main thread. Requests with cache set keep the bitmap in a static
 * map keyed by URL. Failures are only logged and leave the view unchanged.
 */
package com.talvetra.gamesdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 在后台线程加载图片，在主线程设置到 ImageView 上
 */
class ImageLoader {
    interface Listener {
        void onImageLoaded(ImageView view, Bitmap bitmap);
    }

    private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Log4Android log = new Log4Android("ImageLoader");

    static void loadImage(final ImageRequest request, final ImageView view, final Listener listener) {
        // Locked because worker threads write to the same map.
        synchronized (cache) {
            Bitmap cached = cache.get(request.url);
            if (cached != null) {
                // A cache hit is shown on the calling thread, so loadImage must be called on the
                // main thread.
                show(view, cached, listener);
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(request.url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data that is not an image.
                    if (bitmap == null) {
                        log.error("not an image: " + request.url);
                        return;
                    }
                    // Without cache set, the same URL is downloaded again on every request.
                    if (request.cache) {
                        synchronized (cache) {
                            cache.put(request.url, bitmap);
                        }
                    }
                    // Views may only be touched on the main thread, so the result is posted there.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(view, bitmap, listener);
                        }
                    });
                } catch (Exception e) {
                    log.error("load failed: " + request.url, e);
                }
            }
        }).start();
    }

    private static void show(ImageView view, Bitmap bitmap, Listener listener) {
        view.setImageBitmap(bitmap);
        if (listener != null) {
            listener.onImageLoaded(view, bitmap);
        }
    }
}
