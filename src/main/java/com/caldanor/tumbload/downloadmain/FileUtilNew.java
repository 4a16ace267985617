package com.caldanor.tumbload.downloadmain;

import android.content.Context;
import android.content.UriPermission;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether a folder lies on a secondary (SD card) volume and whether the app may write
 * there, directly or through a folder grant from the system picker.
 */
public class FileUtilNew {

    private final Context context;

    public FileUtilNew(Context context) {
        this.context = context;
    }

    /**
     * True when the file lies on a removable or secondary external volume, not on the primary
     * external storage.
     */
    public boolean isOnExtSdCard(File file) {
        return getExtSdCardRoot(file) != null;
    }

    /**
     * True when a file can be created (and deleted again) in the folder. Otherwise true when a
     * persisted tree grant with write access covers the folder, for example a grant of
     * "XXXX-XXXX:" (the card's root) for /storage/XXXX-XXXX/Music.
     */
    public boolean isWritableNormalOrSaf(File folder) {
        if (folder == null) {
            return false;
        }
        try {
            File probe = File.createTempFile("write_test", ".tmp", folder);
            probe.delete();
            return true;
        } catch (IOException e) {
            // Not writable directly; a grant may still allow it.
        } catch (SecurityException e) {
            // Same as above.
        }
        return hasWriteGrant(folder);
    }

    private boolean hasWriteGrant(File folder) {
        String path = canonicalPath(folder);
        String root = getExtSdCardRoot(folder);
        String volume;
        if (root != null) {
            volume = new File(root).getName();
        } else {
            root = canonicalPath(Environment.getExternalStorageDirectory());
            if (!isInside(path, root)) {
                return false;
            }
            volume = "primary";
        }
        // Path of the folder inside its volume, for example "Music/Songs" or "" for the root.
        String relative = path.length() > root.length() ? path.substring(root.length() + 1) : "";
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (!permission.isWritePermission()) {
                continue;
            }
            String documentId;
            try {
                documentId = DocumentsContract.getTreeDocumentId(permission.getUri());
            } catch (IllegalArgumentException e) {
                continue; // not a tree grant
            }
            int colon = documentId.indexOf(':');
            String grantVolume = colon < 0 ? documentId : documentId.substring(0, colon);
            String grantPath = colon < 0 ? "" : documentId.substring(colon + 1);
            while (grantPath.endsWith("/")) {
                grantPath = grantPath.substring(0, grantPath.length() - 1);
            }
            if (grantVolume.equalsIgnoreCase(volume)
                    && (grantPath.length() == 0 || relative.equals(grantPath) || relative.startsWith(grantPath + "/"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Root of the secondary volume holding the file, for example "/storage/XXXX-XXXX", or null.
     */
    private String getExtSdCardRoot(File file) {
        if (file == null) {
            return null;
        }
        String path = canonicalPath(file);
        for (String root : getExtSdCardRoots()) {
            if (isInside(path, root)) {
                return root;
            }
        }
        return null;
    }

    /**
     * Roots of the mounted volumes other than the primary one: taken from the app's external
     * files folders (".../Android/data/<package>/files" on each volume) and, on Android 11+,
     * from the storage manager's volume list.
     */
    private List<String> getExtSdCardRoots() {
        String primary = canonicalPath(Environment.getExternalStorageDirectory());
        List<String> roots = new ArrayList<String>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = canonicalPath(dir);
                int index = path.lastIndexOf("/Android/data");
                if (index > 0) {
                    addRoot(roots, path.substring(0, index), primary);
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                for (StorageVolume volume : storageManager.getStorageVolumes()) {
                    File dir = volume.getDirectory();
                    if (!volume.isPrimary() && dir != null) {
                        addRoot(roots, canonicalPath(dir), primary);
                    }
                }
            }
        }
        return roots;
    }

    private static void addRoot(List<String> roots, String root, String primary) {
        if (!root.equals(primary) && !roots.contains(root)) {
            roots.add(root);
        }
    }

    private static boolean isInside(String path, String root) {
        return path.equals(root) || path.startsWith(root + "/");
    }

    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }
}
