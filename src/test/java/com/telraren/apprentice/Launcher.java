/*
 * Lists every sortie offered at start and opens the one named by the sortie system property. It
 * then prints the shown texts and saves a picture of the screen to target/screen.png.
 */
package com.telraren.apprentice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The program's start: the service stand-in and MainActivity; run with mvn -q test -Dtest=Launcher. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {
	@Test
	public void run() throws Exception {
		ListView list = ((android.app.AlertDialog) dialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("SORTIE: " + list.getAdapter().getItem(i));
		// Without -Dsortie, S1001 is picked; the text only needs to be a prefix of the list item.
		pick(System.getProperty("sortie", "S1001"));
		print(activity.getWindow().getDecorView());
		View screen = activity.getWindow().getDecorView();
		// Native graphics mode lets the decor view draw into a real bitmap at its laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the view tree depth first and prints only visible text views with non-empty text.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("SCREEN: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
