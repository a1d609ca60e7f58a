/*
 * Wraps one parsed portal page: the constructor turns each entry of its "items" array into a
 * ScreenElement. The static home-page map is replaced whenever FileHandler reads home.plist, and
 * it serves login and app settings to callers that hold no Screen instance.
 */
package com.quamelia.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A page of the portal (a plist dict whose "items" are its elements); the home page's settings are kept statically. */
public class Screen {

    private static Map<String, Object> homePage = new HashMap<>();

    private final List<ScreenElement> screenElements = new ArrayList<>();

    public Screen(Map<String, Object> page) {
        // A page must have an "items" array in the plist parser's Object[] form. If the array is
        // missing, the loop gets null and throws.
        for (Object item : (Object[]) page.get("items")) {
            screenElements.add(new ScreenElement((Map<String, Object>) item));
        }
    }

    public List<ScreenElement> getScreenElements() {
        return screenElements;
    }

    public static void setHomePage(Map<String, Object> page) {
        homePage = page;
    }

    private static String getHomeValue(String key) {
        // A missing key reads as "", so callers compare strings and never see null. A non-string
        // value would throw ClassCastException.
        return (String) homePage.getOrDefault(key, "");
    }

    public static String getLoginPage() {
        return getHomeValue("loginPage");
    }

    public static String getAppType() {
        return getHomeValue("appType");
    }

    public static String getLoginUrl() {
        return getHomeValue("loginUrl");
    }

    public static String getIncorrectText() {
        return getHomeValue("incorrectText");
    }
}
