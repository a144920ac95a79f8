/*
 * Carries the content of an alert: a title, a message, the alert entries, and the style and colour
 * settings for its layout and buttons. It is a plain getter/setter bean with no logic, and every
 * field stays null until its setter is called.
 */
package com.garnorex.bean;

public class AlertDataBean {
    private String[] alerts; // 内容
    private String alertsColor; // 布局背景色
    private String[] buttonBackgroundColor; // 背景色
    private String[] buttonColor; // 主题色
    private String msg;
    private String style; // 样式
    private String title;
    public String[] getAlerts() {
        return alerts;
    }

    /**
     * Stores the caller's array reference itself, so later edits to that array show up here; the
     * two button colour setters work the same way.
     */
    public void setAlerts(String[] alerts) {
        this.alerts = alerts;
    }

    public String getAlertsColor() {
        return alertsColor;
    }

    public void setAlertsColor(String alertsColor) {
        this.alertsColor = alertsColor;
    }

    public String[] getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public void setButtonBackgroundColor(String[] buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public String[] getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String[] buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
