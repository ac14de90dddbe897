package com.ixbetor.espardframework.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that shows either an http(s) image URL, loaded off the main thread and kept in a
 * memory cache, or a bundled drawable/mipmap given by name. The plain view tag is left to callers.
 */
public class AMSmartImageView extends ImageView {

    private static final ExecutorService loader = Executors.newFixedThreadPool(2);
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The url whose download may still set the image; any later image request clears it. */
    private String mPendingUrl;

    public AMSmartImageView(Context context) {
        super(context);
    }

    public AMSmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMSmartImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An http(s) URL is downloaded in the background (the image is empty meanwhile); anything else
     * is looked up as a drawable, then a mipmap, of that name. An empty or unknown name leaves
     * the image empty.
     */
    public void setImageUrl(String nameOrUrl) {
        if (nameOrUrl != null && nameOrUrl.equals(mPendingUrl)) return;
        mPendingUrl = null;
        if (nameOrUrl == null || nameOrUrl.length() == 0) {
            setImageDrawable(null);
            return;
        }
        if (nameOrUrl.startsWith("http://") || nameOrUrl.startsWith("https://")) {
            Bitmap cached = cache.get(nameOrUrl);
            if (cached != null) {
                setImageBitmap(cached);
            } else {
                setImageDrawable(null);
                load(nameOrUrl);
            }
            return;
        }
        int id = 0;
        String packageName = getContext().getPackageName();
        try {
            id = getResources().getIdentifier(nameOrUrl, "drawable", packageName);
            if (id == 0) id = getResources().getIdentifier(nameOrUrl, "mipmap", packageName);
        } catch (Exception e) {
        }
        if (id == 0) setImageDrawable(null);
        else super.setImageResource(id);
    }

    @Override
    public void setImageResource(int resId) {
        mPendingUrl = null;
        super.setImageResource(resId);
    }

    private void load(final String url) {
        mPendingUrl = url;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) return;
                cache.put(url, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer request since this one started wins.
                        if (url.equals(mPendingUrl)) {
                            mPendingUrl = null;
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            in.close();
            byte[] data = bytes.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
