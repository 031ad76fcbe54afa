package de.quanerio.clansystem.utils.api.webhooks;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts a text message to a Discord webhook URL as JSON {"content": "..."}.
 */
public class DiscordWebhook {

    private final String url;
    private String content;

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Throws IOException when the URL is unreachable or the server answers with an error status.
     */
    public void execute() throws IOException {
        // JSONObject escapes quotes and line breaks in the text. If content was never set, put
        // drops the key and the body is {}.
        byte[] body = new JSONObject().put("content", content).toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", "ClanSystem-Webhook");
        connection.setDoOutput(true);

        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(body);
        }

        // getResponseCode waits for the answer, and any status of 400 or above becomes an
        // IOException after the disconnect.
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status >= 400) {
            throw new IOException("Webhook answered with HTTP " + status);
        }
    }
}
