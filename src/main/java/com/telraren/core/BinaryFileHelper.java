/*
 * Finds, writes and prunes files in the files folder of the activity that ActivityBroker holds, so
 * an activity must be registered first. Write failures are shown as messages.
 */
package com.telraren.core;

import com.telraren.apprentice.util.MessageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/** Files in the app's files folder. */
public class BinaryFileHelper {
	private static File folder() {
		return ActivityBroker.getCurrent().getFilesDir();
	}

	public static File getFile(String name) {
		return new File(folder(), name);
	}

	/** The file named prefix plus an extension, or null. */
	public static File findFile(String prefix) {
		for (File file : folder().listFiles())
			if (file.getName().replaceFirst("\\.[^.]*$", "").equals(prefix))
				return file;
		return null;
	}

	public static void writeToFile(String name, byte[] bytes) {
		try (FileOutputStream out = new FileOutputStream(getFile(name))) {
			out.write(bytes);
		} catch (IOException e) {
			MessageFactory.showException(e);
		}
	}

	public static void deleteOlderThan(String regex, int days) {
		// For 7 days the limit is now minus 604,800,000 ms. The regex may match anywhere in a name
		// unless it is anchored.
		long limit = System.currentTimeMillis() - days * 86400000L;
		Pattern pattern = Pattern.compile(regex);
		for (File file : folder().listFiles())
			if (pattern.matcher(file.getName()).find() && file.lastModified() < limit)
				file.delete();
	}
}
