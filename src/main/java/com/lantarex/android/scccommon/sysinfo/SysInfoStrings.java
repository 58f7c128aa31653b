package com.lantarex.android.scccommon.sysinfo;

/**
 * Texts of the system-information actions that the rep can run.
 */
public enum SysInfoStrings
{
	KILL_PROCESS_LABEL("Kill Process"),
	KILL_PROCESS_DESC("Stops the selected process."),
	KILL_PROCESS_CONFIRM("Stop the selected process?"),
	UNINSTALL_APP_LABEL("Uninstall"),
	UNINSTALL_APP_DESC("Uninstalls the selected application."),
	UNINSTALL_APP_CONFIRM("Uninstall the selected application?"),
	CLEAR_DATA_LABEL("Clear Data"),
	CLEAR_DATA_DESC("Deletes the selected application's data."),
	CLEAR_DATA_CONFIRM("Delete the selected application's data?");

	private final String text;

	SysInfoStrings(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}
