// Stand-in for the PACI civil-ID card library: the error of a reader call.
package pacicardlibrary;

public class PaciException extends Exception {

	public PaciException(String message) {
		super(message);
	}
}
