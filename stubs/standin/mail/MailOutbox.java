/*
 * Stand-in for the mail server that gmail/GmailApi hands its message to. The real service can't be
 * had here. This one receives the message and keeps it: each mail becomes one RFC 822 (.eml) file,
 * attachment included (base64), in the folder "outbox" under the app's files dir.
 */
package standin.mail;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public final class MailOutbox {

    private MailOutbox() {
    }

    /** The folder that keeps the mails sent. */
    public static File getFolder(Context context) {
        return new File(context.getFilesDir(), "outbox");
    }

    /**
     * Keeps one mail and returns its file. attachment may be null; mimeType is the attachment's type.
     * Throws when the attachment can't be read or the mail can't be written.
     */
    public static synchronized File send(Context context, String from, String to, String subject, String body,
                                         File attachment, String mimeType) throws IOException {
        File folder = getFolder(context);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        byte[] content = attachment == null ? null : readAll(attachment);

        String boundary = "----=_Part_" + System.nanoTime();
        StringBuilder mail = new StringBuilder();
        mail.append("From: ").append(from).append("\r\n");
        mail.append("To: ").append(to).append("\r\n");
        mail.append("Subject: ").append(encodeHeader(subject)).append("\r\n");
        mail.append("Date: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
        mail.append("MIME-Version: 1.0\r\n");
        if (content != null) {
            mail.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
            mail.append("--").append(boundary).append("\r\n");
        }
        mail.append("Content-Type: text/plain; charset=UTF-8\r\n");
        mail.append("Content-Transfer-Encoding: base64\r\n\r\n");
        mail.append(base64(body.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        if (content != null) {
            String type = mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType;
            String name = encodeHeader(attachment.getName());
            mail.append("--").append(boundary).append("\r\n");
            mail.append("Content-Type: ").append(type).append("; name=\"").append(name).append("\"\r\n");
            mail.append("Content-Disposition: attachment; filename=\"").append(name).append("\"\r\n");
            mail.append("Content-Transfer-Encoding: base64\r\n\r\n");
            mail.append(base64(content)).append("\r\n");
            mail.append("--").append(boundary).append("--\r\n");
        }

        File file = new File(folder, "mail-" + System.currentTimeMillis() + ".eml");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, "mail-" + System.currentTimeMillis() + "-" + i + ".eml");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(mail.toString().getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    private static byte[] readAll(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return bytes;
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getMimeEncoder().encodeToString(bytes);
    }

    /** Non-ASCII header text as an RFC 2047 encoded word. */
    private static String encodeHeader(String text) {
        for (char c : text.toCharArray()) {
            if (c < 32 || c > 126) {
                return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "?=";
            }
        }
        return text;
    }
}
