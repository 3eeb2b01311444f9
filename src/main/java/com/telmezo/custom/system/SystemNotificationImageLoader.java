/*
 * Fetches a notification's large icon through the image loader and reposts the notification once
 * the bitmap arrives. load() starts a request only when the URL changes and remembers the builder
 * to post. The callbacks store the result in _lastImage; if a request is still pending, they also
 * set it as the large icon and notify under the fixed id. After cancel(), a late callback only
 * records the image and posts nothing.
 */
package com.telmezo.custom.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.prod.app_55573.R;
import com.telmezo.data.util.ObjectUtil;

public class SystemNotificationImageLoader extends SimpleTarget<Bitmap> {

    private final Context _context;
    private final ImageLoader _imageLoader;
    private final NotificationManagerCompat _manager;
    private final int _notificationId;

    private final Bitmap _defaultImage;
    private Bitmap _lastImage;
    private String _lastImageUrl;
    private NotificationCompat.Builder _builder;
    private boolean _loading;

    public SystemNotificationImageLoader(
        Context context,
        ImageLoader imageLoader,
        NotificationManagerCompat manager,
        int notificationId,
        Bitmap defaultImage) {
        // Both target dimensions come from the same resource, so the requested bitmap is square.
        super(
            context.getResources().getDimensionPixelSize(R.dimen.notification_image_size),
            context.getResources().getDimensionPixelSize(R.dimen.notification_image_size)
        );

        _context = context;
        _imageLoader = imageLoader;
        _manager = manager;
        _notificationId = notificationId;
        _defaultImage = defaultImage;

        _lastImage = _defaultImage;
        _lastImageUrl = null;
        _loading = false;
    }

    public void load(String imageUrl, NotificationCompat.Builder builder) {
        // For the same URL (two nulls count as equal) no new request starts; if one is pending,
        // only the builder is swapped so the result posts the newest content.
        if (ObjectUtil.safeEquals(_lastImageUrl, imageUrl)) {
            if (_loading) {
                _builder = builder;
            }

            return;
        }

        // Clears any earlier request on this target before reusing it for the new URL.
        _imageLoader.clear(this);

        _loading = true;
        _lastImageUrl = imageUrl;
        _builder = builder;
        _imageLoader.loadThumbnailBitmap(_context, _lastImageUrl, this);
    }

    public void cancel() {
        // A request dropped while pending never delivers, so forget its URL and let the next
        // load() fetch it again.
        if (_loading) {
            _lastImageUrl = null;
        }

        _builder = null;
        _loading = false;

        _imageLoader.clear(this);
    }

    public Bitmap getLastImage() {
        // A recycled bitmap cannot be drawn, so fall back to the default and forget the URL; the
        // next load() of that URL then fetches it again.
        if (_lastImage != null && _lastImage.isRecycled()) {
            _lastImage = _defaultImage;
            _lastImageUrl = null;
        }

        return _lastImage;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The default replaces the last image even when nothing is pending, so a failed load never
        // leaves a previous bitmap showing.
        _lastImage = _defaultImage;

        if (! _loading) {
            return;
        }

        _loading = false;
        _builder.setLargeIcon(_lastImage);
        _manager.notify(_notificationId, _builder.build());
    }

    @Override
    public void onResourceReady(Bitmap image, GlideAnimation<? super Bitmap> glideAnimation) {
        _lastImage = image;

        if (! _loading) {
            return;
        }

        _loading = false;

        _builder.setLargeIcon(_lastImage);
        _manager.notify(_notificationId, _builder.build());
    }

}
