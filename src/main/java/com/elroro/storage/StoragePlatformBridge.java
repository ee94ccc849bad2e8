/*
 * Returns the directory where the storage module keeps its data, which sits under the app's
 * internal files directory. Its name comes from manifest meta-data or a fixed default. On each
 * call, getStorageBaseDir resolves that name, runs the legacy migration, which does nothing once
 * the target exists, and returns the absolute path. install must supply the React context first.
 */
package com.elroro.storage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.FilesKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.OnErrorAction;
import kotlin.text.StringsKt;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class StoragePlatformBridge {

    public static final StoragePlatformBridge INSTANCE = new StoragePlatformBridge();

    private static volatile ReactApplicationContext reactContext;

    private StoragePlatformBridge() {}

    public static final void install(ReactApplicationContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        reactContext = context;
    }

    /**
     * Throws IllegalStateException when install has not run. The returned path may not exist yet,
     * because nothing here creates it when no legacy directory was moved.
     */
    public static final String getStorageBaseDir() throws IOException {
        ReactApplicationContext ctx = reactContext;
        if (ctx == null) {
            throw new IllegalStateException("React context is not ready");
        }
        File filesDir = ctx.getFilesDir();
        String dirName = INSTANCE.resolveStorageDirectoryName(ctx);
        File targetDir = new File(filesDir, dirName);
        INSTANCE.migrateLegacyStorageDir(filesDir, targetDir);
        return targetDir.getAbsolutePath();
    }

    // Directory name comes from manifest meta-data, falling back to the default
    private final String resolveStorageDirectoryName(ReactApplicationContext context) {
        String fallback = "IdentityStorage_V1";
        String configured = null;
        // Any failure, such as the package lookup throwing, falls through to the default instead
        // of propagating.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Intrinsics.checkNotNullExpressionValue(appInfo, "getApplicationInfo(...)");
            BaseBundle metaData = appInfo.metaData;
            if (metaData != null) {
                String value = metaData.getString("com.elroro.storage.directory_name");
                if (value != null) {
                    String trimmed = StringsKt.trim((CharSequence) value).toString();
                    if (trimmed != null) {
                        // A value that is blank after trimming counts as unset, so "  " yields the
                        // default.
                        configured = trimmed.length() > 0 ? trimmed : null;
                    }
                }
            }
            if (configured != null) {
                return configured;
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    // Moves the most recently modified legacy storage directory into place: rename first, copy and delete otherwise
    private final void migrateLegacyStorageDir(File baseDir, File targetDir) throws IOException {
        // An existing target, even an empty one, stops migration, so once a target exists no
        // legacy directory is moved into it.
        if (targetDir.exists()) {
            return;
        }
        String targetDirName = targetDir.getName();
        Intrinsics.checkNotNullExpressionValue(targetDirName, "getName(...)");
        File legacyDir = findLegacyStorageDir(baseDir, targetDirName);
        if (legacyDir == null) {
            return;
        }
        if (Intrinsics.areEqual(legacyDir.getAbsolutePath(), targetDir.getAbsolutePath())) {
            return;
        }
        // renameTo moves the directory in one step but can fail, in which case the contents are
        // copied instead.
        if (legacyDir.renameTo(targetDir)) {
            return;
        }
        // overwrite is false and the error handler returns TERMINATE, so the first failing file
        // stops the copy and copyRecursively returns false.
        boolean copied = FilesKt.copyRecursively(legacyDir, targetDir, false, (unusedFile, unusedException) ->
                OnErrorAction.TERMINATE
        );
        // A partial copy is removed, so the next call sees no target and retries from the intact
        // legacy directory.
        if (!copied) {
            FilesKt.deleteRecursively(targetDir);
            return;
        }
        FilesKt.deleteRecursively(legacyDir);
    }

    /**
     * Filters the immediate subdirectories of baseDir in four passes, then returns the most
     * recently modified survivor, or null if none survive. For example, take subdirectories
     * RCTAsyncLocalStorage_V1, cache and userStorage, each holding manifest.json. Only userStorage
     * survives: the first name is excluded outright, and cache matches none of the name rules.
     */
    private final File findLegacyStorageDir(File baseDir, String targetDirName) {
        // listFiles returns null when baseDir is missing or unreadable; filtered then stays null
        // and the method returns null.
        File[] dirs = baseDir.listFiles();
        List filtered = null;
        if (dirs != null) {
            List listDirs = new ArrayList();
            for (File listDir : dirs) {
                if (listDir.isDirectory()) {
                    listDirs.add(listDir);
                }
            }
            List otherDirs = new ArrayList();
            Iterator otherIterator = listDirs.iterator();
            while (otherIterator.hasNext()) {
                File dir = (File) otherIterator.next();
                String name = dir.getName();
                if (!Intrinsics.areEqual(name, targetDirName)) {
                    otherDirs.add(dir);
                }
            }
            List candidates = new ArrayList();
            Iterator candidateIterator = otherDirs.iterator();
            while (candidateIterator.hasNext()) {
                File dir = (File) candidateIterator.next();
                String name = dir.getName();
                // The React Native async storage directory is never a migration source.
                if (!Intrinsics.areEqual(name, "RCTAsyncLocalStorage_V1")) {
                    candidates.add(dir);
                }
            }
            List withManifest = new ArrayList();
            Iterator iterator = candidates.iterator();
            while (iterator.hasNext()) {
                Object entry = iterator.next();
                File dir = (File) entry;
                if (new File(dir, "manifest.json").isFile()) {
                    withManifest.add(entry);
                }
            }
            filtered = new ArrayList();
            Iterator manifestIterator = withManifest.iterator();
            while (manifestIterator.hasNext()) {
                Object item = manifestIterator.next();
                String name = ((File) item).getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                String lowerName = name.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                // The name test is applied to the lowercased name: it must contain "storage" or
                // end in "_v1" or "_v2", so MyData_V2 passes and MyData_V3 does not.
                if (StringsKt.contains(lowerName, "storage", false) || StringsKt.endsWith(lowerName, "_v1", false) || StringsKt.endsWith(lowerName, "_v2", false)) {
                    filtered.add(item);
                }
            }
        }
        Iterator sortedIterator = (filtered == null ? CollectionsKt.emptyList() : filtered).iterator();
        if (!sortedIterator.hasNext()) {
            return null;
        }
        // Takes the maximum by lastModified. On a tie, the element met first in listFiles order
        // wins, because only a strictly greater time replaces it.
        Object maxElem = sortedIterator.next();
        if (sortedIterator.hasNext()) {
            long maxValue = ((File) maxElem).lastModified();
            do {
                Object e = sortedIterator.next();
                long v = ((File) e).lastModified();
                if (maxValue < v) {
                    maxElem = e;
                    maxValue = v;
                }
            } while (sortedIterator.hasNext());
        }
        return (File) maxElem;
    }
}
