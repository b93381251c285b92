/*
 * Posts form data to the platform server and returns the raw body only after checkResult accepts
 * it. doPostWithToken adds credentials to the caller's map. doPost then resolves the host, encodes
 * the form, sends it with 15-second timeouts and reads the whole reply, and MDKInfo unwraps the
 * data object from it. Every failure surfaces as MDKException: 40100 for network errors, 40104 for
 * non-JSON bodies, and otherwise the server's own ec and em.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.exception.MDKException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 向平台服务器提交表单。应答为 {"ec": 错误码, "em": 错误信息, "data": {...}}，ec 不为 0 时抛出 MDKException
 */
public class BaseAPI {
    private static final int TIMEOUT = 15000;

    private Log4Android log = new Log4Android("BaseAPI");

    protected String doPost(String url, Map<String, String> params) throws MDKException {
        String target = resolveHost(url);
        log.debug("post " + target);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(encodeForm(params).getBytes("UTF-8"));
            out.close();
            // Status 400 and above make getInputStream throw, so the error stream is read instead
            // and the server's JSON error can still be parsed.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = readAll(in);
            conn.disconnect();
            // Checked after disconnect because the body is already fully in memory.
            checkResult(body);
            return body;
        } catch (IOException e) {
            // Timeouts, refused connections and read errors all become error 40100.
            throw new MDKException(40100, "网络请求失败，请稍后重试", e);
        }
    }

    /**
     * 先加上保存的（或给定的）token、appid 和游戏设置的分服名再提交
     */
    protected String doPostWithToken(String url, Map<String, String> params) throws MDKException {
        return doPostWithToken(url, params, AuthConfig.getInstance().getToken());
    }

    protected String doPostWithToken(String url, Map<String, String> params, String token) throws MDKException {
        // The caller's map is changed in place, and any token or appid it already held is
        // overwritten.
        params.put("token", token);
        params.put("appid", AuthConfig.getInstance().getAppid());
        GameServer gameServer = AppContextHolder.getInstance().getGameServer();
        // game_server is added only when a GameServer is set and it returns a non-empty name.
        if (gameServer != null && !StringUtils.isEmpty(gameServer.gameServer())) {
            params.put("game_server", gameServer.gameServer());
        }
        return doPost(url, params);
    }

    /**
     * debugEnabled 时，hostMap 里的主机换成映射的主机（可带端口），用 http 访问
     */
    static String resolveHost(String url) {
        if (!HostConfig.debugEnabled) {
            return url;
        }
        URL parsed;
        try {
            parsed = new URL(url);
        } catch (IOException e) {
            return url;
        }
        String mapped = HostConfig.hostMap.get(parsed.getHost());
        if (mapped == null) {
            return url;
        }
        return "http://" + mapped + parsed.getFile();
    }

    private static void checkResult(String body) throws MDKException {
        try {
            JSONObject json = new JSONObject(body);
            // A body without ec reads as -1 and is therefore treated as an error.
            int ec = json.optInt("ec", -1);
            if (ec != 0) {
                throw new MDKException(ec, json.optString("em", "请求失败"));
            }
        } catch (JSONException e) {
            throw new MDKException(40104, "服务器数据解析失败", e);
        }
    }

    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
