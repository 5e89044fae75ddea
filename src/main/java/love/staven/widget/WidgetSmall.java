/*
 * Builds the small home-screen widget: for each widget id, onUpdate fills a RemoteViews with the
 * day-count text, the two avatars and three buttons, then pushes it through AppWidgetManager. The
 * buttons open ActivityNoteEdit, ActivitySMS and ActivityWelcome. Values are read from the shared
 * MainApp.user and MainApp.key state. getAvatarBitmap chooses between the saved avatar file and a
 * built-in default for each side. WidgetUpdater also calls onUpdate directly.
 */
package love.staven.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import java.io.File;

import love.staven.MainApp;
import love.staven.R;
import love.staven.activity.ActivityNoteEdit;
import love.staven.activity.ActivitySMS;
import love.staven.activity.ActivityWelcome;
import love.staven.model.RequestCode;
import love.staven.utils.Utils;

public class WidgetSmall extends AppWidgetProvider
{
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++)
        {
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_widget_small);
            //set day;
            int year = MainApp.user.getYear(), month = MainApp.user.getMonth(), day = MainApp.user.getDay();
            // The same call and arguments as in WidgetAlbum, so both widget types show matching
            // day text after the same update.
            String dayText = Utils.computeTimeBefore(108, year, month, day, System.currentTimeMillis());
            view.setTextViewText(R.id.txt_widget_days, dayText);
            //set avatars;
            view.setImageViewBitmap(R.id.img_widget_avatar_man,
                    getAvatarBitmap(context, MainApp.key.getAvatarManLocal(), true));
            view.setImageViewBitmap(R.id.img_widget_avatar_woman,
                    getAvatarBitmap(context, MainApp.key.getAvatarWomanLocal(), false));
            //set add note;
            Intent itNoteEdit = new Intent(context, ActivityNoteEdit.class);
            // Because of FLAG_UPDATE_CURRENT below, this extra is written into the reused
            // PendingIntent on every update.
            itNoteEdit.putExtra("is_from_widget", true);
            // Each button has its own request code; WIDGET_HOME is shared with WidgetAlbum's home
            // button, which targets the same activity.
            PendingIntent pendingNotes = PendingIntent.getActivity(context,
                    RequestCode.WIDGET_NOTE, itNoteEdit, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.btn_widget_note, pendingNotes);
            //set sms;
            Intent itSMS = new Intent(context, ActivitySMS.class);
            PendingIntent pendingSMS = PendingIntent.getActivity(context,
                    RequestCode.WIDGET_SMS, itSMS, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.btn_widget_sms, pendingSMS);
            //set home;
            Intent itHome = new Intent(context, ActivityWelcome.class);
            PendingIntent pendingHome = PendingIntent.getActivity(context,
                    RequestCode.WIDGET_HOME, itHome, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.btn_widget_home, pendingHome);
            //updata;
            appWidgetManager.updateAppWidget(appWidgetIds[i], view);
        }
    }

    /**
     * is_man only picks which default drawable is used when no saved file is usable; the saved
     * file path is chosen by the caller.
     */
    private Bitmap getAvatarBitmap(Context context, String filePath, boolean is_man)
    {
        Bitmap bitmap;
        // Starts with the woman default, so is_man == false keeps it and true swaps in the man
        // icon.
        int res_id = R.drawable.icon_avatar_default_woman;
        if (is_man)
            res_id = R.drawable.icon_avatar_default_man;
        // A path rejected by Utils.isNull, or one whose file has been deleted, falls back to the
        // default drawable. Unlike the album photo, a present file is decoded at full size by
        // decodeFile.
        boolean isBgExist = (!Utils.isNull(filePath)) && (new File(filePath).exists());
        if (isBgExist)
            bitmap = BitmapFactory.decodeFile(filePath);
        else
            bitmap = BitmapFactory.decodeResource(context.getResources(), res_id);
        return bitmap;
    }
}
