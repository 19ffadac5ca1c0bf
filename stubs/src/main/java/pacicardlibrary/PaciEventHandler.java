// Stand-in for the PACI civil-ID card library: the handler of the reader's events.
package pacicardlibrary;

public interface PaciEventHandler {

	public void CardConnectionEvent(int readerIndex);

	public void CardDisconnectionEvent(int readerIndex);

	public void ReaderChangeEvent();
}
