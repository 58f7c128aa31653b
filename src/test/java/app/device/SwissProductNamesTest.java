/*
 * Checks that the names ProductNames gives for model codes are ones DeviceCapabilities recognises.
 * Each name is stored as device 0, then DFU support, capability 100 and the Sabine flag are
 * queried.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.enums.MicModel;
import sdk.config.ProductNames;

/**
 * The capability and DFU lists match the names the device info reports.
 */
public class SwissProductNamesTest {

    /**
     * One instance from getInstance, so each report overwrites device 0 for the checks after it.
     */
    private final DeviceCapabilities capabilities = DeviceCapabilities.getInstance();

    private void report(MicModel model) {
        capabilities.setDeviceName(ProductNames.lookupProductName(model.getCode(), ""), 0);
    }

    @Test
    public void reportedNamesFindTheirCapabilities() {
        report(MicModel.MI_SOLO);
        assertFalse(capabilities.checkDfuSupport(0));
        assertFalse(capabilities.checkCapability(100, 0));
        assertTrue(capabilities.isSabineDevice(0));

        report(MicModel.M_MIKE_SLV_2);
        assertFalse(capabilities.checkDfuSupport(0));
        assertTrue(capabilities.checkCapability(100, 0));

        report(MicModel.BZ_SET);
        assertTrue(capabilities.checkDfuSupport(0));
        assertTrue(capabilities.isSabineDevice(0));

        // Code 0x7F has no product name, so the lookup returns the default passed in.
        assertEquals("", ProductNames.lookupProductName(0x7F, ""));
    }
}
