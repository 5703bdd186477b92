package IxnoRen;

import java.util.Hashtable;

/**
 * Holds the answer to the last request sent for an operation.
 */
public class ResponseHandler {

    public Response response;

    public static class Response {

        private final int status;
        private final String body;
        private final Hashtable<String, String> headers;

        public Response(int status, String body, Hashtable<String, String> headers) {
            this.status = status;
            this.body = body;
            this.headers = headers;
        }

        public int getStatus() {
            return status;
        }

        public String getBody() {
            return body;
        }

        /**
         * The headers by lowercase name.
         */
        public Hashtable<String, String> getHeaders() {
            return headers;
        }
    }
}
