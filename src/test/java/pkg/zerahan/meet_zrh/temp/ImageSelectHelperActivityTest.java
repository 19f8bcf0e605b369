/*
 * Drives ImageSelectHelperActivity under Robolectric through a whole picture pick. It checks that
 * the started pick intent asks for any image, then serves a PNG at a content URI as the result. It
 * then checks that the kept file holds exactly those bytes and that the preview shows the decoded
 * bitmap. A second pick that comes back cancelled must leave the same file in place.
 */
package pkg.zerahan.meet_zrh.temp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pkg.zerahan.meet_zrh.TestImages;

/** A picked picture is shown and kept as a file; a cancelled pick keeps the earlier one. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectHelperActivityTest {

	@Test
	public void pickedPictureIsShownAndKeptAndACancelKeepsIt() throws Exception {
		ImageSelectHelperActivity activity = Robolectric.buildActivity(ImageSelectHelperActivity.class).setup().get();
		ImageView preview = new ImageView(activity);
		assertNull(activity.getSelectedImageFile());

		activity.startSelectImage(preview);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		byte[] png = TestImages.png(4, 6);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// Without this registration the shadow resolver has no stream for the URI, so the activity
		// would have no bytes to copy.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		assertArrayEquals(png, Files.readAllBytes(activity.getSelectedImageFile().toPath()));
		// 6 is the second argument given to TestImages.png, which ties the preview to the picked
		// picture.
		assertEquals(6, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());

		activity.startSelectImage(preview);
		Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, null);
		assertArrayEquals(png, Files.readAllBytes(activity.getSelectedImageFile().toPath()));
	}
}
