/*
 * Lets the user submit a problem description and a contact address, and emails them to a fixed
 * inbox together with device details. When the view is built, it collects the OS version, model,
 * language, brand and app version code once and wires the field watcher, the keyboard-hiding touch
 * listeners and the submit button. The submit handler checks the description length, then the
 * address pattern, and only if both pass does it build the report, hand it to SendMailUtil and
 * leave the screen. An invalid address only restyles the mail field, and the field's text watcher
 * restores the normal style on the next edit.
 */
package com.zaltator.app.fragments.feedback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.feedback.data.SendMailUtil;
import com.zaltator.app.utils.SystemUtils;
import com.boAt.wearables.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProblemFeedbackFragment extends BaseFragment {

    private EditText mEtProplom;
    private EditText mEtMail;
    /**
     * Set in onCreate and used by the touch listeners that UpdateUI installs, so those listeners
     * rely on onCreate having run before any touch.
     */
    private InputMethodManager inputMethodManager;
    private LinearLayout layout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_problem_feedback;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.setting_proplem_feedback_title);
        navigationBar.setCenterTitleTextSize(20);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mEtProplom = findViewById(R.id.et_problem_describe);
        mEtMail = findViewById(R.id.et_linkman_mail);
        layout = findViewById(R.id.layout_proplem_feedback);

        // These values are read once when the view is built and captured by the submit listener,
        // so every report sent from this screen carries the values from that moment.
        final String systemVersion = SystemUtils.getSystemVersion();
        final String systemModel = SystemUtils.getSystemModel();
        final String systemLanguage = SystemUtils.getSystemLanguage();
        final String deviceBrand = SystemUtils.getDeviceBrand();
        // Stays 0 if the package lookup throws, and that 0 is then what the report shows as the
        // app version.
        int versionCode=0;
        try {
            versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only afterTextChanged does anything; the other two callbacks are required by the
        // interface.
        mEtMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the mail field puts back the normal border and hint colour, undoing
                // the error look the submit handler applies to an invalid address.
                mEtMail.setBackground(getResources().getDrawable(R.drawable.textview_border));
                mEtMail.setHint(R.string.setting_mail_address);
                mEtMail.setHintTextColor(getResources().getColor(R.color.hint_feedback));
            }
        });
        // Called on the root layout, so every view in the screen gets the keyboard-hiding touch
        // listener.
        UpdateUI(layout);
        // versionCode is reassigned inside the try block, so the anonymous listener can only
        // capture this final copy.
        final int finalVersionCode = versionCode;
        findViewById(R.id.button_problem_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A description of six characters or fewer is rejected with a toast. For example,
                // "broken" (6 characters) is refused and "broken!" (7) goes on to the address
                // check.
                if (TextUtils.isEmpty(mEtProplom.getText().toString()) || mEtProplom.getText().toString().length() <= 6) {
                    Toast.makeText(mActivity, getString(R.string.setting_proplem_discrible), Toast.LENGTH_SHORT).show();
                } else {
                    Pattern pat = Pattern.compile("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}");
                    String useMail = mEtMail.getText().toString();
                    Matcher mat = pat.matcher(useMail);
                    // A bad or empty address shows no toast. Only the field switches to the error
                    // border and hint colour, which stays until the user types in it again.
                    if (!mat.matches() || TextUtils.isEmpty(useMail)) {
                        mEtMail.setBackground(getResources().getDrawable(R.drawable.textview_border_null));
                        mEtMail.setHint(R.string.setting_mail_address);
                        mEtMail.setHintTextColor(getResources().getColor(R.color.color_progressBar_ridding));
                    } else {
                        // The body is the description followed by one labelled line each for the
                        // address, app version, OS version, model, language and brand.
                        String sendText = mEtProplom.getText().toString() + "\n" +
                                "email address: " + useMail + "\n" +
                                "APP version number：" + finalVersionCode + "\n" +
                                "Mobile phone system version number: " + systemVersion + "\n" +
                                "Phone model: " + systemModel + "\n" +
                                "Phone system language: " + systemLanguage + "\n" +
                                "Mobile phone manufacturer: " + deviceBrand;
                        // send returns as soon as its worker thread starts, so the screen closes
                        // before the outcome is known, and the success or failure toast appears
                        // later.
                        SendMailUtil.send(sendText);
                        gotoMain();
                    }
                }
            }
        });
    }

    /**
     * Pops this fragment when it sits in a navigation fragment; otherwise finish() is called.
     */
    private void gotoMain() {
        if (getNavigationFragment() != null) {
            getNavigationFragment().popFragment(true);
        }else {
            finish();
        }
    }

    // Hides the soft keyboard when any view other than an input field is touched
    public void UpdateUI(View v) {
        if (!(v instanceof EditText))
            v.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so clicks, focus and scrolling
                    // on the view still work after the keyboard is hidden.
                    return false;
                }
            });
        // Recursion reaches every descendant. Container views are not EditText, so they get the
        // listener themselves as well as passing it to their children.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                UpdateUI(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
