/*
 * Holds an action's id, display name, optional prompt and the Runnable to run, all fixed at
 * construction and exposed through getters.
 */
package com.lantarex.android.scccommon;

public class SpecialActionHandler {
    private String id;
    private String displayName;
    private String prompt;
    private Runnable runnable;

    public SpecialActionHandler(String id, String displayName, Runnable action) {
        // Leaves the prompt null.
        this(id, displayName, null, action);
    }

    public SpecialActionHandler(String id, String displayName, String prompt, Runnable action) {
        this.id = id;
        this.displayName = displayName;
        this.prompt = prompt;
        this.runnable = action;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrompt() {
        return prompt;
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
