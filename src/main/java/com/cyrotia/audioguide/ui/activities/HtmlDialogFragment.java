/*
 * Shows an HTML string in a dialog. onCreate reads the title and markup from the arguments bundle,
 * onCreateView renders the markup into a WebView, and a click dismisses the dialog.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrotia.audioguide.nidwalden.R;

public class HtmlDialogFragment extends DialogFragment implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        this.dismiss();
    }
    final String tag = "ChooseSpeedDialog";
    private String html;
    private String title;
    private WebView webView;
    public HtmlDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An arguments bundle is required here. Both values are read once and kept for
        // onCreateView, which runs later in the fragment lifecycle.
        html = getArguments().getString("html");
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(title);
        View view = inflater.inflate(R.layout.web_view_dialog, container, false);
        webView = (WebView)view.findViewById(R.id.webView);
        // Base URL and history URL are null. The markup is decoded as UTF-8, as the MIME type and
        // encoding arguments both state.
        webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf-8", null);
        return view;
    }
}
