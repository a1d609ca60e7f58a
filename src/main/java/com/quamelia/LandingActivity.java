/*
 * Shows one landing page as a list. onCreate builds a bare ListView, takes the title from the
 * intent, and passes the "page" extra (a stored plist file name) to setupData. setupData reads
 * that file through FileHandler and routes each row tap to BasicActivity.handleEvent, so a landing
 * item can open yet another landing page.
 */
package com.quamelia;

import android.os.Bundle;
import android.widget.ListView;

import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.storage.FileHandler;

/** A landing page of the portal: its items as a list, each opened through handleEvent. */
public class LandingActivity extends BasicActivity {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        setTitle(getIntent().getStringExtra("title"));
        setupData(getIntent().getStringExtra("page"));
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    @Override
    protected boolean hasData() {
        return true;
    }

    @Override
    protected void setupData(String filePath) {
        ScreenAdapter adapter = new ScreenAdapter(this, new FileHandler(this).getScreen(filePath).getScreenElements());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> handleEvent(adapter.getItem(position)));
    }
}
