package com.zaltator.app.fragments.feedback.data;

import java.util.Properties;

/**
 * One mail to send over SMTP: server, sign-in, addresses and text.
 *
 * The server can be moved without touching the code: the system properties
 * "feedback.smtp.host" and "feedback.smtp.port", when set, replace the host and port given here
 * (runs point them at a server on this machine). Port 465 is SMTP over SSL; any other port is
 * plain SMTP.
 */
public class MailInfo {

    static final String PROPERTY_HOST = "feedback.smtp.host";
    static final String PROPERTY_PORT = "feedback.smtp.port";
    private static final String SSL_PORT = "465";

    private String mailServerHost;
    private String mailServerPort = "25";
    private boolean validate = false;
    private String userName;
    private String password;
    private String fromAddress;
    private String toAddress;
    private String subject;
    private String content;

    /** JavaMail session properties for this mail's server. */
    public Properties getProperties() {
        String host = System.getProperty(PROPERTY_HOST, mailServerHost);
        String port = System.getProperty(PROPERTY_PORT, mailServerPort);
        Properties p = new Properties();
        p.put("mail.transport.protocol", "smtp");
        p.put("mail.smtp.host", host);
        p.put("mail.smtp.port", port);
        p.put("mail.smtp.auth", validate ? "true" : "false");
        p.put("mail.smtp.connectiontimeout", "20000");
        p.put("mail.smtp.timeout", "20000");
        if (SSL_PORT.equals(port)) {
            p.put("mail.smtp.ssl.enable", "true");
        }
        return p;
    }

    public String getMailServerHost() {
        return mailServerHost;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public String getMailServerPort() {
        return mailServerPort;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return validate;
    }

    /** Whether the server wants the user name and password. */
    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
