package com.lantarex.android.sdk;

public final class R
{

    private R()
    {
    }

    public static final class xml
    {
        public static int device_admin_receiver;

        private xml()
        {
        }
    }
}
