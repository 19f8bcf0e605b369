/*
 * png encodes a real PNG image of the given size, all black because a new TYPE_INT_RGB image
 * starts at zero. await polls a condition while running queued main-looper work.
 */
package pkg.zerahan.meet_zrh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test helpers: real PNG bytes, and waiting on work that other threads hand to the main looper. */
public final class TestImages {
	private TestImages() {
	}

	public static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Checks up to 500 times, sleeping 10 ms and running main-looper tasks before each recheck,
	 * which is about 5 s plus task time. A final check then throws AssertionError if the condition
	 * is still false.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
