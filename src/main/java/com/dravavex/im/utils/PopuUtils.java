/*
 * Builds and shows full-screen confirmation popups over a given activity. Each method inflates a
 * layout, wires its buttons back into that activity, and shows the window centred on the
 * activity's decor view. All three store their window in the one static promptPopu, so a newer
 * popup replaces the reference to an older one. The handlers that dismiss read promptPopu at click
 * time.
 */
package com.dravavex.im.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.ui.activity.contacts.group.GroupAttornActivity;
import com.dravavex.im.ui.activity.login.LoginActivity;
import com.dravavex.im.ui.activity.msg.NewGroupActivity;

public class PopuUtils {
	/**
	 * Shared by every popup built here; the listeners read it when clicked rather than capturing
	 * their own window.
	 */
	static PopupWindow promptPopu;

	public static void initpopu(final BaseActivity act, String submit,
			String promptContent) {
		View prompt_box = act.getLayoutInflater().inflate(
				R.layout.popu_register_success, null);

		TextView tv_prompt_content = (TextView) prompt_box
				.findViewById(R.id.tv_prompt_content);
		TextView tv_submit = (TextView) prompt_box
				.findViewById(R.id.tv_submit);
		tv_submit.setText(submit);
		tv_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				promptPopu.dismiss();
				// The activity is matched by its simple class name as a string, so renaming that
				// class silently skips the jump to LoginActivity; every other caller just
				// finishes.
				if(act.getClass().getSimpleName().equals("ResetPasswordActivity")){//忘记密码的完成按钮跳回到登陆界面
					act.startActivity(LoginActivity.class);
				}
				// Finish runs in both branches, so the host activity always closes once the button
				// is pressed.
				act.finish();
			}
		});

		// MATCH_PARENT in both directions makes the window cover the whole screen, so the
		// translucent background below dims everything behind the centred prompt.
		promptPopu = new PopupWindow(prompt_box, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		promptPopu.setFocusable(true);
		promptPopu.setAnimationStyle(R.style.ActionSheetDialogStyle);
		// ARGB colour: black with alpha 0x32 of 0xFF, giving a faint dark overlay.
		ColorDrawable dw = new ColorDrawable(0x32000000);
		promptPopu.setBackgroundDrawable(dw);
		promptPopu.setOutsideTouchable(true);
		tv_prompt_content.setText(promptContent);
		promptPopu.showAtLocation(act.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	public static void initNewGroupPopu(final NewGroupActivity act, String submit,
							   String promptContent) {
		View prompt_box = act.getLayoutInflater().inflate(
				R.layout.popu_register_success, null);

		TextView tv_prompt_content = (TextView) prompt_box
				.findViewById(R.id.tv_prompt_content);
		TextView tv_submit = (TextView) prompt_box
				.findViewById(R.id.tv_submit);
		tv_submit.setText(submit);
		tv_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				promptPopu.dismiss();
				// Unlike initpopu, the activity is not finished here; control passes to its
				// startChatUI after the popup closes.
				act.startChatUI();
			}
		});

		promptPopu = new PopupWindow(prompt_box, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		promptPopu.setFocusable(true);
		promptPopu.setAnimationStyle(R.style.ActionSheetDialogStyle);
		final ColorDrawable dw = new ColorDrawable(0x32000000);
		promptPopu.setBackgroundDrawable(dw);
		promptPopu.setOutsideTouchable(true);
		tv_prompt_content.setText(promptContent);
		promptPopu.showAtLocation(act.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}


	/**
	 * 群转让
	 */
	public static void initGroupAttornPopu(final GroupAttornActivity act) {
		// Uses its own layout with separate confirm and cancel buttons, and the prompt text is
		// fixed rather than passed in.
		View prompt_box = act.getLayoutInflater().inflate(
				R.layout.popu_group_attorn_success, null);
		TextView tv_prompt_content = (TextView) prompt_box
				.findViewById(R.id.tv_prompt_content);
		TextView tv_submit = (TextView) prompt_box
				.findViewById(R.id.tv_submit);
		TextView tv_cancel = (TextView) prompt_box
				.findViewById(R.id.tv_cancel);

		tv_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Neither button in this popup dismisses promptPopu itself; confirm hands off to
				// groupAttorn and cancel finishes the activity.
				act.groupAttorn();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				act.finish();
			}
		});


		promptPopu = new PopupWindow(prompt_box, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		promptPopu.setFocusable(true);
		promptPopu.setAnimationStyle(R.style.ActionSheetDialogStyle);
		final ColorDrawable dw = new ColorDrawable(0x32000000);
		promptPopu.setBackgroundDrawable(dw);
		promptPopu.setOutsideTouchable(true);
		tv_prompt_content.setText("确定选择该成员为新群主，你将自动放弃群主身份。");
		promptPopu.showAtLocation(act.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}
}
