package love.staven.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files, such as the expression packs.
 */
public class ZipManager {

	/**
	 * Extracts every entry of the zip stream into the folder (keeping the entries' sub folders)
	 * and closes the stream. An entry whose path leads out of the folder throws an IOException.
	 */
	public static void extnativeZipFileList(InputStream in, String folder) throws IOException {
		ZipInputStream zis = new ZipInputStream(in);
		try {
			String dir = new File(folder).getCanonicalPath();
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(folder, entry.getName());
				if (!(file.getCanonicalPath() + File.separator).startsWith(dir + File.separator)) {
					throw new IOException("zip entry outside " + folder + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
