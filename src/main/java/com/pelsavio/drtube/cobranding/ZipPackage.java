package com.pelsavio.drtube.cobranding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A co-branding package read from a zip stream. readEntries loads the file entries into memory;
 * extract then writes those under one folder of the package to a directory.
 */
public class ZipPackage {

    public interface ZipStreamLoader {
        InputStream getInputStream() throws IOException;
    }

    private ZipStreamLoader mLoader;
    // entry name -> content; directory entries are left out
    private Map<String, byte[]> mEntries = new LinkedHashMap<String, byte[]>();

    public ZipPackage(ZipStreamLoader loader) {
        mLoader = loader;
    }

    public void readEntries() throws IOException {
        mEntries.clear();
        byte[] buf = new byte[8 * 1024];
        ZipInputStream in = new ZipInputStream(mLoader.getInputStream());
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                int n;
                while ((n = in.read(buf)) > 0) {
                    content.write(buf, 0, n);
                }
                mEntries.put(entry.getName(), content.toByteArray());
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes every entry whose name starts with prefix to destDir, with the prefix stripped, e.g.
     * "phone/logo.png" with prefix "phone/" becomes destDir/logo.png. Existing files are replaced.
     */
    public void extract(File destDir, String prefix) throws IOException {
        for (Map.Entry<String, byte[]> entry : mEntries.entrySet()) {
            String name = entry.getKey();
            if (!name.startsWith(prefix) || name.length() == prefix.length()) {
                continue;
            }
            File destFile = new File(destDir, name.substring(prefix.length()));
            File parent = destFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(destFile);
            try {
                out.write(entry.getValue());
            } finally {
                out.close();
            }
        }
    }
}
