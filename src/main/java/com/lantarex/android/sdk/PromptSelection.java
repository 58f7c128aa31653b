/*
 * Passed to showPrompt; call buttonSelected with the chosen button's position.
 */
package com.lantarex.android.sdk;

public interface PromptSelection
{
    void buttonSelected(int index);
}
