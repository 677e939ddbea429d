package com.dravavex.im.ui.activity.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dravavex.im.AppTestSupport;
import com.dravavex.im.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.dravavex.im.AppTestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

/** Steps through the me screens as a user does: the next screen, a bottom menu item, a picker, an edit screen. */
public final class Screens {

    private Screens() {
    }

    /** Registers a user and logs it in through the login screen; returns its phone (password abc123). */
    public static String user(String nickname) {
        String phone = AppTestSupport.newPhone();
        AppTestSupport.register(phone, "abc123", nickname);
        AppTestSupport.login(phone, "abc123");
        return phone;
    }

    /** Opens the screen the given one started last, with the intent it started it with. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T screen = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        settle();
        return screen;
    }

    public static void clickInDialog(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        settle();
    }

    /** Turns the latest picker's wheels to these positions and confirms. */
    public static void pick(int... positions) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(shadowOf(dialog).getView(), wheels);
        for (int i = 0; i < positions.length; i++) {
            wheels.get(i).setValue(positions[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the edit screen behind a row, types the value, confirms, and hands its result back. */
    public static Activity edit(Activity from, int row, int field, String value) throws Exception {
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).peekNextStartedActivity();
        Activity edit = next(from);
        ((EditText) edit.findViewById(field)).setText(value);
        edit.findViewById(R.id.tv_confim_but).performClick();
        settle();
        shadowOf(from).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        return edit;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void wheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheels(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
