package com.lantarex.android.net;

import java.util.EnumSet;

/**
 * The thin protocol's enumerations. The numeric wire codes are this project's own: they are
 * assigned here once, and both ends of a session must use this table.
 */
public class ThinProtocol
{
	/** An enum whose constants go on the wire as getValue(). */
	public interface EncodingType
	{
		int getValue();
	}

	public enum MessageType
	{
		thinReserved(0),
		thinControlPing(1),
		thinControlPong(2),
		thinControlQuit(3),
		thinControlQuitPending(4),
		thinControlSetAtom(5),
		thinControlSetEnvironment(6),
		thinControlNeedEnvironment(7),
		thinControlActivate(8),
		thinControlShowPrompt(9),
		thinControlSessionState(10),
		thinControlOpenUrl(11),
		thinControlPinYourself(12),
		thinResponse(20),
		thinResponseRequested(21),
		thinCompressReset(30),
		thinCompressStream(31),
		thinScreenUpdate(100),
		thinScreenUpdateCache(101),
		thinScreenCacheDelete(102),
		thinScreenUpdateFlush(103),
		thinScreenUpdateNSTVCopyRect(104),
		thinScreenSetSize(105),
		thinScreenSetMonitors(106),
		thinScreenSelectMonitor(107),
		thinScreenSetSpecialActions(108),
		thinScreenSpecialAction(109),
		thinScreenOverlayChanged(110),
		thinScreenPointerMoved(111),
		thinScreenPointerImageChanged(112),
		thinScreenPointerEvent(113),
		thinScreenPointerWheelEvent(114),
		thinScreenKeyboardEvent(115),
		thinScreenRequestFormat(116),
		thinScreenGetUpdates(117),
		thinScreenStartSharing(118),
		thinScreenSharingStarted(119),
		thinScreenReboot(120),
		thinChatSimple(200),
		thinChatFormatted(201),
		thinChatLink(202),
		thinChatActivateLink(203),
		thinChatDisableLink(204),
		thinChatFlush(205),
		thinChatStatus(206),
		thinChatMemberIsTyping(207),
		thinChatIsTypingToMembers(208),
		thinSysInfoGetCategories(300),
		thinSysInfoGetData(301),
		thinSysInfoPerformAction(302),
		thinWhiteboardBeginStroke(400),
		thinWhiteboardEndStroke(401),
		thinWhiteboardBeginTooling(402),
		thinWhiteboardEndTooling(403),
		thinWhiteboardDrawPoint(404),
		thinWhiteboardDrawLine(405),
		thinWhiteboardDrawRectangle(406),
		thinWhiteboardDrawEllipse(407),
		thinWhiteboardDrawImage(408),
		thinWhiteboardDrawErase(409),
		thinWhiteboardUndo(410),
		thinWhiteboardClear(411),
		thinFileGetDir(500),
		thinFileGetFile(501),
		thinFilePutFile(502),
		thinFileMkDir(503),
		thinFileRemove(504),
		thinFileRename(505),
		thinFileTruncate(506);

		private final int code;

		MessageType(int code) { this.code = code; }

		public int getCode() { return code; }

		/** Null for an unknown code. */
		public static MessageType fromCode(int code)
		{
			for (MessageType type : values())
				if (type.code == code)
					return type;
			return null;
		}
	}

	public enum ThinEnvironment
	{
		ENV_RESERVED(0),
		ENV_CAP_CALLBACK(1),
		ENV_CAP_ELEVATE(2),
		ENV_CAP_FILE(3),
		ENV_CAP_LOCK(4),
		ENV_CAP_NSTV(5),
		ENV_CAP_NSTV_CONTROL(6),
		ENV_CAP_NSTV_VP9(7),
		ENV_CAP_PHYSICALPOINTER(8),
		ENV_CAP_POINTERINJECTION(9),
		ENV_CAP_PRIVACY(10),
		ENV_CAP_PROMPT(11),
		ENV_CAP_REBOOT(12),
		ENV_CAP_SECUREPROMPT(13),
		ENV_CAP_SHELL(14),
		ENV_CAP_STATUS(15),
		ENV_CAP_SYSINFO(16),
		ENV_CAP_VIRTUALPOINTER(17),
		ENV_CAP_WHITEBOARD(18),
		ENV_CAP_ZLIB(19),
		ENV_CLIENT_TIMESTART(20),
		ENV_CLIENT_VERSION(21),
		ENV_COMPUTER_NAME(22),
		ENV_EXIT_URL(23),
		ENV_FILE_SLASH(24),
		ENV_NLS_NAME(25),
		ENV_NSTV_AUTOFLUSH(26),
		ENV_NSTV_DEPTH(27),
		ENV_NSTV_OVERLAY(28),
		ENV_OS_NAME(29),
		ENV_OS_TYPE(30),
		ENV_OS_VERSION(31),
		ENV_SESSION_SECUREDESKTOP(32),
		ENV_TIME_OFFSET(33),
		ENV_TIME_TZNAME(34),
		ENV_USER_HOST(35),
		ENV_USER_NAME(36);

		private final int code;

		ThinEnvironment(int code) { this.code = code; }

		public int getCode() { return code; }

		/** Null for an unknown code. */
		public static ThinEnvironment fromCode(int code)
		{
			for (ThinEnvironment env : values())
				if (env.code == code)
					return env;
			return null;
		}
	}

	/**
	 * Pixel formats of screen updates. Compressed is a flag bit: every format here is deflated,
	 * and the other two add their own bit to it.
	 */
	public enum ScreenFormat implements EncodingType
	{
		thinScreenFormatCompressed(0x80, 4),
		thinScreenFormat16z(0x90, 2),
		thinScreenFormat64(0xC0, 1);

		private final int value;
		private final int bytesPerPixel;

		ScreenFormat(int value, int bytesPerPixel)
		{
			this.value = value;
			this.bytesPerPixel = bytesPerPixel;
		}

		@Override
		public int getValue() { return value; }

		/** 4: RGBA 8888; 2: RGB 565; 1: two bits each of red, green and blue (64 colours). */
		public int bytesPerPixel() { return bytesPerPixel; }

		/** Null for an unknown value. */
		public static ScreenFormat fromValue(int value)
		{
			for (ScreenFormat format : values())
				if (format.value == value)
					return format;
			return null;
		}
	}

	/** How the payload of a thinResponse is to be read. */
	public enum EventHeader
	{
		RESPONSE_ERRORCODE(1),
		RESPONSE_INT(2),
		RESPONSE_RAW(3);

		private final int code;

		EventHeader(int code) { this.code = code; }

		public int getCode() { return code; }
	}

	public enum ErrorCode
	{
		ENONE(0),
		EPERM(1),
		ENOENT(2),
		EIO(5),
		EACCES(13);

		private final int code;

		ErrorCode(int code) { this.code = code; }

		public int getCode() { return code; }
	}

	public enum FileAttribute
	{
		thinFileRead(1),
		thinFileWrite(2),
		thinFileHidden(4),
		thinFileDirectory(8);

		private final int flag;

		FileAttribute(int flag) { this.flag = flag; }

		public static int toFlags(EnumSet<FileAttribute> attributes)
		{
			int flags = 0;
			for (FileAttribute attribute : attributes)
				flags |= attribute.flag;
			return flags;
		}
	}

	public enum PointerButtonState
	{
		thinPointerButtonLeft(1),
		thinPointerButtonRight(2),
		thinPointerButtonMiddle(4);

		private final int flag;

		PointerButtonState(int flag) { this.flag = flag; }

		/** The set of buttons in flags, or null when flags holds an unknown bit. */
		public static EnumSet<PointerButtonState> fromFlags(int flags)
		{
			EnumSet<PointerButtonState> buttons = EnumSet.noneOf(PointerButtonState.class);
			for (PointerButtonState button : values())
				if ((flags & button.flag) != 0)
				{
					buttons.add(button);
					flags &= ~button.flag;
				}
			return flags == 0 ? buttons : null;
		}
	}
}
