/*
 * Compresses one file into a new zip archive containing a single entry. The entry is named after
 * the file's last path segment. zipFile returns true on success and false on any exception. Its
 * finally block closes every stream it opened, through closeQuietly.
 */
package printer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {


    /**
     * zip Utility  - (단일 파일 압축)
     * @param sourcePath 압축할 파일
     * @param outPath 압축 파일
     */
    public boolean zipFile(String sourcePath, String outPath) {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            //파일 스트림
            fos = new FileOutputStream(outPath);
            //zip 스트림
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            //버퍼
            byte[] buffer = new byte[1024 * 2]; // 2048
            fis = new FileInputStream(sourcePath);
            BufferedInputStream bis = new BufferedInputStream(fis, buffer.length);

            // The entry name is the text after the last '/'. For example, "/sdcard/log/a.txt"
            // gives "a.txt". A path with no '/' gives lastIndexOf -1, so the whole path is used.
            zos.putNextEntry(new ZipEntry( sourcePath.substring( sourcePath.lastIndexOf("/") + 1) ));

            int len;
            while( ( len = bis.read( buffer, 0, buffer.length) ) != -1 ) {
                zos.write(buffer, 0, len);
            }

            //스트림 종료
            bis.close();

            //스트림 종료
            zos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, a partly written file may remain at outPath.
            return false;
        } finally {
            closeQuietly(fis);
            closeQuietly(zos);
            closeQuietly(fos);
        }
    }

    /**
     * Skips null streams and ignores close errors. This lets the finally block close streams that
     * were never opened or were already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

}
