/*
 * Turns emoji codes inside text into inline pictures. mapping rebuilds the code-to-picture table
 * on every call. addSmiles scans the text for each code and attaches an ImageSpan where no image
 * span already overlaps. getSmiledText first wraps plain text into a Spannable.
 */
package com.dravavex.im.easeui.utils;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.dravavex.im.domain.EmojiconExampleGroupData;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.easeui.domain.EaseEmojicon;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 把文字里的表情代码(如 "[):]")显示成表情图片(ImageSpan)。
 * 代码来自表情组 EmojiconExampleGroupData，以及 EaseEmojiconInfoProvider.getTextEmojiconMapping()
 * (值为图片资源 id 或本地图片路径)。
 */
public class EaseSmileUtils {

    /**
     * Provider entries are added last, so a code found in both sources takes the provider's value.
     * LinkedHashMap keeps insertion order, which is the order in which codes are matched.
     */
    private static Map<String, Object> mapping() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (EaseEmojicon emojicon : EmojiconExampleGroupData.getData().getEmojiconList()) {
            if (emojicon.getEmojiText() != null) {
                map.put(emojicon.getEmojiText(), emojicon.getIcon());
            }
        }
        EaseUI.EaseEmojiconInfoProvider provider = EaseUI.getInstance().getEmojiconInfoProvider();
        if (provider != null && provider.getTextEmojiconMapping() != null) {
            map.putAll(provider.getTextEmojiconMapping());
        }
        return map;
    }

    /**
     * 给文字里的表情代码加上图片；有改动返回 true。已有图片的位置不再重复加。
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        boolean hasChanges = false;
        String text = spannable.toString();
        for (Map.Entry<String, Object> entry : mapping().entrySet()) {
            String key = entry.getKey();
            // The text is read once; adding spans changes no characters, so these indexes stay
            // valid.
            int start = text.indexOf(key);
            while (start >= 0) {
                int end = start + key.length();
                boolean covered = false;
                // Because of the explicit check, a span covering [3,6) blocks a code at [5,8),
                // since 3 < 8 and 6 > 5. When two codes overlap, the earlier map entry wins.
                for (ImageSpan span : spannable.getSpans(start, end, ImageSpan.class)) {
                    if (spannable.getSpanStart(span) < end && spannable.getSpanEnd(span) > start) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) {
                    Object value = entry.getValue();
                    // An Integer value is a drawable resource id; any other value is turned into a
                    // string and used as a file path.
                    ImageSpan span = value instanceof Integer
                            ? new ImageSpan(context, (Integer) value)
                            : new ImageSpan(context, Uri.fromFile(new File(String.valueOf(value))));
                    spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hasChanges = true;
                }
                // Searching resumes after the match, so matches never overlap: in "aaa" the code
                // "aa" matches only at 0.
                start = text.indexOf(key, end);
            }
        }
        return hasChanges;
    }

    /** 带表情图片的文字；text 为 null 时返回空文字 */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
        addSmiles(context, spannable);
        return spannable;
    }
}
