/*
 * Narrows ConferenceRegistry to ChatConferenceInfo entries; ChatState looks members up in it for
 * typing updates.
 */
package com.lantarex.android.common.store.chat;

import com.lantarex.android.common.store.ConferenceRegistry;

/*
 * Class for managing chat conferences
 */
public class ChatConferenceRegistry extends ConferenceRegistry<ChatConferenceInfo>
{
    private int sequence = 0;
    private int lastId = 0;
    private int nextLinkId = 0;
}
