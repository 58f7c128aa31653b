package com.solvifen.swiss.provide.enums;

/**
 * @Description 自定义EQ的增益段: 总增益与 1-5 段
 */
public enum BandG {
    BAND_MASTER_G,
    BAND1_G,
    BAND2_G,
    BAND3_G,
    BAND4_G,
    BAND5_G
}
