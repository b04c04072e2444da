/* Part of the backend stand-in (see BackendServer): the resume endpoints. */
package backend;

class ResumeApi {

	static void register(final BackendServer s) {
	}
}
