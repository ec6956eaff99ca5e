/*
 * The factory packs the arguments into a Bundle so they survive the fragment being recreated.
 * onCreateView reads them back to fill two text views and one WebView.
 */
package com.mivorio.dev483435.app956420;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * One feed item's page: title, date and the HTML content; with openLinkInApp the item's link is
 * loaded instead, and the refresh menu item reloads it.
 */
public class RSSContentFragment extends Fragment {
    /**
     * Set in onCreateView; the refresh handler checks it for null in case the view was never
     * created.
     */
    private WebView webView;

    public static RSSContentFragment newInstance(String title, String link, String content, String date, boolean openLinkInApp) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("content", content);
        args.putString("date", date);
        args.putBoolean("openLinkInApp", openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is requested only in link mode, so plain content pages show no refresh
        // item.
        setHasOptionsMenu(getArguments().getBoolean("openLinkInApp"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_page, container, false);
        ((TextView) view.findViewById(R.id.title_text)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.date_text)).setText(args.getString("date"));
        webView = view.findViewById(R.id.web_view);
        String link = args.getString("link");
        // A null or empty link falls back to the stored HTML, even in link mode.
        if (args.getBoolean("openLinkInApp") && link != null && !link.equals("")) {
            // Pages the link leads to open here too, not in a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(link);
        } else {
            // The link serves as the base URL, so relative links and images in the content resolve
            // against the item's page; the null last argument leaves no history URL.
            webView.loadDataWithBaseURL(link, args.getString("content"), "text/html", "utf-8", null);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh && webView != null) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
