/*
 * Sends feedback mail in the background using fixed SMTP settings and credentials, with a variant
 * that attaches a file. Each call builds its mail description through creatMail, sends it on a new
 * thread through a fresh MailSender, and reports the boolean result as a toast posted to the main
 * thread.
 */
package com.zaltator.app.fragments.feedback.data;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltator.app.MyApplication;
import com.boAt.wearables.R;

import java.io.File;

public class SendMailUtil {
    //登录邮箱服务器地址
    private static final String MAIL_SEDN_SERVER_ADDRESS = "smtp.gmail.com";
    //端口号
    private static final String MAIL_SEND_PROT_NUMBER = "465";
    //this user signs in
    private static final String MAIL_SEND_ADDRESS = "feedback-sender@mailer.example";
    //用户授权码
    private static final String MAIL_SEND_AUTHORIZATION_CODE = "YOUR_MAIL_PASSWORD";
    //user receiving mail
    private static final String MAIL_RECEIVE_ADDRESS = "feedback-inbox@company.example";

    /**
     * Follows the same flow as send(String), but it passes the file to sendFileMail and its toasts
     * use fixed English text instead of string resources.
     */
    public static void send(final File file, final String content) {
        final MailInfo mailInfo = creatMail(content);
        final MailSender mailSender = new MailSender();
        // Each call starts its own thread and uses its own MailInfo and MailSender, so callers
        // never block and concurrent sends share no mutable state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSend = mailSender.sendFileMail(mailInfo, file);
                if (isSend) {
                    show("Sent successfully");
                } else {
                    show("Failed to send");
                }
            }
        }).start();
    }

    private static void show(final String text) {
        // A Toast needs a Looper and the worker has none, so it is shown on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so the toast can still appear after the screen
                // that started the send has closed.
                Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void send(final String content) {
        final MailInfo mailInfo = creatMail(content);
        final MailSender mailSender = new MailSender();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSend = mailSender.sendTextMail(mailInfo);
                if (isSend) {
                    show(MyApplication.getInstance().getString(R.string.settings_alarms_syncing_success));
                } else {
                    show(MyApplication.getInstance().getString(R.string.settings_saving_failed));
                }
            }
        }).start();
    }

    /**
     * Fills in the server host, the port (as a string), authentication, the credentials, the
     * sender, the recipient and a fixed subject. Only the content differs between calls.
     */
    private static MailInfo creatMail(String content) {
        MailInfo mailInfo = new MailInfo();
        mailInfo.setMailServerHost(MAIL_SEDN_SERVER_ADDRESS);
        mailInfo.setMailServerPort(MAIL_SEND_PROT_NUMBER);
        // Enables authentication, so the user name and password below are used when the mail is
        // sent.
        mailInfo.setValidate(true);
        mailInfo.setUserName(MAIL_SEND_ADDRESS);
        mailInfo.setPassword(MAIL_SEND_AUTHORIZATION_CODE);
        mailInfo.setFromAddress(MAIL_SEND_ADDRESS);
        mailInfo.setToAddress(MAIL_RECEIVE_ADDRESS);
        mailInfo.setSubject("Feedback for Acme Band (Android)");
        mailInfo.setContent(content);
        return mailInfo;
    }
}
