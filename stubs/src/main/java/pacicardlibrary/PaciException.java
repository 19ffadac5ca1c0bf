// Stand-in for the PACI civil-ID card library: the error of a reader call.
package pacicardlibrary;

public class PaciException extends Exception {

	private static final long serialVersionUID = 1L;

	public PaciException(String message) {
		super(message);
	}
}
