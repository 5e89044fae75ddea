/*
 * Builds the album home-screen widget: for each widget id passed in, onUpdate fills a fresh
 * RemoteViews from the shared MainApp.user and MainApp.key state and hands it to AppWidgetManager.
 * The view shows the two names, a day-count text, an optional clock, a photo chosen by
 * getAlbumBitmap and a home button that opens ActivityWelcome. onUpdate runs on system update
 * broadcasts and is also called directly by WidgetUpdater.
 */
package love.staven.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;

import love.staven.MainApp;
import love.staven.R;
import love.staven.activity.ActivityWelcome;
import love.staven.model.RequestCode;
import love.staven.utils.ImageUtils;
import love.staven.utils.Utils;

public class WidgetAlbum extends AppWidgetProvider
{
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Nothing built inside the loop depends on i except the target id, so every placed album
        // widget gets the same content.
        for (int i = 0; i < appWidgetIds.length; i++)
        {
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_widget_album);
            //set time and clock visibility;
            int year = MainApp.user.getYear(), month = MainApp.user.getMonth(), day = MainApp.user.getDay();
            // GONE rather than INVISIBLE, so a hidden clock takes no space in the layout.
            int visibility = MainApp.key.isWidgetClockShow() ? View.VISIBLE : View.GONE;
            view.setViewVisibility(R.id.clock_widget, visibility);
            //set names;
            view.setTextViewText(R.id.txt_widget_name_left, MainApp.user.getFirstName());
            view.setTextViewText(R.id.txt_widget_name_right, MainApp.user.getSecondName());
            //set day;
            String dayText = Utils.computeTimeBefore(108, year, month, day, System.currentTimeMillis());
            view.setTextViewText(R.id.txt_widget_days, dayText);
            //set album;
            view.setImageViewBitmap(R.id.img_widget_album,
                    getAlbumBitmap(context, MainApp.key.getAlbumPhotoLocal()));
            //set home;
            Intent itHome = new Intent(context, ActivityWelcome.class);
            // With FLAG_UPDATE_CURRENT, an existing PendingIntent that has the same request code
            // and an equal intent is reused and its extras are replaced.
            PendingIntent pendingHome = PendingIntent.getActivity(context,
                    RequestCode.WIDGET_HOME, itHome, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.btn_widget_home, pendingHome);
            //updata;
            appWidgetManager.updateAppWidget(appWidgetIds[i], view);
        }
    }

    private Bitmap getAlbumBitmap(Context context, String filePath)
    {
        Bitmap bitmap;
        // Falls back to the bundled default when Utils.isNull rejects the path or the file no
        // longer exists. The photo is decoded down-sampled, as RemoteViews carry it in one binder
        // transaction.
        boolean isBgExist = (!Utils.isNull(filePath)) && (new File(filePath).exists());
        if (isBgExist)
            bitmap = ImageUtils.getThumbBitmap(filePath);
        else
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_album_default);
        return bitmap;
    }
}
