/*
 * Runs one HTTP request on the AsyncTask background thread and delivers the outcome to a
 * ResponseHandler on the main thread. doInBackground opens a connection from the request URL, adds
 * the session's App-Token, Instance-Id and User-Agent headers, writes the JSON body as a POST when
 * there is one, and wraps the status code and parsed reply in an ApiResponse. onPostExecute then
 * picks onSuccess or onError. Any IOException becomes a null response, which onError receives as a
 * null body.
 */
package api;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one ApiRequest off the main thread (POST with its JSON body, GET when it has none), with the
 * session's identity in headers, and hands the JSON reply to the handler on the main thread:
 * onSuccess for 2xx, otherwise onError (null when no reply could be read).
 */
public class TrackEventsTask extends AsyncTask<ApiRequest, Void, ApiResponse> {
    private final Session session;
    private final ResponseHandler handler;

    public TrackEventsTask(Session session, ResponseHandler handler) {
        this.session = session;
        this.handler = handler;
    }

    @Override
    protected ApiResponse doInBackground(ApiRequest... requests) {
        // Only the first request is sent; any extra ones are ignored.
        ApiRequest request = requests[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getUrl().openConnection();
            connection.setRequestProperty("App-Token", session.getAppToken());
            connection.setRequestProperty("Instance-Id", session.getInstanceId());
            connection.setRequestProperty("User-Agent", session.getUserAgent());
            // With no body the method is left at HttpURLConnection's default, GET.
            if (request.getBody() != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // The body has to be written and the stream closed before getResponseCode, which
                // is what sends the request.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For codes of 400 and above getInputStream throws, so the error stream is read
            // instead; it can be null, which readJson handles.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ApiResponse(code, readJson(in));
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on both the success and the IOException path, so the connection is released
                // either way.
                connection.disconnect();
            }
        }
    }

    private static JSONObject readJson(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        try {
            // An empty or non-JSON reply gives a null body but keeps the code: an empty 204
            // becomes ApiResponse(204, null).
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        if (response != null && response.isSuccessful()) {
            handler.onSuccess(response.getBody());
        } else {
            handler.onError(response == null ? null : response.getBody());
        }
    }
}
