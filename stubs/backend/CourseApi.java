/* Part of the backend stand-in (see BackendServer): the courses endpoints. */
package backend;

class CourseApi {

	static void register(final BackendServer s) {
	}
}
