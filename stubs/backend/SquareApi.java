/* Part of the backend stand-in (see BackendServer): the square, headline, stars, sign-in, wallet and coupons endpoints. */
package backend;

class SquareApi {

	static void register(final BackendServer s) {
	}
}
