// Stand-in for the Android storage helper library's Storage: file and folder work over java.io.File.
package com.snatik.storage;

import android.content.Context;
import android.os.Environment;

import com.snatik.storage.helpers.SizeUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Storage {
    /**
     * The context is ignored here. The library keeps it for its app-private directory methods,
     * which this stub does not offer.
     */
    public Storage(Context context) {
    }

    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The entries of dir, or null when dir does not exist. */
    public List<File> getFiles(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? null : new ArrayList<>(Arrays.asList(files));
    }

    public double getSize(File file, SizeUnit unit) {
        return (double) file.length() / unit.inBytes();
    }

    public boolean rename(String fromPath, String toPath) {
        return new File(fromPath).renameTo(new File(toPath));
    }

    public boolean isDirectoryExists(String path) {
        return new File(path).isDirectory();
    }

    public boolean createDirectory(String path) {
        return new File(path).mkdirs();
    }

    public boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    private boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
