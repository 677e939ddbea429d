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

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.dravavex.im.AppTestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

/** Steps through the me screens as a user does: a picker, an edit screen. */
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

    /** Turns the latest picker's wheels to these positions and confirms. */
    public static void pick(int... positions) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are collected depth-first in layout order, so positions[i] goes to the i-th
        // wheel.
        wheels(shadowOf(dialog).getView(), wheels);
        for (int i = 0; i < positions.length; i++) {
            // More positions than wheels throws. Wheels beyond the given positions keep their
            // values.
            wheels.get(i).setValue(positions[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the edit screen behind a row, types the value, confirms, and hands its result back. */
    public static Activity edit(Activity from, int row, int field, String value) throws Exception {
        from.findViewById(row).performClick();
        // Peeking leaves the intent in place for next, and keeps it to match the result below.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        Activity edit = AppTestSupport.next(from);
        ((EditText) edit.findViewById(field)).setText(value);
        edit.findViewById(R.id.tv_confim_but).performClick();
        settle();
        // The result is not delivered to the opening screen by itself, so it is handed back here.
        shadowOf(from).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        return edit;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void wheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        }
        // The loop only runs for a ViewGroup, so a plain view ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheels(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
