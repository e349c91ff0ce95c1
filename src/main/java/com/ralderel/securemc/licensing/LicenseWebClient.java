/*
 * Talks to a remote licence service over HTTP using OkHttp and Gson. validateLicense POSTs the key
 * along with server and machine identifiers and yields a ValidationResult, while
 * checkLicenseStatus GETs the licence record and reports whether it is used or expired. Both calls
 * are asynchronous, and each connection, HTTP-status or parse failure completes the future
 * normally with an error string rather than exceptionally. The endpoint URL and secret are read
 * once, at construction.
 */
package com.ralderel.securemc.licensing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.core.ConfigModule;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LicenseWebClient {

    private final OkHttpClient client = new OkHttpClient();
    private final String apiUrl;
    private final String apiSecret;
    private final SecureMC plugin;

    /**
     * api.url and api.secret are read only here, so later config edits need a new client. An empty
     * secret leaves requests without the secret header.
     */
    public LicenseWebClient(SecureMC plugin) {
        this.plugin = plugin;
        var config = plugin.getModuleManager().getModule(ConfigModule.class);
        this.apiUrl = config.getSettings().getString("api.url", "https://license-api.example/api/plugin/validate");
        this.apiSecret = config.getSettings().getString("api.secret", "");
    }

    /**
     * Returns at once with an incomplete future that OkHttp completes on its own callback thread,
     * so callers must move any server-thread work back to the main thread.
     */
    public CompletableFuture<ValidationResult> validateLicense(String key) {
        CompletableFuture<ValidationResult> future = new CompletableFuture<>();

        var config = plugin.getModuleManager().getModule(ConfigModule.class);
        // server-id is read on every call, unlike the URL and secret, so a changed value applies
        // to the next request.
        String serverId = config.getSettings().getString("server-id", "unknown-server");

        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        json.addProperty("serverId", serverId);
        json.addProperty("machineId", getMachineId());
        json.addProperty("ip", "0.0.0.0");

        RequestBody body = RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8"));

        Request.Builder builder = new Request.Builder()
                .url(apiUrl)
                .post(body);

        // The header is added only when the secret is non-null, not blank and not that exact
        // literal; otherwise the request goes out without it.
        if (apiSecret != null && !apiSecret.isBlank() && !apiSecret.equals("YOUR_API_SECRET")) {
            builder.header("x-securemc-secret", apiSecret);
        }

        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure completes normally with valid=false and a null plan, so
                // callers that only read valid treat it like a rejected key.
                future.complete(new ValidationResult(false, null, "Connection failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    // A missing body becomes an empty string; on a 2xx reply Gson parses that as
                    // JSON null, getAsJsonObject throws, and the catch reports a parse error.
                    String raw = responseBody != null ? responseBody.string() : "";
                    if (!response.isSuccessful()) {
                        future.complete(new ValidationResult(false, null, "HTTP " + response.code()));
                        return;
                    }

                    JsonObject resJson = JsonParser.parseString(raw).getAsJsonObject();
                    // A missing valid field counts as false. A plan string is passed on unchecked,
                    // and a missing plan defaults to FREE, so callers must guard
                    // LicensePlan.valueOf. For example, {"valid":true,"plan":"PRO"} yields (true,
                    // "PRO", null).
                    boolean valid = resJson.has("valid") && resJson.get("valid").getAsBoolean();
                    String plan = resJson.has("plan") ? resJson.get("plan").getAsString() : "FREE";
                    future.complete(new ValidationResult(valid, plan, null));
                } catch (Exception e) {
                    future.complete(new ValidationResult(false, null, "Parse error: " + e.getMessage()));
                }
            }
        });

        return future;
    }

    /**
     * Builds a name-based UUID from the os.name property alone, so every call on the same OS name
     * returns the same value.
     */
    private String getMachineId() {
        return UUID.nameUUIDFromBytes(System.getProperty("os.name").getBytes()).toString();
    }
    public CompletableFuture<CheckResult> checkLicenseStatus(String key) {
        CompletableFuture<CheckResult> future = new CompletableFuture<>();
        // Derives the listing endpoint by swapping the validate path for /api/licenses, and leaves
        // the URL unchanged if it lacks that path. The key is URL-encoded: "A B" becomes key=A+B,
        // and a null key becomes the text "null".
        String licensesUrl = apiUrl.replace("/api/plugin/validate", "/api/licenses") + "?key="
                + URLEncoder.encode(String.valueOf(key), StandardCharsets.UTF_8);

        Request.Builder builder = new Request.Builder()
                .url(licensesUrl)
                .get();

        if (apiSecret != null && !apiSecret.isBlank() && !apiSecret.equals("YOUR_API_SECRET")) {
            builder.header("x-securemc-secret", apiSecret);
        }

        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                future.complete(new CheckResult(false, false, "Connection failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    String raw = responseBody != null ? responseBody.string() : "";
                    if (!response.isSuccessful()) {
                        future.complete(new CheckResult(false, false, "HTTP " + response.code()));
                        return;
                    }

                    JsonObject resJson = JsonParser.parseString(raw).getAsJsonObject();
                    JsonObject licenseObj = null;

                    // Accepts three response shapes, tried in order: a licenses array (its first
                    // element is used, and an empty array yields no record), a single license
                    // object, or a top-level object carrying isUsed or status.
                    if (resJson.has("licenses") && resJson.get("licenses").isJsonArray()) {
                        JsonArray arr = resJson.getAsJsonArray("licenses");
                        if (arr.size() > 0) licenseObj = arr.get(0).getAsJsonObject();
                    } else if (resJson.has("license") && resJson.get("license").isJsonObject()) {
                        licenseObj = resJson.getAsJsonObject("license");
                    } else if (resJson.has("isUsed") || resJson.has("status")) {
                        licenseObj = resJson;
                    }

                    if (licenseObj != null) {
                        // isUsed is false when it is missing or JSON null. isExpired is true only
                        // for a status equal to EXPIRED, ignoring case.
                        boolean isUsed = licenseObj.has("isUsed") && !licenseObj.get("isUsed").isJsonNull() && licenseObj.get("isUsed").getAsBoolean();
                        boolean isExpired = false;
                        if (licenseObj.has("status") && !licenseObj.get("status").isJsonNull()) {
                            String status = licenseObj.get("status").getAsString();
                            isExpired = "EXPIRED".equalsIgnoreCase(status);
                        }
                        future.complete(new CheckResult(isUsed, isExpired, null));
                    } else {
                        plugin.getLogger().warning("[License] Invalid response format. Raw: " + raw);
                        future.complete(new CheckResult(false, false, "Invalid response format"));
                    }
                } catch (Exception e) {
                    future.complete(new CheckResult(false, false, "Parse error: " + e.getMessage()));
                }
            }
        });

        return future;
    }

    /**
     * On each failure path valid is false and plan is null; error is null only on success.
     */
    public record ValidationResult(boolean valid, String plan, String error) {}
    /**
     * Both flags are false on every error path, so check error before trusting them.
     */
    public record CheckResult(boolean isUsed, boolean isExpired, String error) {}
}
