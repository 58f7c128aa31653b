package com.lantarex.android.util.config;

/**
 * One text in every SupportedLocale, given in that enum's order.
 */
public class LocalizedMessage
{
	private final String[] texts;

	public LocalizedMessage(String... texts)
	{
		this.texts = texts;
	}

	public String localize(SupportedLocale locale)
	{
		return texts[locale.ordinal()];
	}
}
