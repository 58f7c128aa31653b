/*
 * Holds upgrade outcomes as codes 0x00–0x0F and translates the device's signed result codes into
 * these outcomes with valueOf. The codes from getValue and the codes valueOf accepts are separate
 * numberings.
 */
package com.solvifen.swiss.provide.enums;

public enum UpgradeState {

    SUCCESS(0x00),
    NO_FILE(0X01),
    IO_ERROR(0X02),
    FAIL(0X03),
    STATE_ERROR(0X04),
    NO_SUPPORT(0X05),
    TIME_OUT(0X06),
    OTA_LENGTH_ERROR(0X07),
    OTA_CHECKSUM_ERROR(0X08),
    OTA_INVALID_PTR_ERROR(0X09),
    OTA_FLASH_OPEN_ERROR(0X0A),
    OTA_FLASH_WRITE_ERROR(0X0B),
    OTA_LENGTH_OVERFLOW(0X0C),
    OTA_FLASH_CLAIM_ERROR(0X0D),
    OTA_FLASH_INVALID_LEN(0X0E),
    OTA_UNKNOWN_ERROR(0X0F);

    private int value;

    private UpgradeState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // Maps a signed result code reported by the device to a state
    public static UpgradeState valueOf(int value) {
        // Matches only -32, -16 and -1 through -8. Everything else, including 0 and the positive
        // getValue codes, gives OTA_UNKNOWN_ERROR, so valueOf(SUCCESS.getValue()) returns
        // OTA_UNKNOWN_ERROR. NO_FILE through TIME_OUT are never produced here.
        switch (value) {
            case -32:
                return SUCCESS;

            case -16:
                return OTA_UNKNOWN_ERROR;

            case -1:
                // -1 to -8 map in order onto OTA_LENGTH_ERROR (0x07) through OTA_FLASH_INVALID_LEN
                // (0x0E), so -n gives the state with code 0x06 + n, e.g. -3 gives 0x09.
                return OTA_LENGTH_ERROR;
            case -2:
                return OTA_CHECKSUM_ERROR;
            case -3:
                return OTA_INVALID_PTR_ERROR;
            case -4:
                return OTA_FLASH_OPEN_ERROR;
            case -5:
                return OTA_FLASH_WRITE_ERROR;
            case -6:
                return OTA_LENGTH_OVERFLOW;
            case -7:
                return OTA_FLASH_CLAIM_ERROR;
            case -8:
                return OTA_FLASH_INVALID_LEN;
            default:
                return OTA_UNKNOWN_ERROR;
        }

    }
}
