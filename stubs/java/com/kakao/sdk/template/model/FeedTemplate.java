/*
 * Stand-in for the Kakao SDK's com.kakao.sdk.template.model.FeedTemplate. The parts are kept as
 * parsed JSON objects: a content (title, image_url, link, ...), an item content, social counts
 * and buttons.
 */
package com.kakao.sdk.template.model;

import java.util.List;
import java.util.Map;

public class FeedTemplate implements DefaultTemplate {
    private final String objectType;
    private final Map<String, Object> content;
    private final Map<String, Object> itemContent;
    private final Map<String, Object> social;
    private final List<Map<String, Object>> buttons;
    private final String buttonTitle;

    public FeedTemplate(Map<String, Object> content, Map<String, Object> itemContent,
                        Map<String, Object> social, List<Map<String, Object>> buttons,
                        String buttonTitle) {
        this.objectType = "feed";
        this.content = content;
        this.itemContent = itemContent;
        this.social = social;
        this.buttons = buttons;
        this.buttonTitle = buttonTitle;
    }

    @Override
    public String check() {
        if (content == null || content.get("title") == null || content.get("link") == null) {
            return "feed template needs a content with a title and a link";
        }
        return null;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public Map<String, Object> getItemContent() {
        return itemContent;
    }

    public Map<String, Object> getSocial() {
        return social;
    }

    public List<Map<String, Object>> getButtons() {
        return buttons;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }
}
