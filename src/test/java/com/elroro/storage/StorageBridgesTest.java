/*
 * Checks how the storage bridge chooses and migrates its base directory inside the app's files
 * dir, and how the file-manager bridge maps base-directory names to paths, all under Robolectric.
 * Before each test, both bridges are installed with a Host's context, so their static calls have a
 * context to read from. legacy() builds a directory that holds manifest.json and has a chosen
 * modification time, which is the shape the migration tests vary. setDirectoryName() puts a
 * directory name into the meta-data that Robolectric serves for the package. The migration only
 * runs on the first call to getStorageBaseDir, while the target is still missing.
 */
package com.elroro.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.elroro.filemanager.FileManagerPlatformBridge;

import example.Host;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageBridgesTest {
    /**
     * Both fields are reset by install() from the Robolectric application, so each test starts
     * with its own files dir.
     */
    private Application app;
    private File files;

    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        files = app.getFilesDir();
        // Both bridges get host.context before any test calls them; every static call below
        // depends on that install.
        Host host = new Host(app);
        StoragePlatformBridge.install(host.context);
        FileManagerPlatformBridge.install(host.context);
    }

    /**
     * Creates files/name with a manifest.json inside and sets its modification time, so a test
     * decides which candidate is newest. The assertTrue calls fail the test if the directory
     * already exists or the time can't be set.
     */
    private File legacy(String name, long modified) throws IOException {
        File dir = new File(files, name);
        assertTrue(dir.mkdirs());
        try (FileWriter w = new FileWriter(new File(dir, "manifest.json"))) {
            w.write("{\"from\":\"" + name + "\"}");
        }
        assertTrue(dir.setLastModified(modified));
        return dir;
    }

    /**
     * Replaces the whole meta-data Bundle on each call, so a second call overrides the first
     * rather than adding to it.
     */
    private void setDirectoryName(String value) {
        Bundle metaData = new Bundle();
        metaData.putString("com.elroro.storage.directory_name", value);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void newestQualifyingLegacyDirectoryMovesIntoTheStorageDir() throws IOException {
        // The two directories at 9,000,000 are the newest, but one has an excluded name and the
        // other doesn't match. files_v2 has no manifest. That leaves UserStorage (3,000,000) ahead
        // of cache_v1 (1,000,000).
        File older = legacy("cache_v1", 1_000_000L);
        File newest = legacy("UserStorage", 3_000_000L);
        File excluded = legacy("RCTAsyncLocalStorage_V1", 9_000_000L);
        File unmatched = legacy("blobs_v3", 9_000_000L);
        assertTrue(new File(files, "files_v2").mkdirs()); // no manifest.json

        // This first call both returns the path and performs the migration.
        String path = StoragePlatformBridge.getStorageBaseDir();

        // With no meta-data set, the target name defaults to IdentityStorage_V1.
        assertEquals(new File(files, "IdentityStorage_V1").getAbsolutePath(), path);
        assertTrue(new File(path, "manifest.json").isFile());
        // The winner is moved, not copied: its manifest is now in the target and the source is
        // gone.
        assertFalse(newest.exists());
        assertTrue(older.exists() && excluded.exists() && unmatched.exists());
        // once the target exists, no further legacy directory moves
        File later = legacy("NewerStorage", 5_000_000L);
        // NewerStorage qualifies and is newer than the migrated one, yet it stays where it is.
        assertEquals(path, StoragePlatformBridge.getStorageBaseDir());
        assertTrue(later.exists());
    }

    @Test
    public void noCandidateMigratesNothing() throws IOException {
        legacy("RCTAsyncLocalStorage_V1", 1_000_000L);
        legacy("photos", 1_000_000L);
        // Neither directory qualifies, so the path is returned but nothing is created at it.
        String path = StoragePlatformBridge.getStorageBaseDir();
        assertFalse(new File(path).exists());
    }

    @Test
    public void directoryNameComesFromMetaDataTrimmedAndBlankFallsBack() throws IOException {
        // The padded value is trimmed, giving "Vault_V2". A value that is blank after trimming
        // falls back to the default. The second result differs from the first, so the meta-data is
        // read again on each call.
        setDirectoryName("  Vault_V2 ");
        assertEquals(new File(files, "Vault_V2").getAbsolutePath(), StoragePlatformBridge.getStorageBaseDir());
        setDirectoryName("   ");
        assertEquals(new File(files, "IdentityStorage_V1").getAbsolutePath(), StoragePlatformBridge.getStorageBaseDir());
    }

    @Test
    public void eachBaseDirNameResolvesAndAnUnknownOneFails() throws IOException {
        // Expected values are canonical paths because they are compared to the returned strings as
        // plain text.
        String filesPath = files.getCanonicalPath();
        String cache = app.getCacheDir().getCanonicalPath();
        assertEquals(filesPath, FileManagerPlatformBridge.resolveBaseDir("AppData"));
        assertEquals(filesPath, FileManagerPlatformBridge.resolveBaseDir("AppLocalData"));
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getCanonicalPath(), FileManagerPlatformBridge.resolveBaseDir("Document"));
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getCanonicalPath(), FileManagerPlatformBridge.resolveBaseDir("Download"));
        assertEquals(cache, FileManagerPlatformBridge.resolveBaseDir("AppCache"));
        assertEquals(cache, FileManagerPlatformBridge.resolveBaseDir("Temp"));
        // AppConfig is only compared as a string, and its directory is not checked. AppLog must
        // exist as a directory afterwards, so resolving it creates logs.
        assertEquals(filesPath + "/config", FileManagerPlatformBridge.resolveBaseDir("AppConfig"));
        assertTrue(new File(filesPath, "logs").equals(new File(FileManagerPlatformBridge.resolveBaseDir("AppLog"))));
        assertTrue(new File(filesPath, "logs").isDirectory());
        // A name with no mapping throws IllegalArgumentException, and its message ends with that
        // name.
        try {
            FileManagerPlatformBridge.resolveBaseDir("Library");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().endsWith("Library"));
        }
    }
}
