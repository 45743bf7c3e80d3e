/*
 * Stand-in for the Kakao SDK's com.kakao.sdk.template.model.TextTemplate: a text with a link
 * (parsed JSON) and buttons.
 */
package com.kakao.sdk.template.model;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class TextTemplate implements DefaultTemplate {
    private final String objectType;
    private final String text;
    private final Map<String, Object> link;
    private final List<Map<String, Object>> buttons;
    private final String buttonTitle;

    public TextTemplate(String text, Map<String, Object> link, List<Map<String, Object>> buttons,
                        String buttonTitle) {
        this.objectType = "text";
        this.text = text;
        this.link = link;
        this.buttons = buttons;
        this.buttonTitle = buttonTitle;
    }

    @Override
    public String check() {
        if (TextUtils.isEmpty(text) || link == null) {
            return "text template needs a text and a link";
        }
        return null;
    }

    public String getText() {
        return text;
    }

    public Map<String, Object> getLink() {
        return link;
    }

    public List<Map<String, Object>> getButtons() {
        return buttons;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }
}
