/*
 * Pulls the serial number and machine code out of packets whose id is 28 and posts them to the
 * handler, tagged with the device index. Every other id is ignored, and null is always returned.
 */
package app.report2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.utils.SWUtils;

import app.enums.CommandType;
import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

import java.util.Arrays;

/**
 * 序列号包数据处理
 */
public class SerialNumberHandler implements PacketHandler {
	private Handler handler;
	private int deviceIndex;

	public SerialNumberHandler(Handler handler, int deviceIndex) {
		this.handler = handler;
		this.deviceIndex = deviceIndex;
	}

	@Override
	public byte[] process(byte[] data, ParsedPacket pm) {
		int packedId = ByteUtils.readInt(data, 17, 18);

		switch (packedId) {
		case 28: {
			// The layout is fixed: 16 serial-number bytes from offset 21, then machine-code pieces
			// of 4, 2 and 2 bytes at 37, 41 and 43, joined in that order. The packet must reach
			// offset 43 or copyOfRange throws, and bytes past its end come back as zeros.
			byte[] snData = Arrays.copyOfRange(data, 21, 37);
			byte[] code1Data = Arrays.copyOfRange(data, 37, 41);
			byte[] code2Data = Arrays.copyOfRange(data, 41, 43);
			byte[] code3Data = Arrays.copyOfRange(data, 43, 45);
			String sn = SWUtils.bytetoString(snData);
			String machineCode = SWUtils.bytetoString(code1Data) + SWUtils.bytetoString(code2Data) + SWUtils.bytetoString(code3Data);
			// Auth reports carry only the serial number, as msg.obj. Any other message id gets
			// both strings in a Bundle under "sn" and "machine_code".
			if (pm.messageId == CommandType.SN_AUTH_REPORT) {
				Message msg = Message.obtain();
				msg.what = 30022;
				msg.obj = sn;
				msg.arg1 = deviceIndex;
				handler.sendMessage(msg);
			} else {
				Message msg1 = Message.obtain();
				msg1.what = 30007;
				msg1.arg1 = deviceIndex;
				Bundle data1 = new Bundle();
				data1.putString("sn", sn);
				data1.putString("machine_code", machineCode);

				msg1.setData(data1);
				handler.sendMessage(msg1);
			}
			break;
		}
		}
		return null;
	}
}
