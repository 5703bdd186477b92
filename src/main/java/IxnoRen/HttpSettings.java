/*
 * A plain holder with defaults of an empty url, GET, empty content type and body, and an empty
 * header table.
 */
package IxnoRen;

import java.util.Hashtable;

/**
 * The request an operation sends: url (with its query string), method, content type, headers and
 * body.
 */
public class HttpSettings {

    private String url = "";
    private String method = "GET";
    private String contentType = "";
    private String body = "";
    /**
     * Hashtable takes no null key or value, so each header put here needs both.
     */
    private Hashtable<String, String> headers = new Hashtable<String, String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Hashtable<String, String> getHeaders() {
        return headers;
    }

    /**
     * Keeps the passed table itself, so later changes to it show here.
     */
    public void setHeaders(Hashtable<String, String> headers) {
        this.headers = headers;
    }
}
