package com.quamelia.storage;

import android.content.Context;

import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The portal's pages (XML property lists) in app storage. */
public class FileHandler {

    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public void saveFile(String fileName, String data) {
        try {
            Files.write(new File(context.getFilesDir(), fileName).toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The stored page, or null when it is not stored or can't be read; reading home.plist keeps its settings. */
    public Screen getScreen(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            Map<String, Object> page = (Map<String, Object>) PropertyListParser.parse(file).toJavaObject();
            if (fileName.equals("home.plist")) {
                Screen.setHomePage(page);
                new AppPreferences(context).setAppVersion((String) page.get("appVersion"));
            }
            return new Screen(page);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
