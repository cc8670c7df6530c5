/*
 * Holds a process-wide mutable string that RequestBusiness reads at account login.
 */
package cm.pass.sdk.net.config;

public class NetConfig {
	/** Capability ids sent with an account login when its checkbox is checked; empty means none. */
	public static String capaids = "";
}
