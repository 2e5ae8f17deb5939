/*
 * Stores each sortie draft as a Java-serialized file named "Draft" plus the sortie code, reads it
 * back and deletes it. It can also rewrite a stored draft with its Immutable flag set.
 */
package com.telraren.data;

import com.telraren.core.BinaryFileHelper;
import com.telraren.remote.stubs.Sortie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Sortie drafts kept on the device, one file a sortie. */
public class SortieManager {
	private static final String DRAFT = "Draft";

	public static void save(Sortie sortie) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The object stream is closed before the bytes are read, which flushes its buffered output
		// into the array.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(sortie);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		BinaryFileHelper.writeToFile(DRAFT + sortie.Code, bytes.toByteArray());
	}

	/** The stored draft of the sortie, or null. */
	public static Sortie getDraft(String code) {
		File file = BinaryFileHelper.getFile(DRAFT + code);
		if (!file.exists())
			return null;
		// Any failure to read or cast the stored object, such as a corrupt file, yields null, just
		// as a missing file does.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (Sortie) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public static void deleteDraft(Sortie sortie) {
		BinaryFileHelper.getFile(DRAFT + sortie.Code).delete();
	}

	/**
	 * Does nothing when no draft exists for the code.
	 */
	public static void makeImmutable(String code) {
		Sortie draft = getDraft(code);
		if (draft != null) {
			draft.Immutable = true;
			save(draft);
		}
	}
}
