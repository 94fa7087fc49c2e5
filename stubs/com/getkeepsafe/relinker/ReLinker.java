// Stand-in for ReLinker (com.getkeepsafe.relinker), written from its one caller, StringCrypto: it loads a
// native library that System.loadLibrary could not find. It looks in the app's native library folder,
// then in its own folder, then unpacks lib/<abi>/lib<name>.so from the installed APK into its own folder
// and loads that. When the library is in none of them it fails as System.loadLibrary does, with an
// UnsatisfiedLinkError.
package com.getkeepsafe.relinker;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ReLinker {

    private ReLinker() {
    }

    public static Loader O000000o() {
        return new Loader();
    }

    public static class Loader {

        public void loadLibrary(Context context, String library) {
            String fileName = System.mapLibraryName(library);
            File installed = new File(context.getApplicationInfo().nativeLibraryDir, fileName);
            if (installed.isFile()) {
                System.load(installed.getAbsolutePath());
                return;
            }
            File unpacked = new File(context.getDir("lib", Context.MODE_PRIVATE), fileName);
            if (unpacked.isFile() || unpackFromApk(context, fileName, unpacked)) {
                System.load(unpacked.getAbsolutePath());
                return;
            }
            // Not found anywhere: let the platform report it the way it always does.
            System.loadLibrary(library);
        }

        private boolean unpackFromApk(Context context, String fileName, File target) {
            String apk = context.getApplicationInfo().sourceDir;
            if (apk == null || !new File(apk).isFile()) {
                return false;
            }
            try (ZipFile zip = new ZipFile(apk)) {
                for (String abi : Build.SUPPORTED_ABIS) {
                    ZipEntry entry = zip.getEntry("lib/" + abi + "/" + fileName);
                    if (entry != null) {
                        copy(zip.getInputStream(entry), target);
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        private void copy(InputStream in, File target) throws IOException {
            try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
