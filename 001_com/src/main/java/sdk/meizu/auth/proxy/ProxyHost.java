package sdk.meizu.auth.proxy;

public class ProxyHost {
	public static final ProxyHost DEFAULT = new ProxyHost("10.0.0.172", 80);

	private static ProxyHost selected;
	private String host = null;
	private int port = 0;

	private ProxyHost(String host, int port) {
		this.host = host;
		this.port = port;
	}

	// Uses the CMWAP gateway proxy only when the APN name refers to CMWAP.
	public static final void select(String apnName) {
		if (isCmwap(apnName)) {
			selected = DEFAULT;
		} else {
			selected = null;
		}
	}

	private static final boolean isCmwap(String apnName) {
		// Matching ignores case and looks for a substring, so a name like "cmwap" also selects the
		// proxy; a null name selects none.
		if (apnName != null && apnName.toUpperCase().contains("CMWAP")) {
			return true;
		}
		return false;
	}
}
