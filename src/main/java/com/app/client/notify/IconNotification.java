package com.app.client.notify;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.app.client.net.ImageRequest;

/** Shows a title with an optional icon. */
public final class IconNotification extends BaseNotification {

    /**
     * Icon notifications carry no extras.
     */
    private IconNotification(String title, String imageUrl, Style style, Kind kind) {
        super(title, imageUrl, style, kind, null);
    }

    /** Shows a toast notification with the given parameters. */
    public static void show(String title, String url, Style style, Kind kind) {
        new IconNotification(title, url, style, kind).display();
    }

    /** Convenience method that shows a notification with only a title. */
    public static void showIcon(String title) {
        // A null URL makes prepare() ready at once, with no icon.
        IconNotification.show(title, null, Style.Foreground, Kind.None);
    }

    Drawable icon;

    protected final void drawContent(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14);

        int l = 10;

        if (icon != null) {
            // position the icon relative to the view's vertical center
            int top = (view.getHeight() - icon.getIntrinsicHeight()) / 2;

            // The icon sits 5 pixels below centre. For example, a 40-pixel view and a 20-pixel
            // icon give top 10, then 15.
            top += 5;

            icon.setBounds(5, top, icon.getIntrinsicWidth() + 5, icon.getIntrinsicHeight() + top);
            icon.draw(canvas);

            l += icon.getIntrinsicWidth();
        }

        // The baseline is y = 30. The title starts after the icon when there is one.
        canvas.drawText(getTitle(), l, 30, paint);
    }

    protected final boolean prepare() {
        boolean ready = false;

        // if a URL is provided, try to load that URL into an image
        if (imageUrl != null) {
            // if it isn't available as a resource, download it and show
            // the toast once the download is done
            icon = loadDrawable(imageUrl);
            // A null result means the URL is not a resource name, so it is downloaded. Either
            // callback shows the toast, without the icon on error. ready stays false so display()
            // does not show it a second time.
            if (icon == null) {
                final IconNotification d = this;
                new ImageRequest() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        d.icon = new BitmapDrawable(bitmap);
                        d.showToast();
                    }

                    @Override
                    public void onError(String reason) {
                        d.showToast();
                    }

                    @Override
                    public String getUrl() {
                        return d.imageUrl;
                    }

                    @Override
                    public String getMethod() {
                        return "GET";
                    }
                }.execute();
            } else {
                ready = true;
            }
        } else {
            ready = true;
        }

        return ready;
    }
}
