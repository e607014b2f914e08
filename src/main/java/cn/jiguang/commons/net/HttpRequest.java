package cn.jiguang.commons.net;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request: a URL, headers, and a body that makes it a POST. */
public class HttpRequest {
    final String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    String body;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String body) {
        this.body = body;
    }
}
