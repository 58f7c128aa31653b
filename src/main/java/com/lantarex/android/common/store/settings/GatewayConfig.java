/*
 * Decodes the settings text once, at construction, into a SortedStringMap and reads the gateway
 * key from its "gskey" entry.
 */
package com.lantarex.android.common.store.settings;

import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringCodec;

public class GatewayConfig
{
    private SortedStringMap settings;

    public GatewayConfig(String settingsText)
    {
        this.settings = StringCodec.decodeMap( settingsText );
    }

    public String getGatewayKey()
    {
        return this.settings.get( "gskey" );
    }
}
