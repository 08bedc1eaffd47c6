package com.cyrotia.audioguide.ui.components;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.AGApplication;

/**
 * Shows the info (credit) text of an image as a long toast.
 */
public final class ComponentUtils {

    private ComponentUtils() {
    }

    public static void showImageInfo(Context context, String info) {
        show(context, info, Integer.MAX_VALUE, 16);
    }

    public static void showInfo(Activity activity, String info) {
        show(activity, info, Integer.MAX_VALUE, 16);
    }

    public static void showImageInfo(String info, int maxLines) {
        show(AGApplication.getAppContext(), info, maxLines, 16);
    }

    /** textSizeMode 1 gives 18sp and 2 gives 22sp; any other value keeps 16sp. */
    public static void applyTextSize(String info, int textSizeMode) {
        show(AGApplication.getAppContext(), info, Integer.MAX_VALUE, textSizeMode == 1 ? 18 : textSizeMode == 2 ? 22 : 16);
    }

    private static void show(Context context, String info, int maxLines, int textSizeSp) {
        if (info == null || context == null) {
            return;
        }
        TextView text = new TextView(context);
        text.setText(info);
        text.setMaxLines(maxLines);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(0xCC000000);
        text.setTextColor(0xFFFFFFFF);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
