/*
 * Posts alert embeds as JSON to a configured webhook URL. sendAlert first checks the plan feature
 * through LicensingModule. It then checks the webhooks.enabled flag and the URL in ConfigModule's
 * settings, and returns silently if any check fails. The request is sent asynchronously on the
 * HTTP client's threads, so callers do not wait for the network.
 */
package com.ralderel.securemc.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.licensing.PlanFeatures;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebhookModule extends BaseModule {

    /**
     * One client serves every alert from this module, so its connections and threads are reused.
     */
    private final OkHttpClient client = new OkHttpClient();

    public WebhookModule(SecureMC plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public void sendAlert(String title, String description, int color) {
        LicensingModule licensing = plugin.getModuleManager().getModule(LicensingModule.class);
        if (!PlanFeatures.webhookAlerts(licensing)) return;

        ConfigModule config = plugin.getModuleManager().getModule(ConfigModule.class);
        if (!config.getSettings().getBoolean("webhooks.enabled", false)) return;

        String url = config.getSettings().getString("webhooks.url");
        // A missing, empty or placeholder URL skips the alert before any request is built.
        if (url == null || url.isEmpty() || url.equals("YOUR_DISCORD_WEBHOOK_URL")) return;

        JsonObject json = new JsonObject();
        json.addProperty("username", "SecureMC Elite Alerts");
        json.addProperty("avatar_url", "https://i.imgur.com/8vVzR7r.png");

        JsonObject embed = new JsonObject();
        embed.addProperty("title", "🛡️ " + title);
        embed.addProperty("description", description);
        // The caller's color goes into the embed unchanged as an integer.
        embed.addProperty("color", color);

        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        json.add("embeds", embeds);

        RequestBody body = RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(url).post(body).build();

        // enqueue returns at once, and the callbacks run on the client's threads rather than the
        // server main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                plugin.getLogger().warning("Failed to send webhook alert: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed to release its connection. Its status is not checked, so
                // a rejected request is not logged.
                response.close();
            }
        });
    }
}
