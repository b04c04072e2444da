/* Part of the backend stand-in (see BackendServer): the positions endpoints. */
package backend;

class PositionApi {

	static void register(final BackendServer s) {
	}
}
