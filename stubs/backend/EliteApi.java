/* Part of the backend stand-in (see BackendServer): the elite circle endpoints. */
package backend;

class EliteApi {

	static void register(final BackendServer s) {
	}
}
