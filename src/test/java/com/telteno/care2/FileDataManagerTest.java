/*
 * Tests FileDataManager as MyApplication holds it. getPathByUser builds each user's folder under
 * TELTENOCare and trims the name. getCareUserFolderSet lists only the media files in that folder,
 * oldest first. createFolderByAccount and deleteCareAccountFolder make and remove the folder. Each
 * file is written with a set modification time, so the order of the list can be checked.
 */
package com.telteno.care2;

import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.system.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FileDataManager: which files a user's folder lists and in what order, the user paths, account folders. */
@RunWith(RobolectricTestRunner.class)
public class FileDataManagerTest {

    @Test
    public void listsMediaSuffixesOnlyOldestFirstInTheTrimmedUsersFolder() throws Exception {
        FileDataManager files = MyApplication.getFileDataManagerHandler();
        // " Ann " and "Ann" give the same path, and it ends in a separator, so a file name can be
        // appended to it directly.
        String dir = files.getPathByUser(" Ann ");
        assertEquals(files.getPathByUser("Ann"), dir);
        assertTrue(dir, dir.endsWith(File.separator + "TELTENOCare" + File.separator + "Ann" + File.separator));
        // A folder that has not been created yet lists as an empty collection, not null.
        assertTrue(files.getCareUserFolderSet("Ann").isEmpty());

        files.createFolderByAccount("Ann");
        // Modification times: e.JPG 500, a.mp4 1000, b.jpg 2000, c.png 3000, d.jpeg 4000. The
        // expected list a, b, c, d is in ascending time. e.JPG is left out although it is oldest,
        // because suffixes match case-sensitively. f.txt and g.mp4.bak are left out because only
        // the final suffix counts.
        File png = file(dir, "c.png", 3000), mp4 = file(dir, "a.mp4", 1000);
        File jpeg = file(dir, "d.jpeg", 4000), jpg = file(dir, "b.jpg", 2000);
        File upper = file(dir, "e.JPG", 500);
        file(dir, "f.txt", 600);
        file(dir, "g.mp4.bak", 700);
        assertEquals(Arrays.asList(mp4, jpg, png, jpeg), files.getCareUserFolderSet(" Ann "));
        assertEquals(FileDataManager.FileType.Video, files.getFileType(mp4.getPath()));
        assertEquals(FileDataManager.FileType.Image, files.getFileType(jpeg.getPath()));
        // getFileType follows the same case-sensitive rule: ".JPG" gives NONE.
        assertEquals(FileDataManager.FileType.NONE, files.getFileType(upper.getPath()));
    }

    @Test
    public void accountFoldersAreCreatedAndDeletedAndAnEmptyNameTouchesNothing() throws Exception {
        FileDataManager files = MyApplication.getFileDataManagerHandler();
        String bob = files.getPathByUser("Bob");
        files.createFolderByAccount("Bob");
        assertTrue(new File(bob).isDirectory());
        File kept = file(bob, "a.jpg", 1000);
        // Creating an existing folder again keeps its contents, and empty or null names delete
        // nothing.
        files.createFolderByAccount("Bob");
        files.deleteCareAccountFolder("");
        files.deleteCareAccountFolder(null);
        assertTrue(kept.exists());

        // Deleting Bob's folder removes it even though it holds a file, and it leaves the default
        // user's folder in place.
        files.deleteCareAccountFolder("Bob");
        assertFalse(new File(bob).exists());
        assertTrue(new File(files.getPathByUser(UserAccountManager.DEFAULT_TELTENO_CARE_USER)).isDirectory());
    }

    /**
     * Writes a one-byte file and sets its time. The assertion makes sure the time was actually
     * applied, since the ordering test depends on it.
     */
    private static File file(String dir, String name, long time) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1});
        assertTrue(file.setLastModified(time));
        return file;
    }
}
