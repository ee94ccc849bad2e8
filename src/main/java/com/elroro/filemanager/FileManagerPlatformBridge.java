/*
 * Maps a symbolic base-directory name to an absolute, canonical path on the device and creates
 * that directory if it is missing. install must store the React context before resolveBaseDir is
 * called, or resolveBaseDir throws IllegalStateException. The context is kept in a volatile
 * static, so a thread other than the installing one sees the stored reference.
 */
package com.elroro.filemanager;

import android.content.Context;
import android.os.Environment;

import kotlin.jvm.internal.Intrinsics;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.IOException;

public final class FileManagerPlatformBridge {

    public static final FileManagerPlatformBridge INSTANCE = new FileManagerPlatformBridge();

    private static volatile ReactApplicationContext reactContext;

    private FileManagerPlatformBridge() {
    }

    public static final void install(ReactApplicationContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        reactContext = context;
    }

    public static final String getAppGroupPath(String groupId) {
        Intrinsics.checkNotNullParameter(groupId, "groupId");
        return null;
    }

    public static final String resolveBaseDir(String baseDir) throws IOException {
        Intrinsics.checkNotNullParameter(baseDir, "baseDir");
        // Read once into a local, so the null check and every later use see the same context even
        // if install runs again meanwhile.
        ReactApplicationContext ctx = reactContext;
        if (ctx == null) {
            throw new IllegalStateException("React context is not ready");
        }
        File file;
        switch (baseDir) {
            case "AppData":
            case "AppLocalData":
                file = ctx.getFilesDir();
                break;
            // External app-specific directories can be null, for example when shared storage is
            // unavailable, so Document and Download fall back to the internal files directory.
            case "Document":
                file = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                if (file == null) file = ctx.getFilesDir();
                break;
            case "Download":
                file = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (file == null) file = ctx.getFilesDir();
                break;
            case "AppCache":
            case "Temp":
                file = ctx.getCacheDir();
                break;
            case "AppConfig":
                file = new File(ctx.getFilesDir(), "config");
                break;
            case "AppLog":
                file = new File(ctx.getFilesDir(), "logs");
                break;
            // Matching is case-sensitive, so "appdata" lands here and throws.
            default:
                throw new IllegalArgumentException("未知的 BaseDirectory: " + baseDir);
        }

        // Creates the directory on first use, along with any missing parents such as files/ for
        // files/config.
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = file.getCanonicalPath();
        Intrinsics.checkNotNullExpressionValue(path, "getCanonicalPath(...)");
        return path;
    }
}
