/*
 * Builds and shows a toast announcing an unlocked achievement, with its icon inside a frame, its
 * title, and its point value beside a points glyph. show puts the achievement into the extras map
 * and calls display, which creates the view and then calls prepare to load the drawables.
 * drawContent reads the same extras entry when the view draws. When the icon has to be downloaded,
 * prepare returns false and the download callbacks call showToast instead.
 */
package com.app.client.notify;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.app.client.model.Achievement;
import com.app.client.net.ImageRequest;

import java.util.HashMap;
import java.util.Map;

/** Shows an achievement icon, title and point value. */
public final class AchievementNotification extends BaseNotification {

    /**
     * The title and style are fixed here. The extras map must hold an Achievement under the key
     * "achievement".
     */
    private AchievementNotification(Map extras) {
        super("Achievement Unlocked!", null, Style.Achievement, Kind.Success, extras);
    }

    /** Shows a toast notification with the given parameters. */
    public static void show(Achievement achievement) {
        Map map = new HashMap();
        map.put("achievement", achievement);

        new AchievementNotification(map).display();
    }

    Drawable icon;
    private Drawable frame;
    private Drawable points;

    protected final void drawContent(Canvas canvas) {

        Achievement a = (Achievement)getExtras().get("achievement");

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(14);
        paint.setFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        // the points icon and value sit 50 pixels from the right edge
        int l = view.getWidth() - 50;

        // The frame is a 30 pixel square at (5,8). The icon sits 2 pixels inside it on every side.
        frame.setBounds(5, 8, 35, 38);
        icon.setBounds(7, 10, 33, 36);
        points.setBounds(l, 17, l + 12, 30);

        // The title starts at x=45 and gets up to l-50 pixels, so it ends 5 pixels before the
        // points glyph at l. On a 480 pixel wide view, l is 430 and the title gets 380 pixels.
        String title = ellipsize(paint, a.title, l - 50);
        String value = ellipsize(paint, Integer.toString(a.points), 40);

        canvas.drawText(title, 45, 30, paint);
        canvas.drawText(value, l + 15, 30, paint);

        points.draw(canvas);
        icon.draw(canvas);

        // now draw the frame overlay over the icon image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // The frame is drawn after the icon so that it lies on top of it.
        frame.draw(canvas);
    }

    protected final boolean prepare() {
        boolean ready = true;

        // This replaces the default background that createView set, so the view must already exist
        // when prepare runs.
        view.setBackgroundDrawable(loadDrawable("@drawable/of_achievement_notification_bkg"));
        points = loadDrawable("@drawable/of_feint_points_white");
        frame = loadDrawable("@drawable/of_achievement_icon_frame");

        // if a URL is provided, try to load that URL into an image
        Achievement a = (Achievement)getExtras().get("achievement");
        if (a.iconUrl == null) {
            icon = loadDrawable("@drawable/of_achievement_icon_unlocked");
        } else {
            // if it isn't available as a resource, download it and show
            // the toast once the download is done
            icon = loadDrawable(a.iconUrl);
            // loadDrawable caches null for names that aren't resources, so a URL string ends up
            // here and starts a download.
            if (icon == null) {
                final AchievementNotification d = this;
                final Achievement achievement = a;
                new ImageRequest() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        d.icon = new BitmapDrawable(bitmap);
                        d.showToast();
                    }

                    @Override
                    public void onError(String reason) {
                        d.icon = loadDrawable("@drawable/of_achievement_icon_unlocked");
                        d.showToast();
                    }

                    @Override
                    public String getUrl() {
                        return "";
                    }

                    @Override
                    public String getFallbackUrl() {
                        // The request gets an empty primary URL and the achievement's icon URL as
                        // its fallback.
                        return achievement.iconUrl;
                    }

                    @Override
                    public String getMethod() {
                        return "GET";
                    }
                }.execute();

                // This stops display from showing the toast now; one of the callbacks above shows
                // it once the request finishes.
                ready = false;
            }
        }

        return ready;
    }

}
