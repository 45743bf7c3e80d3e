/*
 * Holds one local notification's title, body, caller identifier, extra parameter and an int alarm
 * id, and renders them as JSON or as a debug string. The constructor stores the four strings and
 * assigns a random alarm id; setAlarmId replaces it. The public date and time fields are plain
 * storage that toJson and toString leave out.
 */
package com.cynorix.msdk.localpush;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LocalPushModel {
    private String title;
    private String body;
    private String subTitle;
    private String identifier;
    private int alarmId;
    private String externalParam;

    public int timeInterval;
    public int year;
    public int month;
    public int week;
    public int weekday;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int timeZone;

    public LocalPushModel(String title, String body, String identifier, String externalParam) {
        this.title = title;
        this.body = body;
        this.identifier = identifier;
        this.externalParam = externalParam;
        calculateId();
    }

    private void calculateId() {
        // Id 要轉成 Int 產生，會重複
        this.alarmId = (int)(UUID.randomUUID().getMostSignificantBits());
    }

    // Getter
    public int getAlarmId() {
        return alarmId;
    }

    public String getBody() {
        return body;
    }

    public String getExternalParam() {
        return externalParam;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    // Setter
    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setExternalParam(String externalParam) {
        this.externalParam = externalParam;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String toJson() {
        // A raw map lets the int alarmId sit beside the strings; Gson writes it as a JSON number.
        Map map = new HashMap<>();
        map.put("title", this.title);
        map.put("body", this.body);
        map.put("identifier", this.identifier);
        map.put("alarmId", this.alarmId);
        map.put("externalParam", this.externalParam);

        // Only the five keys above are written; subTitle and the public timing fields are left
        // out.
        return new Gson().toJson(map);
    }

    @Override
    public String toString() {
        // The identifier appears here under the label notificationId.
        return "LocalNotification{" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", notificationId='" + identifier + '\'' +
                ", externalParam='" + externalParam + '\'' +
                ", alarmId=" + alarmId +
                '}';
    }
}
