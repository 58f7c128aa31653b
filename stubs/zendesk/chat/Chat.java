// Stand-in for Zendesk Chat (zendesk.chat), an outside chat service that no registry serves: a plain
// stand-in that keeps the account details and lets the app's calls run. No chat is opened.
package zendesk.chat;

import android.content.Context;

public enum Chat {
    INSTANCE;

    private String accountKey;

    public void init(Context context, String accountKey, String appId) {
        this.accountKey = accountKey;
    }

    public boolean isInitialized() {
        return accountKey != null;
    }
}
