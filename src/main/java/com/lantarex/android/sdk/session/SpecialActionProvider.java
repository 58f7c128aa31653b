/*
 * Supplies the delegate's special action handlers, copying each into a new handler whose id gains
 * the "sa:sdk_" prefix while the display name, prompt and runnable are kept. The delegate is asked
 * again on every call.
 */
package com.lantarex.android.sdk.session;

import com.lantarex.android.scccommon.SpecialActionHandler;
import com.lantarex.android.sdk.LantarexSessionDelegate;

import java.util.ArrayList;
import java.util.List;

public class SpecialActionProvider implements com.lantarex.android.scccommon.SpecialActionProvider
{
    private LantarexSessionDelegate delegate;

    public SpecialActionProvider(LantarexSessionDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<SpecialActionHandler> getActionHandlers() {
        // A null list from the delegate yields an empty list, not null; an id "reset" becomes
        // "sa:sdk_reset".
        List<SpecialActionHandler> actions = new ArrayList<>();
        List<SpecialActionHandler> delegateActions = delegate.getSpecialActionHandlers();
        if(delegateActions != null) {
            // Re-wrap the delegate's handlers with ids prefixed as SDK actions
            for (SpecialActionHandler handler : delegateActions) {
                actions.add(new SpecialActionHandler("sa:sdk_" + handler.getId(),
                        handler.getDisplayName(),
                        handler.getPrompt(),
                        handler.getRunnable()));
            }
        }
        return actions;
    }
}
