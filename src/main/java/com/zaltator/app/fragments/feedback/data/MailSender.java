/*
 * Sends a MailInfo as one SMTP message using JavaMail. Both send methods build the message through
 * createMessage, which makes a new Session from the MailInfo properties and adds an Authenticator
 * only when isValidate is true. They then set the body and call Transport.send. MessagingException
 * is logged and turned into false, and other exceptions are not caught.
 */
package com.zaltator.app.fragments.feedback.data;

import android.util.Log;

import java.io.File;
import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a MailInfo over SMTP (JavaMail). Blocking: call it off the main thread.
 */
public class MailSender {

    private static final String TAG = "MailSender";

    /** Sends the mail as plain text; false when it could not be sent. */
    public boolean sendTextMail(MailInfo mailInfo) {
        try {
            // Headers, session and authentication are set first; only the body differs between the
            // two send methods.
            MimeMessage message = createMessage(mailInfo);
            message.setText(mailInfo.getContent(), "UTF-8");
            // Transport.send connects, sends and closes using the message's session, blocking
            // until done.
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            Log.e(TAG, "sendTextMail failed", e);
            return false;
        }
    }

    /** Sends the text with file attached; false when it could not be sent. */
    public boolean sendFileMail(MailInfo mailInfo, File file) {
        try {
            MimeMessage message = createMessage(mailInfo);
            // The text part goes first, then the attachment.
            Multipart multipart = new MimeMultipart();

            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(mailInfo.getContent(), "UTF-8");
            multipart.addBodyPart(textPart);

            // A null or missing file still sends the text alone and returns true.
            if (file != null && file.exists()) {
                MimeBodyPart filePart = new MimeBodyPart();
                filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
                // Only the file's name is used as the attachment name, not its path.
                filePart.setFileName(file.getName());
                multipart.addBodyPart(filePart);
            }

            message.setContent(multipart);
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            Log.e(TAG, "sendFileMail failed", e);
            return false;
        }
    }

    private MimeMessage createMessage(final MailInfo mailInfo) throws MessagingException {
        // Stays null when validation is off, so no credentials are offered to the server.
        Authenticator authenticator = null;
        if (mailInfo.isValidate()) {
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
                }
            };
        }
        // Session.getInstance makes a new session per mail rather than sharing the default one, so
        // each mail uses its own properties.
        Session session = Session.getInstance(mailInfo.getProperties(), authenticator);
        MimeMessage message = new MimeMessage(session);
        // A malformed from or to address throws an AddressException, which is a
        // MessagingException, so the send methods return false.
        message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
        message.setSubject(mailInfo.getSubject(), "UTF-8");
        message.setSentDate(new Date());
        return message;
    }
}
