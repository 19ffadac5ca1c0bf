package com.evvato.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class FileUtil {

	/**
	 * A file of that name in the working folder when there is one, else the resource of that name on the classpath.
	 */
	public static InputStream getInternalOrExternalResourceAsStream(String name) throws FileNotFoundException {
		File file = new File(name);
		if (file.isFile()) {
			return new FileInputStream(file);
		}
		// Class loader names take no leading slash, so "/app.yml" is looked up as "app.yml". The
		// caller closes the stream.
		String resource = name.startsWith("/") ? name.substring(1) : name;
		InputStream in = FileUtil.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new FileNotFoundException(name);
		}
		return in;
	}
}
