// Stand-in for the HTTP centre's OkHttp-shaped Call: one request, run once.
package com.heytap.nearx.okhttp3;

import java.io.IOException;

public interface Call {

    Request request();

    Response execute() throws IOException;
}
