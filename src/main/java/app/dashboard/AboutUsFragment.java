/*
 * Shows a web page from appContext.getAboutUsUrl() in a WebView and, once it has loaded, writes
 * the installed app's version name into the page's "AppVersion" element by running JavaScript
 * through a javascript: URL. Both navigation hooks of the nested client return true, so links
 * tapped in the page are not loaded and the view stays on the first page. onPageFinished then
 * fills in the version and dismisses the progress indicator.
 */
package app.dashboard;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.utils.GlobalContext;

public class AboutUsFragment extends DashboardFragment {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setWebViewClient(new VersionWebViewClient());
        // Must be on, or the javascript: URL run in onPageFinished does nothing.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(appContext.getAboutUsUrl());
        webView.setHorizontalScrollBarEnabled(false);

        return rootView;
    }

    private class VersionWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handled the navigation, so the tapped URL
            // is not loaded.
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same rule for the request-based overload used from API 24 on.
            return true;
        }

        // Writes the app version into the loaded page's "AppVersion" element
        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                String js = "javascript:(function(){ document.getElementById(\"AppVersion\").innerHTML = \"Version : " + version + "\"})()";
                view.loadUrl(js);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the message is logged and the page gets the fixed
                // text "Version : 2.0" instead.
                GlobalContext.getInstance().onSuccess("onPageFinish", e.getMessage());
                String js = "javascript:(function(){ document.getElementById(\"AppVersion\").innerHTML = \"Version : 2.0\"})()";
                view.loadUrl(js);
            }
            // Runs in both paths, after the version script has been sent.
            dismissProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
