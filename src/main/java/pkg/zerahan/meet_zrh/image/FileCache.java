/*
 * Keeps one shared instance that saves bitmaps as JPEG files in an image folder on external
 * storage and decodes them back from a path. setImageCache keeps only the last "/" segment of the
 * name and stores it in the folder GetFilePath builds. To read the same file back, a caller must
 * pass GetFilePath(name) to getImageCache.
 */
package pkg.zerahan.meet_zrh.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import pkg.zerahan.meet_zrh.data.Define;

/**
 * 외장메모리 ImageCache
 *
 */
public class FileCache {
	// singleton
	private static FileCache instance = new FileCache();

	public static FileCache getInstance() {
		return instance;
	}

	// 정지된 바이너리파일을 이미지데역으로 파일을 재현
	public Bitmap getImageCache(String file_name) {
		// Decoding returns null when the file is missing or is not an image, so callers must check
		// the result.
		return BitmapFactory.decodeFile(file_name);
	}

	// 이미지파일을 외부에 저장
	public Boolean setImageCache(String file_name, Bitmap image) {
		// Only the last segment is kept, so "img/a/photo.jpg" becomes "photo.jpg", and two names
		// ending in the same segment overwrite each other.
		String[] strPath = file_name.split("/");
		String fileName = strPath[strPath.length - 1];

		File file = new File(GetFilePath(fileName));

		Boolean return_value = false;
		try {
			FileOutputStream fileOutput = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);
			return_value = true;

			fileOutput.close(); // 항상 닫아줘야함.

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return_value = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_value;
	}
	public void cleanCache() {
		
	}
	
	/**
	 * 파일의 다운로드 경로를 구한다.
	 */
	// file 저장 경로 반환
	public synchronized static String GetFilePath(String fileId) {
		File file = null;

		// When external storage is not mounted, the path is built under the system root directory
		// instead.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = Environment.getRootDirectory();
		} else {
			file = Environment.getExternalStorageDirectory();
		}
		String dir_path = file.getAbsolutePath()+Define.Save_ImageFilePath;
		String path =  file.getAbsolutePath()+Define.Save_ImageFilePath+"/"+fileId;
		file = new File(dir_path);
		if( !file.exists() )  // 원하는 경로에 폴더가 있는지 확인
			file.mkdirs();

		return path;
	}
}
