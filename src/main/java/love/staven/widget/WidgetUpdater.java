/*
 * Refreshes every placed instance of both widget types on demand. It asks AppWidgetManager for
 * each provider's ids and calls onUpdate on a new provider instance, skipping a type when none are
 * placed.
 */
package love.staven.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class WidgetUpdater
{
    public static void updateAllWidgets(Context context)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widget_small_ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetSmall.class));
        int[] widget_album_ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetAlbum.class));
        // An empty id array means the user has not placed that widget, so its onUpdate is skipped.
        if (widget_small_ids.length > 0)
            new WidgetSmall().onUpdate(context, appWidgetManager, widget_small_ids);
        if (widget_album_ids.length > 0)
            new WidgetAlbum().onUpdate(context, appWidgetManager, widget_album_ids);
    }
}
