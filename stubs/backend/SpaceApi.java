/* Part of the backend stand-in (see BackendServer): the personal space, friends and messages endpoints. */
package backend;

class SpaceApi {

	static void register(final BackendServer s) {
	}
}
