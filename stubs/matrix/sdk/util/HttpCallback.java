// Stand-in for the chat SDK's answer callback of its short (HTTP) calls (the SDK can't be had here).
package matrix.sdk.util;

import java.util.List;

public interface HttpCallback {
    void onResponse(String result);

    void onResponseHistory(List result);

    void onError(Exception error);
}
