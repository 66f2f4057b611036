/*
 * Builds one MIME message in steps. The constructor makes a session from the stored SMTP host and
 * port, the setters fill in the addresses and subject, and setBody and addAttachment append parts
 * to a separate multipart. send() sets that multipart as the content and hands the message to
 * Transport, so every part has to be added before send().
 */
package com.galtanix.mail;

import android.content.Context;

import com.galtanix.commons.ResourceIds;
import com.sun.mail.util.MailConnectException;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A mail with a text and attachments, sent over plain SMTP to the server set in MailPreferences.
 */
public class MailSender {
    private final MimeMessage message;
    /**
     * Parts keep the order they are added in, so calling setBody before addAttachment puts the
     * text first.
     */
    private final Multipart content = new MimeMultipart();

    public MailSender(Context context) {
        Properties props = new Properties();
        props.put("mail.smtp.host", MailPreferences.getSmtpHost(context));
        props.put("mail.smtp.port", MailPreferences.getSmtpPort(context));
        // Each MailSender gets its own Session, built from these two properties.
        message = new MimeMessage(Session.getInstance(props));
    }

    public void addRecipient(String address) throws MessagingException {
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
    }

    public void setFrom(String address) throws MessagingException {
        message.setFrom(new InternetAddress(address));
    }

    public void setSubject(CharSequence subject) throws MessagingException {
        // The subject is encoded as UTF-8, so non-ASCII characters survive in the header.
        message.setSubject(subject.toString(), "UTF-8");
    }

    public void setBody(CharSequence body) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        // Each call adds another text part rather than replacing the earlier one.
        part.setText(body.toString(), "UTF-8");
        content.addBodyPart(part);
    }

    /**
     * Sent in base64, so that the file's bytes, its new lines too, arrive as written.
     */
    public void addAttachment(File file) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        // With a null content type, JavaMail works out the type from the file.
        part.attachFile(file, null, "base64");
        content.addBodyPart(part);
    }

    public void send() throws MessagingException {
        message.setContent(content);
        // Transport.send connects, sends and closes, and any failure comes out as a
        // MessagingException.
        Transport.send(message);
    }

    /**
     * commons_network_unavailable when the server can't be reached, else the exception's message.
     */
    public static String getErrorMessage(Context context, Exception e) {
        // Also matches a wrapping exception whose direct cause is an UnknownHostException, as when
        // the host name can't be resolved. Only one level of cause is checked.
        if (e instanceof MailConnectException || e.getCause() instanceof UnknownHostException)
            return context.getString(ResourceIds.StringIds.commons_network_unavailable);
        return e.getMessage();
    }
}
