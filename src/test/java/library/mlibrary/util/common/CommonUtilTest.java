package library.mlibrary.util.common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CommonUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compareVersionNameComparesPartsAsNumbers() {
        assertEquals(1, CommonUtil.compareVersionName("1.2.10", "1.2.9"));
        assertEquals(0, CommonUtil.compareVersionName("1.2", "1.2.0"));
        assertEquals(-1, CommonUtil.compareVersionName("1.9", "1.10"));
        assertEquals(-1, CommonUtil.compareVersionName("2", "2.0.1"));
    }

    @Test
    public void getFixedTimeTellsRecentTimesRelatively() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", CommonUtil.getFixedTime(now - 5000, "yyyy-MM-dd"));
        assertEquals("5分钟前", CommonUtil.getFixedTime(now - 5 * 60000 - 1000, "yyyy-MM-dd"));
        assertEquals("3小时前", CommonUtil.getFixedTime(now - 3 * 3600000 - 1000, "yyyy-MM-dd"));
        long old = now - 3 * 24 * 3600000L;
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(old),
                CommonUtil.getFixedTime(old, "yyyy-MM-dd"));
    }

    @Test
    public void unZipFileUnpacksInsideTheFolderOnly() throws IOException {
        File zip = zip("gift/config.ini", "{\"version\":\"3\"}");
        File dir = new File(tmp.getRoot(), "room");
        CommonUtil.unZipFile(zip, dir.getPath(), "unused");
        assertEquals("{\"version\":\"3\"}", new String(CommonUtil.File2byte(new File(dir, "gift/config.ini").getPath()), "UTF-8"));
        try {
            CommonUtil.unZipFile(zip("../evil.txt", "x"), dir.getPath(), "unused");
            throw new AssertionError("entry outside the folder was unpacked");
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    private File zip(String name, String content) throws IOException {
        File file = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry(name));
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }
}
