/*
 * Shows a toast with a title in 14 pixel text and a subtitle in 12 pixel text below it, with an
 * optional icon before them. show stores the subtitle under "extra" in the extras map, and
 * drawContent reads it back when the view draws. prepare rebuilds the view at 60 pixels tall,
 * replacing the 40 pixel view that display created, so both lines of text fit.
 */
package com.app.client.notify;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.app.client.net.ImageRequest;

import java.util.HashMap;
import java.util.Map;

/** Shows a title and subtitle, optional icon. */
public final class ExtraNotification extends BaseNotification {
    /** Shows a toast notification with the given parameters. */
    public static void show(String title, String subtitle, Style style, Kind kind) {
        Map map = new HashMap();
        map.put("extra", subtitle);

        new ExtraNotification(title, null, style, kind, map).display();
    }

    Drawable icon;

    private ExtraNotification(String title, String imageUrl, Style style, Kind kind, Map extras) {
        super(title, null, style, kind, extras);
    }

    protected final void drawContent(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14);

        int l = 10;

        if (icon != null) {
            // position the icon relative to the view's vertical center
            int top = (view.getHeight() - icon.getIntrinsicHeight()) / 2;

            // This centers the icon vertically: in a 60 pixel high view, a 32 pixel icon gets top
            // 14 and bottom 46.
            icon.setBounds(5, top, icon.getIntrinsicWidth() + 5, icon.getIntrinsicHeight() + top);
            icon.draw(canvas);

            // With a 32 pixel wide icon at x=5 to 37, the text starts at x=42 instead of 10.
            l += icon.getIntrinsicWidth();
        }

        canvas.drawText(getTitle(), l, 30, paint);
        paint.setTextSize(12);
        // The subtitle's baseline sits 15 pixels below the title's.
        canvas.drawText((String)getExtras().get("extra"), l, 45, paint);
    }

    protected final boolean prepare() {

        createView(60);

        // Starts false, so only the branches that already have the icon, or need none, let display
        // show the toast right away.
        boolean ready = false;

        // if a URL is provided, try to load that URL into an image
        if (imageUrl != null) {
            // if it isn't available as a resource, download it and show
            // the toast once the download is done
            icon = loadDrawable(imageUrl);
            if (icon == null) {
                final ExtraNotification d = this;
                new ImageRequest() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        d.icon = new BitmapDrawable(bitmap);
                        d.showToast();
                    }

                    @Override
                    public void onError(String reason) {
                        // A failed download still shows the toast, just without an icon.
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
