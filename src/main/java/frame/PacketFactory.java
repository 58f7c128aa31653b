/*
 * Maps a command code to a packet builder. createCommand looks up the CommandType and returns a
 * new builder of the class that serves that group of commands. The static sequence, flags and
 * bootTime fields are shared state that builders read, and sequence is also advanced by them, so
 * every packet draws on one counter.
 */
package frame;

import app.enums.CommandType;
import command.AuthCommand;
import command.OtaCommand;
import command.SettingsCommand;
import command.TimeSyncCommand;

public class PacketFactory {
    public static int sequence = 0;
    public static int flags = 0;
    public static long bootTime = 0;

    private static PacketFactory instance = new PacketFactory();

    public static PacketFactory getInstance(){
        return instance;
    }

    /**
     * A fresh builder is made on each call, because builders keep per-packet state such as payload
     * and lengths in fields.
     */
    public PacketTemplate createCommand(int cmd){
        CommandType commandType= CommandType.fromCode(cmd);
        // An unknown code returns null here, and a known type with no case below falls to default
        // and also returns null, so callers must check.
        if(commandType == null){
            return null;
        }
        PacketBuilder builder = null;
        switch (commandType){
            case DFU_BEGIN:
            case DFU_DATA:
            case DFU_END:
                builder = new OtaCommand();
                break;
            case AUDIO_BEGIN:
            case AUDIO_END:
            case MIC_PARAM:
            case SPK_PARAM:
            case MONITOR:
            case HEARING_AID:
            case AGC_PARAM:
            case ANS_PARAM:
            case EFFECT_PARAM:
            case EXTEND_PARAMTERS:
            case EARSET_MODE:
                builder = new SettingsCommand();
                break;
            case NTP_SYNC:
            case NTP_DELAY_RESP:
            case NTP_DELAY_RESP_FINAL:
                builder = new TimeSyncCommand();
                break;
            case SN_AUTH_RESPONSE:
                builder = new AuthCommand();
                break;
            default:
                break;
        }
        return builder;
    }
}
