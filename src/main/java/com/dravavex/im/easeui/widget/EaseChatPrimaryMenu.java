/*
 * Bottom input bar of the chat screen that turns taps, typing and hold-to-talk gestures into
 * PrimaryMenuListener callbacks. Typing switches between the send and more buttons, and the voice
 * button swaps the text box for a hold-to-talk button. That button's touch events drive
 * startRecording and stopRecording, which share the recorder and voiceFile fields. The burn flag,
 * flipped by setBurn or a tap on tvBurn, changes the hint and sends the more button to
 * onBurnMoreClicked instead of onToggleExtendClicked. Callbacks go to whatever
 * setPrimaryMenuListener stored, so it must be set before the bar is used.
 */
package com.dravavex.im.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavex.im.R;
import com.hyphenate.util.PathUtil;

import java.io.File;

/**
 * 聊天输入栏：输入框、发送、表情和更多按钮，以及"按住 说话"录音。
 * setBurn() 切换阅后即焚模式：此模式下发出的消息带 fire_flag，"更多"改为选图片/视频。
 */
public class EaseChatPrimaryMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks through which the chat screen acts on the bar; each one is called on the UI thread
     * from a click or touch handler in this class.
     */
    public interface PrimaryMenuListener {
        void onSendBtnClicked(String content);

        void onToggleEmojiconClicked();

        void onToggleExtendClicked();

        void onEditTextClicked();

        /** 录好一段语音，length 为秒数 */
        void onVoiceRecorded(String filePath, int length);

        void onBurnMoreClicked();
    }

    private EditText editText;
    private Button btnSetModeVoice;
    private Button btnPressToSpeak;
    private Button btnMore;
    private Button btnSend;
    private TextView tvBurn;
    /**
     * True while burn-after-reading mode is on; starts false, so the first setBurn turns it on.
     */
    private boolean burn;
    private PrimaryMenuListener listener;
    /**
     * Live recorder between a press and its release or cancel; null when idle or when starting
     * failed, which turns stopRecording into a no-op.
     */
    private MediaRecorder recorder;
    /**
     * Target of the current recording, placed under the SDK's voice directory and named from the
     * current time in milliseconds, so each press gets its own file.
     */
    private File voiceFile;

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_chat_primary_menu, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        btnSetModeVoice = (Button) findViewById(R.id.btn_set_mode_voice);
        btnPressToSpeak = (Button) findViewById(R.id.btn_press_to_speak);
        btnMore = (Button) findViewById(R.id.btn_more);
        btnSend = (Button) findViewById(R.id.btn_send);
        tvBurn = (TextView) findViewById(R.id.tv_burn);
        btnSetModeVoice.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        tvBurn.setOnClickListener(this);
        findViewById(R.id.btn_face).setOnClickListener(this);
        editText.setOnClickListener(this);
        // 有文字时显示"发送"，没有时显示"更多"
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both buttons use the same emptiness test, so exactly one of send and more shows
                // while typing.
                btnSend.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                btnMore.setVisibility(TextUtils.isEmpty(s) ? VISIBLE : GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning true for down, up and cancel keeps the gesture on this button, so the matching
        // up or cancel event arrives and the recording is always stopped.
        btnPressToSpeak.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnPressToSpeak.setText("松开 结束");
                        startRecording();
                        return true;
                    case MotionEvent.ACTION_UP:
                        btnPressToSpeak.setText("按住 说话");
                        // Whole seconds by integer division of the press time, e.g. a 1900 ms
                        // press gives 1 and a 950 ms press gives 0, which stopRecording treats as
                        // too short.
                        stopRecording(true, (int) ((event.getEventTime() - event.getDownTime()) / 1000));
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        btnPressToSpeak.setText("按住 说话");
                        // A cancelled gesture discards the recording without the too-short toast.
                        stopRecording(false, 0);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    public void setPrimaryMenuListener(PrimaryMenuListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    /** 在光标处插入文字(@ 的成员名或文字表情) */
    public void insertText(CharSequence text) {
        // getSelectionStart is -1 when the field has no cursor, so it is clamped to 0 and the text
        // goes at the start.
        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), text);
    }

    /** 切换阅后即焚模式 */
    public void setBurn() {
        // Toggles rather than sets, so callers read the current state through isBurn.
        burn = !burn;
        tvBurn.setVisibility(burn ? VISIBLE : GONE);
        // A null hint removes the burn hint when the mode is turned off.
        editText.setHint(burn ? "阅后即焚消息" : null);
    }

    public boolean isBurn() {
        return burn;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            String content = editText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                // The field is cleared before the callback; empty text sends nothing.
                editText.setText("");
                listener.onSendBtnClicked(content);
            }
        } else if (id == R.id.btn_set_mode_voice) {
            // Voice mode is entered when hold-to-talk is currently hidden, so each tap flips the
            // mode.
            boolean voice = btnPressToSpeak.getVisibility() != VISIBLE;
            btnPressToSpeak.setVisibility(voice ? VISIBLE : GONE);
            editText.setVisibility(voice ? GONE : VISIBLE);
            btnSetModeVoice.setText(voice ? "键盘" : "语音");
            if (voice) {
                btnSend.setVisibility(GONE);
                btnMore.setVisibility(VISIBLE);
            } else if (editText.length() > 0) {
                btnSend.setVisibility(VISIBLE);
                btnMore.setVisibility(GONE);
            }
        } else if (id == R.id.btn_face) {
            listener.onToggleEmojiconClicked();
        } else if (id == R.id.btn_more) {
            if (burn) {
                listener.onBurnMoreClicked();
            } else {
                listener.onToggleExtendClicked();
            }
        } else if (id == R.id.tv_burn) {
            setBurn();
        } else if (id == R.id.et_sendmessage) {
            listener.onEditTextClicked();
        }
    }

    private void startRecording() {
        voiceFile = new File(PathUtil.getInstance().getVoicePath(), "voice" + System.currentTimeMillis() + ".amr");
        // MediaRecorder needs source, format, encoder and output path set before prepare and
        // start; a failure at any step lands in the catch.
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Releasing and clearing the recorder on failure makes the later release of the button
            // return early in stopRecording.
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** 停止录音；send 时一秒以上的录音交给 listener，否则删掉 */
    private void stopRecording(boolean send, int length) {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, e.g. a very short
            // press; the clip is then treated as not sent.
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        // Only a clean stop of at least one second reaches the listener; every other case deletes
        // the file, and the toast shows only when sending was intended.
        if (send && length >= 1) {
            listener.onVoiceRecorded(voiceFile.getAbsolutePath(), length);
        } else {
            voiceFile.delete();
            if (send) {
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
