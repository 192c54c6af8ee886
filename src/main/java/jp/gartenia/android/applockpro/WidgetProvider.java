/*
 * Starts WidgetService on every widget update broadcast. The intent has no extras, so
 * WidgetService is not told which widget ids were updated.
 */
package jp.gartenia.android.applockpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. WidgetService draws it and sets its tap action.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        context.startService(new Intent(context, WidgetService.class));
    }
}
