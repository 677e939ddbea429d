/*
 * Builds the single big-expression group for the emoji panel once, when the class loads. It reads
 * three parallel arrays by index, and each entry gets its drawable as both icon and big icon, plus
 * a display name and an identity code.
 */
package com.dravavex.im.domain;

import com.dravavex.im.R;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天表情面板里的表情组(大表情)。每个表情有 identityCode(作为大表情消息的 em_expression_id)、
 * 名称(消息文字为 "[名称]")和文字代码 emojiText(如 "[):]"，由 EaseSmileUtils 显示成图片)。
 */
public class EmojiconExampleGroupData {

    /**
     * icons, emojiTexts and names are read with the same index, so they must stay equally long and
     * in the same order. The loop runs over icons.length.
     */
    private static final int[] icons = new int[]{
            R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4,
            R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8
    };

    private static final String[] emojiTexts = new String[]{
            "[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]"
    };

    private static final String[] names = new String[]{
            "微笑", "大笑", "眨眼", "惊讶", "调皮", "得意", "生气", "困惑"
    };

    /**
     * Must stay below the arrays. Static fields initialise in source order, so createData would
     * see null arrays if this line moved above them.
     */
    private static final EaseEmojiconGroupEntity DATA = createData();

    private static EaseEmojiconGroupEntity createData() {
        List<EaseEmojicon> list = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            EaseEmojicon emojicon = new EaseEmojicon(icons[i], emojiTexts[i], EaseEmojicon.Type.BIG_EXPRESSION);
            emojicon.setBigIcon(icons[i]);
            emojicon.setName(names[i]);
            // Codes run from ee_1 to ee_8 for indices 0 to 7. For example, the third entry
            // ("[;)]", 眨眼) gets ee_3.
            emojicon.setIdentityCode("ee_" + (i + 1));
            list.add(emojicon);
        }
        return new EaseEmojiconGroupEntity(R.drawable.ee_1, list);
    }

    public static EaseEmojiconGroupEntity getData() {
        // Every caller gets the same group instance and the same list, so a change made by one
        // caller is seen by all.
        return DATA;
    }
}
