/*
 * Serves the file commands from the local disk. With no mount map, command paths are used as real
 * paths. With a mount map, the first path segment names a mount and the rest is appended to that
 * mount's directory, listing "/" returns the mounts themselves, and paths with a ".." segment are
 * refused. Each operation opens and closes its own stream or channel, so no handle is kept between
 * commands.
 */
package com.lantarex.android.common.files;

import android.util.ArrayMap;

import com.lantarex.android.net.ThinProtocol.ErrorCode;
import com.lantarex.android.net.ThinProtocol.FileAttribute;
import com.lantarex.android.net.thinfile.ThinFileCommandHandler;
import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.value.ValueHolder;
import com.lantarex.android.util.signal.SignalQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.EnumSet;

public class LocalFileSystemHandler extends FileSystemHandler {

    /**
     * File.listFiles returns null when the path is not a listable directory, which is reported as
     * EACCES; on success the directory is listed a second time and that result is added.
     */
    private ErrorCode listDirectory(String path, ArrayList<ThinFileCommandHandler.FileEntry> entries) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if(files != null) {
            return addFiles(dir.listFiles(), entries);
        }
        return ErrorCode.EACCES;
    }

    private ErrorCode addFiles(File[] files, ArrayList<ThinFileCommandHandler.FileEntry> entry) {
        for(File file : files) {
            // Size is narrowed to int, and the modification time is converted from milliseconds to
            // whole seconds, so 1500 ms becomes 1.
            entry.add(new ThinFileCommandHandler.FileEntry(file.getName(), permissionsOf(file), (int)file.length(), (int)(file.lastModified() / 1000)));
        }
        return ErrorCode.ENONE;
    }

    /**
     * Maps mount names to local directories; null means every path is used unchanged.
     */
    private final ArrayMap<String, File> mountRoots;

    @Override
    protected ErrorCode listFiles(String path, ArrayList<ThinFileCommandHandler.FileEntry> entries) {
        if(mountRoots == null) {
            return listDirectory(path, entries);
        } else {
            if("/".equals(path)) {
                return addMounts(mountRoots, entries);
            } else if(hasParentReference(path)) {
                return ErrorCode.EACCES;
            } else {
                // A path with one slash names a mount root itself.
                int slash = path.indexOf("/", 1) < 0 ? path.length() - 1 : path.indexOf("/", 1) - 1;
                // slash is the length of the first segment, not an index into path. For
                // "/docs/a/b" the second slash is at 5, so slash is 4, the key is "docs" and the
                // rest is "/a/b"; for "/docs" slash is also 4 and the rest is empty.
                String pathComponent = path.substring(1).substring(0, slash);
                String realPath = String.valueOf(mountRoots.get(pathComponent)) + path.substring(1).substring(slash);
                BlogLogger.debug(this, "real path: " + realPath);
                return listDirectory(realPath, entries);
            }
        }
    }

    private ErrorCode addMounts(ArrayMap<String, File> map, ArrayList<ThinFileCommandHandler.FileEntry> entry) {
        for(int i = 0; i < map.size(); i++) {
            File file = map.valueAt(i);
            // Each mount becomes one entry named by its key, with attributes, size and time taken
            // from the mount's directory.
            entry.add(new ThinFileCommandHandler.FileEntry(map.keyAt(i), permissionsOf(file), (int)file.length(), (int)(file.lastModified() / 1000)));
        }

        return ErrorCode.ENONE;
    }

    private EnumSet<FileAttribute> permissionsOf(File file) {
        EnumSet<FileAttribute> permissions = EnumSet.noneOf(FileAttribute.class);
        if(file.canRead()) {
            permissions.add(FileAttribute.thinFileRead);
        }
        if(file.canWrite()) {
            permissions.add(FileAttribute.thinFileWrite);
        }
        if(file.isHidden()) {
            permissions.add(FileAttribute.thinFileHidden);
        }
        if(file.isDirectory()) {
            permissions.add(FileAttribute.thinFileDirectory);
        }
        return permissions;
    }

    @Override
    protected ErrorCode readFile(String path, int offset, int length, ValueHolder<byte[]> valueHolder) throws IOException {
        File file = new File(resolvePath(path));
        byte[] data;
        FileChannel channel = null;
        try {
            // The full requested length is allocated up front; a negative length throws
            // NegativeArraySizeException, which the base class does not convert.
            data = new byte[length];

            channel = new FileInputStream(file).getChannel();
            // -1 at the end of the file: nothing was read
            int read = Math.max(channel.read(ByteBuffer.wrap(data), offset), 0);
            if(length > read) {
                // Example: asking for 100 bytes at offset 40 of a 100-byte file reads 60, so
                // indices 0 and 59 go to copyRange; nothing read gives an empty array.
                data = read > 0 ? ArrayUtils.copyRange(data, 0, read - 1) : ArrayUtils.EMPTY_BYTES;
            }
            valueHolder.set(data);

            return ErrorCode.ENONE;
        } finally {
            if(channel != null) {
                channel.close();
            }
        }
    }

    @Override
    protected ErrorCode createDirectory(String path) {
        File file = new File(resolvePath(path));
        // mkdir creates only the last segment, so both an existing directory and a missing parent
        // give EIO.
        return file.mkdir() ? ErrorCode.ENONE : ErrorCode.EIO;
    }

    @Override
    protected ErrorCode writeFile(String path, Integer offset, byte[] fileData) throws IOException {
        File file = new File(resolvePath(path));
        FileChannel channel = null;
        RandomAccessFile access = null;
        try {
            // Mode "rw" creates a missing file, and a write at an offset past the end extends the
            // file.
            access = new RandomAccessFile(file, "rw");
            channel = access.getChannel();

            channel.write(ByteBuffer.wrap(fileData), offset);
        } finally {
            if(channel != null) {
                channel.close();
            }
            if(access != null) {
                access.close();
            }
        }
        return ErrorCode.ENONE;
    }

    @Override
    protected ErrorCode delete(String path) {
        File file = new File(resolvePath(path));
        if(file.delete()) {
            return ErrorCode.ENONE;
        } else {
            BlogLogger.warn(this, "Could not delete " + path + " (reason unknown)");
            return ErrorCode.EIO;
        }
    }

    @Override
    protected ErrorCode rename(String oldName, String newName) {
        // The new name is checked for ".." here only in mount mode; the old name is checked inside
        // resolvePath.
        if(mountRoots != null && hasParentReference(newName)) {
            return ErrorCode.EACCES;
        }
        File file = new File(resolvePath(oldName));
        // The new name is resolved against the old file's parent directory rather than a mount, so
        // a name with slashes lands below that directory.
        File newFile = new File(file.getParentFile(), newName);
        if(file.renameTo(newFile)) {
            return ErrorCode.ENONE;
        } else {
            BlogLogger.warn(this, "Could not rename " + oldName + " to " + newName + " (reason unknown)");
            return ErrorCode.EIO;
        }
    }

    @Override
    protected ErrorCode truncate(String oldName, Integer size) throws IOException {
        File file = new File(resolvePath(oldName));
        FileChannel channel = null;
        try {
            // opened without truncating, so only the part past the given size is cut off
            channel = new RandomAccessFile(file, "rw").getChannel();
            // FileChannel.truncate leaves the file unchanged when size is at least its current
            // length, so this never grows a file.
            channel.truncate(size);
            return ErrorCode.ENONE;
        } finally {
            if(channel != null) {
                channel.close();
            }
        }
    }

    /**
     * In mount mode, turns "/key/rest" into the mount's directory followed by "/rest". "/key"
     * alone, and any path with a ".." segment, become the empty string, so the operation acts on
     * an empty path. The first character is dropped without checking that it is a slash.
     */
    private String resolvePath(String path) {
        if(mountRoots != null && !path.isEmpty()) {
            if(hasParentReference(path)) {
                return "";
            }
            String pathComponent = path.substring(1);
            int index = pathComponent.indexOf("/");
            if(index == -1) {
                return "";
            } else {
                pathComponent = path.substring(1).substring(0, index);
                return String.valueOf(mountRoots.get(pathComponent)) + path.substring(1).substring(path.substring(1).indexOf("/"));
            }
        } else {
            return path;
        }
    }

    /**
     * Only an exact ".." segment counts; names such as "a..b" or "..." pass.
     */
    private static boolean hasParentReference(String path) {
        for(String segment : path.split("/")) {
            if("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    public LocalFileSystemHandler(ArrayMap<String, File> mounts, ThinFileCommandHandler handler, SignalQueue queue) {
        // super() subscribes the channels before mountRoots is assigned below; mounts may be null.
        super(handler, queue);
        mountRoots = mounts;
    }


}
