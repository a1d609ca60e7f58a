/*
 * Holds typed references to the home layout's views. inflate builds the layout without a parent,
 * and the private constructor looks up each view by id once, so callers reach the background
 * image, banner WebView, list and version label as plain fields.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamelia.R;

/** View binding for res/layout/activity_home.xml, written by hand in the generated shape. */
public final class ActivityHomeBinding {

    private final RelativeLayout rootView;
    public final ImageView bgImage;
    public final WebView bannerWebView;
    public final ListView listView;
    public final RelativeLayout mainLayout;
    public final TextView txtVersion;

    private ActivityHomeBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id that the layout lacks, so a field can end up null
        // without anything failing here.
        this.bgImage = rootView.findViewById(R.id.bgImage);
        this.bannerWebView = rootView.findViewById(R.id.bannerWebView);
        this.listView = rootView.findViewById(R.id.listView);
        // mainLayout is the root itself rather than a lookup, so it and getRoot() return the same
        // RelativeLayout.
        this.mainLayout = rootView;
        this.txtVersion = rootView.findViewById(R.id.txtVersion);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        return new ActivityHomeBinding((RelativeLayout) inflater.inflate(R.layout.activity_home, null, false));
    }
}
