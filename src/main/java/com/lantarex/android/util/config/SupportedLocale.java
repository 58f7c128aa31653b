package com.lantarex.android.util.config;

/**
 * The locales with translated texts, in the order LocalizedMessage takes them; toString gives
 * the locale code.
 */
public enum SupportedLocale
{
	EN_US("en_US"),
	DE("de"),
	ES("es"),
	ES_SP("es_ES"),
	FI("fi"),
	FR("fr"),
	IT("it"),
	JA("ja"),
	NL("nl"),
	PT_BR("pt_BR"),
	PT_PT("pt_PT"),
	SV_SE("sv_SE"),
	TR("tr"),
	ZH("zh_TW"),
	ZH_HANS("zh_CN"),
	RU("ru");

	private final String code;

	SupportedLocale(String code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return code;
	}
}
