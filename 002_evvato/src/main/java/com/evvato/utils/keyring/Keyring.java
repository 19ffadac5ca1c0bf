/*
 * Puts two keyring libraries behind one API, choosing between them with the version field.
 * createInit builds only the backend for the current version. Every later call switches on the
 * same field to reach that backend. Library exceptions are rewrapped as this class's own nested
 * exception types, so callers handle one set of checked exceptions whichever library is active.
 * create() builds an instance with the default version and initializes it in one step.
 */
package com.evvato.utils.keyring;

import com.evvato.jax.logger.LoggerService;
import com.github.javakeyring.PasswordAccessException;

import org.slf4j.Logger;

public class Keyring {
	private static final Logger LOGGER = LoggerService.getLogger(Keyring.class);

	public enum Version {
		V0, V1
	}

	/**
	 * Must stay equal to the value it had when createInit ran, because only the matching backend
	 * field is non-null; a mismatch makes later calls dereference a null backend. Defaults to V0,
	 * the east301 library.
	 */
	Version version = Version.V0;
	net.east301.keyring.Keyring east301Backend;
	com.github.javakeyring.Keyring javakeyringBackend;

	
	/**
	 * Leaves the other backend field null; after changing version, this must be called again
	 * before any other method.
	 */
	public void createInit() throws com.github.javakeyring.BackendNotSupportedException,
			net.east301.keyring.BackendNotSupportedException {
		if (version == Version.V1) {
			javakeyringBackend = com.github.javakeyring.Keyring.create();
		} else {
			east301Backend = net.east301.keyring.Keyring.create();
		}
	}
	
	public void setKeyStorePath(String path) {
		// For V1 the path is ignored, which matches isKeyStorePathRequired returning false for
		// that version.
		if (version == Version.V1) {

		} else {
			east301Backend.setKeyStorePath(path);
		}
	}

	public boolean isKeyStorePathRequired() {
		if (version == Version.V1) {
			return false;
		} else {
			return east301Backend.isKeyStorePathRequired();
		}
	}

	/**
	 * With V1, only PasswordSaveException can be thrown, since that branch never raises
	 * LockException.
	 */
	public void setPassword(String service, String account, String password)
			throws LockException, PasswordSaveException {
		if (version == Version.V1) {
			try {
				javakeyringBackend.setPassword(service, account, password);
			} catch (PasswordAccessException e) {
				throw new PasswordSaveException(e);
			}
		} else {
			try {
				east301Backend.setPassword(service, account, password);
			} catch (net.east301.keyring.util.LockException e) {
				throw new LockException(e);
			} catch (net.east301.keyring.PasswordSaveException e) {
				throw new PasswordSaveException(e);
			}
		}
	}

	/**
	 * Relies on the default version, so the returned instance uses the east301 backend. Either
	 * library's unsupported-backend exception becomes the nested BackendNotSupportedException,
	 * with the original as its cause.
	 */
	public static Keyring create() throws BackendNotSupportedException {
		Keyring kering = new Keyring();
		try {
			kering.createInit();
			return kering;
		} catch (com.github.javakeyring.BackendNotSupportedException | net.east301.keyring.BackendNotSupportedException e) {
			throw new BackendNotSupportedException(e);
		}
	}

	/**
	 * Uses the same version switch and exception mapping as setPassword, with retrieval failures
	 * wrapped as PasswordRetrievalException, and returns the backend's result unchanged.
	 */
	public String getPassword(String service, String account) throws LockException, PasswordRetrievalException {
		if (version == Version.V1) {
			try {
				return javakeyringBackend.getPassword(service, account);
			} catch (PasswordAccessException e) {
				throw new PasswordRetrievalException(e);
			}
		} else {
			try {
				return east301Backend.getPassword(service, account);
			} catch (net.east301.keyring.util.LockException e) {
				throw new LockException(e);
			} catch (net.east301.keyring.PasswordRetrievalException e) {
				throw new PasswordRetrievalException(e);
			}
		}
	}

	public static class BackendNotSupportedException extends Exception {

		private static final long serialVersionUID = 1981926043492388017L;

		public BackendNotSupportedException(Exception e) {
			super(e);
		}
	}

	public static class LockException extends Exception {
		private static final long serialVersionUID = 1418009298992496882L;

		public LockException(net.east301.keyring.util.LockException e) {
			super(e);
		}

	}

	/**
	 * Has one constructor per library, so either backend's save failure ends up as this single
	 * type.
	 */
	public static class PasswordSaveException extends Exception {
		private static final long serialVersionUID = 7014027828542546133L;

		public PasswordSaveException(net.east301.keyring.PasswordSaveException e) {
			super(e);
		}

		public PasswordSaveException(PasswordAccessException e) {
			super(e);
		}

	}

	public static class PasswordRetrievalException extends Exception {
		private static final long serialVersionUID = 4124035123338925600L;

		public PasswordRetrievalException(net.east301.keyring.PasswordRetrievalException e) {
			super(e);
		}

		public PasswordRetrievalException(PasswordAccessException e) {
			super(e);
		}
	}

}
