/*
 * Lists the outcomes of an appliance lookup, pairing each failure with user-facing text in several
 * languages. Constants built from a LocalizedMessage are always failures, while SERVER_MESSAGE and
 * SUCCESS carry only a success flag and no text. getMessage picks the translation for the device's
 * supported locale each time it is called. It returns an empty string for the constants without
 * text.
 */
package com.lantarex.android.common.appliance;

import com.lantarex.android.util.DeviceInfo;
import com.lantarex.android.util.config.LocalizedMessage;

/**
 * ApplianceLookup throws ApplianceException with NETWORK_DOWN, INVALID_HOST, TIMED_OUT,
 * HOST_NOT_FOUND and NOT_AN_APPLIANCE, and for a "1 " status it passes the server's text instead
 * of a constant.
 */
public enum ErrorCode {
	/**
	 * Each message constant passes sixteen strings to LocalizedMessage, the first in English.
	 * Which string a locale receives is decided by LocalizedMessage.localize, so a new constant
	 * should supply its texts in the same order as the existing ones.
	 */
	UNINITIALIZED(new LocalizedMessage("Internal Error.", "Interner Fehler.", "Error interno.", "Error interno.", "Sisäinen virhe.", "Erreur interne.", "Errore interno.", "内部エラー。", "Interne fout.", "Erro Interno.", "Erro interno.", "Internt fel.", "Dahili Hata.", "內部錯誤。", "内部错误。", "Внутренняя ошибка.")),
	UNKNOWN(new LocalizedMessage("An unknown error occurred.", "Es ist ein unbekannter Fehler aufgetreten.", "Se produjo un error desconocido.", "Se ha producido un error desconocido.", "Tapahtui tuntematon virhe.", "Une erreur inconnue s'est produite.", "Si è verificato un errore sconosciuto.", "不明なエラーが発生しました。", "Er is een onbekende fout opgetreden.", "Ocorreu um erro desconhecido.", "Ocorreu um erro desconhecido.", "Ett okänt fel inträffade.", "Bilinmeyen bir hata oluştu.", "發生不明錯誤。", "发生未知错误。", "Произошла неизвестная ошибка.")),
	/**
	 * Used by ApplianceLookup when opening or connecting fails with an I/O error other than a
	 * timeout or a malformed URL.
	 */
	HOST_NOT_FOUND(new LocalizedMessage("The hostname could not be found.", "Der Hostname konnte nicht gefunden werden.", "No se pudo encontrar el nombre de host.", "No se ha encontrado el nombre de host.", "Isäntänimeä ei löytynyt.", "Le nom d'hôte n’a pas été trouvé.", "Impossibile trovare il nome host.", "ホスト名が見つかりませんでした。", "De hostnaam kon niet worden gevonden.", "Não foi possível localizar o nome de host.", "Não foi possível localizar o nome do anfitrião.", "Det gick inte att hitta värdnamnet.", "Ana bilgisayar adı bulunamadı.", "找不到該主機名稱。", "无法找到主机名。", "Не удалось найти имя хоста.")),
	/**
	 * Used by ApplianceLookup when the request path fails URI parsing or is rejected as a
	 * malformed URL.
	 */
	INVALID_HOST(new LocalizedMessage("The hostname is invalid.", "Der Hostname ist ungültig.", "El nombre de host no es válido.", "El nombre de host no es válido.", "Isäntänimi on virheellinen.", "Le nom d'hôte est invalide.", "Il nome host non è valido.", "ホスト名は無効です。", "De hostnaam is ongeldig.", "O nome de host é inválido.", "O nome do anfitrião é inválido.", "Värdnamnet är ogitligt.", "Ana bilgisayar adı geçersiz.", "主機名稱無效。", "主机名无效。", "Недопустимое имя хоста.")),
	/**
	 * Used by ApplianceLookup for a socket timeout either while connecting or while reading the
	 * reply, where each limit is 5000 ms.
	 */
	TIMED_OUT(new LocalizedMessage("The connection timed out.", "Zeitüberschreitung für Verbindung.", "Se ha agotado el tiempo de espera de conexión.", "Se ha superado el tiempo de espera de la conexión.", "Yhteyden aikakatkaisu.", "Le délai de connexion a expiré.", "La connessione è scaduta.", "接続がタイムアウトしました。", "De wachttijd van de verbinding is verstreken.", "Tempo limite da conexão esgotado.", "O tempo limite da ligação excedido.", "Tidsgräns för anslutningen överskreds.", "Bağlantı zaman aşımına uğradı.", "連線逾時。", "连接超时。", "Время ожидания соединения истекло.")),
	SSL_ERROR(new LocalizedMessage("An SSL handshake error occurred.", "Beim SSL-Handshake ist ein Fehler aufgetreten.", "Error en el protocolo de enlace SSL.", "Se ha producido un error de protocolo de enlace SSL.", "Ilmeni SSL-kättelyvirhe.", "Une erreur SSL handshake est survenue.", "Si è verificato un errore di handshake SSL.", "SSL ハンドシェイク エラーが発生しました。", "Er is een SSL-handshake-fout opgetreden.", "Ocorreu um erro de cumprimento SSL.", "Ocorreu um erro de handshake de SSL.", "Ett SSL-handskakningfel inträffade.", "SSL protokol uyuşma hatası oluştu.", "SSL 交握期間發生錯誤。", "发生 SSL 握手错误。", "Ошибка установления связи SSL.")),
	/**
	 * Used by ApplianceLookup when the reply has no newline or its status line is not exactly "0
	 * Successful". Also used when reading the reply fails with an I/O error other than a timeout.
	 */
	NOT_AN_APPLIANCE(new LocalizedMessage("The hostname provided is not a Contoso Box.", "Der angegebene Hostname ist keine Contoso Box.", "El nombre de host brindado no es un Contoso Box.", "El nombre de host facilitado no es un Contoso Box.", "Annettu isäntänimi ei ole Contoso Box.", "Le nom d'hôte fourni n'est pas une Contoso Box.", "Il nome host fornito non è un Contoso Box.", "提供されたホスト名は Contoso Box ではありません。", "De gegeven hostnaam is geen Contoso Box.", "O nome de host fornecido não é um Contoso Box.", "O nome de anfitrião fornecido não é uma Contoso Box.", "Det angivna värdnamnet är inte en Contoso Box.", "Verilen ana bilgisayar adı bir Contoso Box değil.", "所提供的主機名稱不是 Contoso Box。", "提供的主机名不是 Contoso Box。", "Предоставленное имя хоста не является устройством Fabrikam.")),
	OLD_APPLIANCE(new LocalizedMessage("The Contoso Box does not run a version of the Contoso software that supports this software.", "Die Contoso Box verwendet keine Version der Contoso-Software, die diese Software unterstützt.", "El Contoso Box no está ejecutando una versión del software de Contoso que es compatible con este software.", "El Contoso Box ejecuta una versión del software Contoso que no admite este programa.", "Contoso Box ei käytä Contoso-ohjelmiston versiota, joka tukee tätä ohjelmistoa.", "La Contoso Box ne dispose pas d'une version du logiciel Contoso qui prend en charge ce logiciel.", "Contoso Box non esegue una versione del software Contoso che supporta questo software.", "Contoso Box は、このソフトウェアをサポートしている Contoso ソフトウェアのバージョンを実行していません。", "De Contoso Box voert geen versie van de Contoso-software uit die deze software ondersteunt.", "O Contoso Box não executa uma versão do software Contoso que suporte este software.", "A Contoso Box não executa uma versão do software Contoso que suporta este software.", "Contoso Box använder en version av Contosos programvara som inte stödjer denna programvara.", "Contoso Box, Contoso yazılımının bu yazılımı destekleyen bir versiyonunu çalıştırmaz.", "Contoso Box 所執行的 Contoso 軟體版本不支援此軟體。", "Contoso Box 不运行支持此软件的 Contoso 软件版本。", "Версия ПО Fabrikam, которую использует устройство Fabrikam, не поддерживает это программное обеспечение.")),
	NO_PROTOCOL_HANDLERS(new LocalizedMessage("Do not include a protocol in the address (such as http://).", "Geben Sie kein Protokoll in der Adresse an (z. B. http://).", "No incluya un protocolo en la dirección (por ejemplo: http://).", "No incluya un protocolo en la dirección (como http://).", "Älä lisää protokollaa osoitteeseen (esim. http://).", "N'ajoutez pas de protocole dans l'adresse (comme http://).", "Non includere un protocollo nell’indirizzo (ad es. http://).", "アドレスにプロトコル (例： http://) が含まれていません。", "Geen protocol in het adres opnemen (zoals http://).", "Não inclua um protocolo no endereço (como http://).", "Não inclua protocolos no endereço (por exemplo, http://).", "Inkludera inte ett protokoll i adressen (såsom http://).", "Adrese bir protokol eklemeyin (örneğin http:// gibi).", "位址中不需包含通訊協定（例如 http://）。", "地址中不包含协议（例如 http://）。", "Не включайте протокол (например, http://) в адрес.")),
	/**
	 * Used by ApplianceLookup when the connectivity check fails, before any connection is
	 * attempted.
	 */
	NETWORK_DOWN(new LocalizedMessage("There is no network connection.", "Keine Netzwerk-Verbindung verfügbar.", "No hay ninguna conexión de red.", "No hay conexión de red.", "Verkkoyhteyttä ei ole.", "Il n'y a pas de connexion réseau.", "Nessuna connessione di rete.", "ネットワーク接続がありません。", "Er is geen netwerkverbinding.", "Não existe nenhuma conexão de rede.", "Não há ligação à rede.", "Det finns ingen nätverksanslutning.", "Ağ bağlantısı yok.", "沒有網路連線。", "没有网络连接。", "Нет подключения к сети.")),
	/**
	 * Has no text, so getMessage returns an empty string for it, and the false flag marks it as a
	 * failure.
	 */
	SERVER_MESSAGE(false),
	/**
	 * The only constant whose success flag is true.
	 */
	SUCCESS(true);
	
	/**
	 * True only for SUCCESS, because the message constructor always sets false.
	 */
	private final boolean success;
	/**
	 * Null exactly for SERVER_MESSAGE and SUCCESS, which is the case getMessage tests for.
	 */
	private final LocalizedMessage message;
	
	/**
	 * Used by every constant that has text, so a localized message always implies a failure.
	 */
	private ErrorCode(LocalizedMessage message) {
		this.success = false;
		this.message = message;
	}
	
	/**
	 * Used by the two constants without text, which leave message null.
	 */
	private ErrorCode(boolean success) {
		this.success = success;
		this.message = null;
	}
	
	public String getMessage() {
		if (message != null) {
			// The locale is read on each call, not when the enum loads, so the text follows the
			// device's supported locale at the moment it is requested.
			return message.localize(DeviceInfo.getSupportedLocale());
		}
		
		// Returns an empty string rather than null, so callers can concatenate or display the
		// result without a null check.
		return "";
	}
}
