package com.app.client.notify;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.app.profile.AppHost;
import com.app.client.ui.NotificationBase;

import java.util.HashMap;
import java.util.Map;

/**
 * display() builds a 40-pixel view and then calls prepare(). When prepare() returns false, the
 * subclass must call showToast() itself later.
 */
public abstract class BaseNotification extends NotificationBase {
    /** Returns the cached drawable associated with the passed in resource. */
    static Drawable loadDrawable(String res) {
        // Misses are cached too: a resource id of 0 stores null, and containsKey stops repeated
        // lookups. A null result means the string is not a known resource.
        if (!cache.containsKey(res)) {
            int id = AppHost.getResourceId(res);
            if (id == 0) {
                cache.put(res, null);
            } else {
                AppHost host = AppHost.getInstance();
                Resources r = host.getContext().getResources();
                cache.put(res, r.getDrawable(id));
            }
        }
        return (Drawable) cache.get(res);
    }

    /**
     * Returns a potentially ellipsized title, so that a width (in pixels)
     * can be accounted for the amount of text used.  This is only useful
     * for left-justified text, right justfied would have to crop the left
     * side.
     */
    protected static String ellipsize(Paint paint, String title, int w) {
        // see how many characters fit in w pixels; if not all of them do,
        // ellipsize starting from there
        int chars = paint.breakText(title, true, w, null);
        if (chars < title.length()) {
            // For example, if 11 of 20 characters fit, the first 10 are kept and "..." is added.
            title = title.substring(0, chars - 1) + "...";
        }
        return title;
    }

    private static Map cache = new HashMap();

    protected String imageUrl;

    private String title;
    private Style style;
    private Kind kind;
    private Map extras;
    Toast toast;
    View view;

    protected BaseNotification(String title, String url, Style style, Kind kind, Map extras) {
        this.title = title;
        this.imageUrl = url;
        this.style = style;
        this.kind = kind;
        this.extras = extras;
    }

    /** Returns the text in the title bar. */
    public final String getTitle() {
        return title;
    }

    protected abstract void drawContent(Canvas canvas);

    /**
     * The view always measures as the display width by h pixels, whatever the specs ask for.
     */
    protected final void createView(int h) {
        Context context = AppHost.getInstance().getContext();
        view = new View(context) {
                @Override
                public void onDraw(Canvas canvas) {
                    drawContent(canvas);
                }

                @Override
                public void onMeasure(int widthSpec, int heightSpec) {
                    // the width is always the device width
                    DisplayMetrics m = new DisplayMetrics();
                    AppHost.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
                    setMeasuredDimension(m.widthPixels, h);
                }
            };

        // Subclasses may replace this background in prepare().
        view.setBackgroundDrawable(loadDrawable("@drawable/of_notification_bkg"));
    }

    protected abstract boolean prepare();

    protected final void showToast() {
        AppHost host = AppHost.getInstance();
        // The toast is built on the UI thread, so showToast may be called from any thread. The
        // view field is read when the runnable runs.
        host.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Context context = AppHost.getInstance().getContext();
                    toast = new Toast(context);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(view);
                    toast.show();
                }
            });
    }

    /** Shows a toast notification with the given parameters. */
    protected final void display() {
        // prepare() runs after the view exists, so it can restyle or replace it.
        createView(40);
        if (prepare()) {
            showToast();
        }
    }

    public final Map getExtras() {
        return extras;
    }
}
