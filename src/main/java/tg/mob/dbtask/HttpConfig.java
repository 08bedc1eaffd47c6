package tg.mob.dbtask;

/** Zunanje nastavitve za uporabo knjižnice! */
public interface HttpConfig {
	/**
     * Bazni URL na katerega se pošilja zahteve
     * @return url na katerega se pošilja zahteve
     * */
	String getBaseUrl();

	/**
     * URL strežnika za uporabniške zahteve (/rest/user/...)
     * @return url strežnika
     * */
	String getServerUrl();

	/**
     * Autorizacijski token, ki se uporablja na zahtevah
     * @return avtorizacijski token
     * */
	String getAuthToken();

	/**
     * Niz za komunikacijo z serverjem.
     * @return user agent niz
     * */
	String getUserAgent();

}
