/*
 * Turns a numeric product code and bleName into a display name. The code is resolved to a
 * MicModel; an unknown code or an unlisted model gives an empty string, and a few models choose
 * between names by bleName or by the app's language.
 */
package sdk.config;

import com.solvifen.swiss.provide.utils.DateUtils;
import com.solvifen.swiss.sdk.SDKHelper;

import app.enums.MicModel;

public class ProductNames {

    public static String lookupProductName(int pcodeInt, String bleName) {
        MicModel model = MicModel.fromCode(pcodeInt);
        if (model == null) return "";

        return switch (model) {
            case ALAYA_PRO -> "Norvale ALAYA Pro";
            case ALAYA_SILVER -> "Norvale ALAYA";
            case S_MIC -> "Norvale SMIC";
            case SING_MIC -> "AudioWow S1";
            case MI_SOLO -> "青禾K歌";
            // The name is chosen by DateUtils.isZh on the SDK context.
            case XIAO_MAN -> DateUtils.isZh(SDKHelper.getContext()) ? "明浪美音W800K" : "Brightwave Karaoke W800K";
            case BZ_SET -> "ARENA";
            case M_MIKE -> "SmartMike+";
            // equals is called on the literals, so a null bleName falls through to the shorter
            // name. The second match ignores case; the first does not.
            case DIVINA -> (("AudioWow B2".equals(bleName) || "FinaLace".equalsIgnoreCase(bleName)) ? "AudioWow B2" : "AudioWow");
            // The substring check is case-sensitive.
            case HBM_SILVER -> bleName.contains("Silver") ? "SmartMikeSilver" : "SmarterMike+";
            case UAT_SILVER, M_MIKE_SLV -> "SmartMikeSilver";
            case M_MIKE_SLV_1 -> "Tallon SmartMic";
            case M_MIKE_SLV_2 -> "Veloxa-BTW";
            case M_MIKE_LOUD -> "OnyxGO";
            case M_MIKE_V2 -> "SmartMike Classic";
            case K_SOLO, K_MIC -> "Norvale SOLO";
            case E_FINALACE -> "AudioWow B2";
            default -> "";
        };
    }
}
