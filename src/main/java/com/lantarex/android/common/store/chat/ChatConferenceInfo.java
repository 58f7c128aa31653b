package com.lantarex.android.common.store.chat;

import com.lantarex.android.common.store.ConferenceInfo;

/*
 * Class for representing chat conference members
 */
public class ChatConferenceInfo extends ConferenceInfo {}
