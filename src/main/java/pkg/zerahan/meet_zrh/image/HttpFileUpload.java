/*
 * Sends one file as a multipart/form-data POST on a new thread and reports the outcome through a
 * Handler. The body holds a type text field, then the file part, then the closing boundary. The
 * reply is read only after the body is closed, and it is passed to Util.sendMessage with the
 * caller's what code.
 */
package pkg.zerahan.meet_zrh.image;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import pkg.zerahan.meet_zrh.data.Util;

/**
 * 이미지 업로드: a multipart POST of the file and its type, on its own thread. The reply text reaches the
 * handler with what; a failure, a missing file among them, with what = -1, as RequestWeb does.
 */
public class HttpFileUpload {
	/**
	 * Text in the type field and bytes in the file must not contain this string, since the
	 * receiving side splits the body on it.
	 */
	private static final String BOUNDARY = "----meetzrhboundary";

	public void UploadImage(final Handler handle, final int what, final String url, final String type, final File file) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The file is opened before any connection is made, so a missing file fails at
					// once.
					FileInputStream in = new FileInputStream(file);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n" + type + "\r\n");
					out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					byte[] buf = new byte[8192];
					// read returns -1 at the end of the file, which ends the copy; each chunk is
					// written with the count that was actually read.
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					in.close();
					// The leading CRLF ends the file part, and the trailing -- marks this boundary
					// as the last one.
					out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
					out.close();

					// getInputStream sends the request and waits for the reply; an error status
					// makes it throw, which lands in the catch below.
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String reply = "";
					// Lines are joined with no separator, so a reply of the two lines a and b
					// arrives as ab.
					for (String line; (line = reader.readLine()) != null;)
						reply += line;
					reader.close();
					conn.disconnect();
					Util.sendMessage(handle, what, reply);
				} catch (Exception e) {
					Util.sendMessage(handle, -1, e.toString());
				}
			}
		}).start();
	}
}
