/*
 * Shows a frequently-asked-questions page in a WebView, picking a bundled HTML asset by the
 * device's default language and falling back to the English page. onViewCreated first calls
 * getAppLanHtml, which writes the chosen path into a static field, and then loads that field, so
 * the lookup must run before loadUrl. The navigation bar gets a title and a share button that
 * forwards to whichever main activity hosts the fragment.
 */
package com.zaltator.app.fragments.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.boAt.wearables.R;

import java.util.Locale;

public class FAQFragment extends BaseFragment {
    /**
     * Holds the asset URL chosen by getAppLanHtml; static, so it is shared by every instance and
     * keeps the last choice made.
     */
    private static String LanHtmlPath;
    private WebView mWebView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = findViewById(R.id.faq_webView);
        // The return value is ignored; the call matters only because it fills LanHtmlPath, which
        // the next line reads.
        getAppLanHtml();
        mWebView.loadUrl(LanHtmlPath);
    }
    /**
     * Compares the two-letter ISO language code of the default locale against each supported
     * language. A device set to zh_TW reports "zh", matches Locale.CHINESE and gets the zh page.
     */
    private static String getAppLanHtml() {
        String language = Locale.getDefault().getLanguage();
        // Set before the branches so any language with no match, or with an empty branch, ends up
        // on the English page.
        LanHtmlPath = "file:///android_asset/faq_setting_en.html";
        // Languages with an empty branch have no page of their own and keep the English one.
        if (language.equals(Locale.CHINESE.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_zh.html";
        } else if (language.equals(BHLanguageHelper.LOCALE_SPANISH.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_es.html";
        } else if (language.equals(Locale.ITALIAN.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_it.html";
        } else if (language.equals(Locale.FRENCH.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_fr.html";
        } else if (language.equals(Locale.GERMAN.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_de.html";
        } else if (language.equals(Locale.JAPANESE.getLanguage())) {
            // The Japanese asset file uses the suffix "jp", not the locale code "ja".
            LanHtmlPath = "file:///android_asset/faq_setting_jp.html";
        } else if (language.equals(Locale.KOREAN.getLanguage())) {
        } else if (language.equals(BHLanguageHelper.LOCALE_PORTUGUESE.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_pt.html";
        } else if (language.equals(BHLanguageHelper.LOCALE_SWEDISH.getLanguage())) {
        } else if (language.equals(BHLanguageHelper.LOCALE_RUSSIAN.getLanguage())) {
        } else if (language.equals(BHLanguageHelper.LOCALE_TURKEY.getLanguage())) {
        } else if (language.equals(BHLanguageHelper.LOCALE_THAI.getLanguage())) {
        } else if (language.equals(BHLanguageHelper.LOCALE_VIETNAMESE.getLanguage())) {
        } else if (language.equals(BHLanguageHelper.LOCALE_ARAB.getLanguage())) {
        }
        return LanHtmlPath;

    }
    @Override
    protected int getLayoutId() {
        return R.layout.faqfragment_layout;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        // The title, larger centre text and share icon are set only here, so they apply once when
        // the bar is created.
        navigationBar.setTitle(R.string.setting_faq);
        navigationBar.setCenterTitleTextSize(20);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity fragmentActivity = getActivity();
                // The flag decides which host activity type is expected; if the activity is not
                // that type, the click does nothing.
                if (AppUtils.isSwatch) {
                    if (fragmentActivity instanceof MainActivity2) {
                        ((MainActivity2)fragmentActivity).onShareAction();
                    }
                } else if (fragmentActivity instanceof MainActivity) {
                    ((MainActivity)fragmentActivity).onShareAction();
                }
            }
        });
        navigationBar.setFillStatusBar(true);

    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        // Returns true, so this fragment asks for the shared support navigation bar to be hidden
        // and uses its own bar instead.
        return true;
    }
}
