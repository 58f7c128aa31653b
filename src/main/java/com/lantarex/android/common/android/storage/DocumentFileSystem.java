/*
 * Presents the device's storage volumes as a virtual file tree for the thin-file command handler,
 * using the Storage Access Framework. The root lists one directory per volume, keyed by its
 * description. Each key maps to a tree DocumentFile once the user grants access. Listing inside a
 * volume with no grant fires permissionRequester and blocks on this object until
 * onPermissionResult stores the tree and notifies. The file operations resolve paths with
 * DocumentPath, which walks from the volume root by name and counts the segments it could not
 * find, then acts on the document it reached.
 */
package com.lantarex.android.common.android.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.lantarex.android.common.files.FileSystemHandler;
import com.lantarex.android.net.ThinProtocol.ErrorCode;
import com.lantarex.android.net.ThinProtocol.FileAttribute;
import com.lantarex.android.net.thinfile.ThinFileCommandHandler;
import com.lantarex.android.net.thinfile.ThinFileCommandHandler.FileEntry;
import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.PrefUtils;
import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringCodec;
import com.lantarex.android.util.signal.SignalQueue;
import com.lantarex.android.util.signal.ValueNotifier;
import com.lantarex.android.util.value.ValueHolder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

import static com.lantarex.android.net.ThinProtocol.ErrorCode.EACCES;
import static com.lantarex.android.net.ThinProtocol.ErrorCode.ENOENT;
import static com.lantarex.android.net.ThinProtocol.ErrorCode.ENONE;
import static com.lantarex.android.net.ThinProtocol.FileAttribute.thinFileDirectory;
import static com.lantarex.android.net.ThinProtocol.FileAttribute.thinFileRead;
import static com.lantarex.android.net.ThinProtocol.FileAttribute.thinFileWrite;

public class DocumentFileSystem extends FileSystemHandler {

    private Context context;
    private StorageManager storageManager;
    /**
     * Keys are fixed in the constructor, and a null value means no grant yet; onPermissionResult
     * only replaces values of keys already present.
     */
    private HashMap<String, DocumentFile> volumeRoots;
    /**
     * Maps the description of each granted volume to its tree URI; after every grant it is encoded
     * and saved to preferences under S_granted_storage_volumes.
     */
    private SortedStringMap grantStore;
    /**
     * Fired with a volume description when listFiles needs access. Whatever handles it must lead
     * to a call to onPermissionResult, since the listing thread waits with no timeout.
     */
    public ValueNotifier<String> permissionRequester;

    /**
     * Receives the result of the tree-access request. It notifies in every case, including a
     * cancel or a rejected pick, so a blocked listFiles resumes and learns from the map whether
     * the grant arrived.
     */
    public void onPermissionResult ( Intent data )
    {
        if ( data != null && data.getData() != null ) {
            Uri uri = data.getData();
            // A volume root's last segment has nothing after the colon: "vol:" splits to one part
            // because split drops trailing empty strings, while a folder such as "vol:Music" gives
            // two parts and is rejected.
            if ( uri.getLastPathSegment().split( ":" ).length == 1 ) {

                DocumentFile volume = DocumentFile.fromTreeUri( context, uri );
                // The tree URI is turned into a media URI so StorageManager can find its volume;
                // that volume's description is the key matched against the constructor's entries.
                String key = storageManager.getStorageVolume( MediaStore.getMediaUri( context, volume.getUri() ) ).getDescription( context );
                if ( volumeRoots.containsKey( key ) ) {
                    volumeRoots.put( key, volume );
                    grantStore.put(key, volume.getUri().toString());
                    PrefUtils.put( "S_granted_storage_volumes", StringCodec.encodeMap(grantStore));
                }
            } else {
                BlogLogger.warn(this, "User's selection wasn't a storage root.");
            }
        } else {
            BlogLogger.warn(this, "User canceled the storage permission request.");
        }

        // notify must run while holding this object's monitor, the same one listFiles waits on,
        // and it wakes only one waiting thread.
        synchronized (this) {
            notify();
        }
    }

    @Override protected ErrorCode listFiles ( String path, ArrayList<FileEntry> fileList )
    {
        // Every known volume is listed as a directory, granted or not; one without a grant shows
        // size 0, the current time and no read or write bits.
        if ( "/".equals(path) ) {
            for ( String key : volumeRoots.keySet() ) {
                EnumSet<FileAttribute> attrs = EnumSet.of( thinFileDirectory );
                int size = 0;
                int mtime = (int)(System.currentTimeMillis() / 1000);
                if (volumeRoots.get(key) != null) {
                    DocumentFile volume = volumeRoots.get(key);
                    size = (int)volume.length();
                    // A lastModified of 0 or less counts as unknown and is replaced by the current
                    // time before the conversion to seconds.
                    mtime = (int)((volume.lastModified() > 0 ? volume.lastModified() : System.currentTimeMillis()) / 1000);
                    if ( volume.canRead() ) attrs.add( thinFileRead );
                    if ( volume.canWrite() ) attrs.add( thinFileWrite );
                }
                FileEntry entry = new FileEntry( key, attrs, size, mtime );
                fileList.add( entry );
            }
            return ENONE;
        } else {
            // "/sd/dir" splits to ["", "sd", "dir"], so the volume is parts[1], while "sd/dir" has
            // it in parts[0]. A bare "sd" splits to one part and is reported missing.
            String[] parts = path.split( "/" );
            String volumeName = null;
            if ( parts.length > 1 ) {
                if ( parts[0].isEmpty() ) {
                    volumeName = parts[1];
                } else {
                    volumeName = parts[0];
                }

                if ( volumeRoots.containsKey( volumeName ) ) {
                    if ( volumeRoots.get(volumeName) == null ) {
                        // ask for access to the volume and block until onPermissionResult() reports back
                        // Blocks the calling thread until onPermissionResult() notifies, so the
                        // result must be delivered on a different thread. An interrupt is only
                        // logged and falls through to the check below.
                        synchronized (this) {
                            permissionRequester.fire(volumeName);
                            try {
                                wait();
                            } catch (InterruptedException e) {
                                BlogLogger.warn(this, "Exception while waiting on storage permission: " + e.getMessage());
                            }
                        }
                    }

                    // Checked again after the wait, because the user may have cancelled or picked
                    // something else, or the wait may have been interrupted.
                    if ( volumeRoots.get(volumeName) == null ) {
                        return EACCES;
                    }

                    DocumentPath target = new DocumentPath(path);
                    // Only a fully resolved path is listed; any segment that was not found makes
                    // the directory missing.
                    if ( target.missing > 0 ) {
                        return ENOENT;
                    }
                    return listChildren( target, fileList );

                } else {
                    return ENOENT;
                }
            } else {
                return ENOENT;
            }
        }
    }

    /**
     * The count is clamped to the bytes left after offset, so a 10-byte file read at offset 8 for
     * 5 bytes allocates 2. A short positioned read keeps only the bytes read, and a read of 0 or
     * end of stream gives an empty array.
     */
    @Override protected ErrorCode readFile ( String path, int offset, int length, ValueHolder<byte[]> dest ) throws IOException
    {
        DocumentPath target = new DocumentPath(path);
        FileInputStream input = (FileInputStream)context.getContentResolver().openInputStream( target.document.getUri() );
        FileChannel channel = input.getChannel();
        try {
            long available = Math.max( 0, channel.size() - Math.max( 0, offset ) );
            int count = (int)Math.min( Math.max( 0, length ), available );
            byte[] bytes = new byte[ count ];
            int read = channel.read( ByteBuffer.wrap( bytes ), offset );
            if ( count > read ) {
                dest.set (read > 0 ? ArrayUtils.copyRange(bytes, 0, read - 1) : ArrayUtils.EMPTY_BYTES);
            } else {
                dest.set (bytes);
            }
            return ENONE;
        } finally {
            input.close();
        }
    }

    @Override protected ErrorCode createDirectory ( String path )
    {
        DocumentPath target = new DocumentPath(path);
        // One missing segment means the parent exists and only the last name is new, as in
        // "/sd/a/b" where a is present. Two or more means an ancestor is missing, which gives
        // ENOENT; none means the path already exists, which gives EPERM.
        if ( target.missing != 1 ) {
            return target.missing > 1 ? ENOENT : ErrorCode.EPERM;
        }
        // Here target.document is the parent, because the walk stopped at the last segment it
        // found.
        if (target.document.createDirectory( target.name ) == null) {
            return ErrorCode.EPERM;
        }

        return ENONE;
    }

    @Override protected ErrorCode writeFile ( String path, Integer offset, byte[] bytes ) throws IOException
    {
        DocumentFile file;

        final DocumentPath target = new DocumentPath(path);
        if ( target.missing > 1 ) {
            return ENOENT;
        }
        // With one missing segment the document reached is the parent directory, so the last
        // segment is created in it as a new file. A file followed by a missing segment fails the
        // name check and falls to ENOENT.
        if ( target.isDirectory ) {
            if ( (file = target.document.createFile( "application/octet-stream", target.name )) == null) {
                BlogLogger.warn (this, "Could not create " + path + " (reason unknown)");
                return ErrorCode.EIO;
            }
        } else if ( target.isFile ) {
            file = target.document;
        } else {
            return ENOENT;
        }

        // Opened read-write and written through the channel at offset, so the bytes land at that
        // position within the existing content.
        final FileOutputStream out = (FileOutputStream)context.getContentResolver().openOutputStream( file.getUri(), "rw" );
        final FileChannel outChannel = out.getChannel();
        try {
            ByteBuffer writeBuffer = ByteBuffer.wrap( bytes );
            outChannel.write( writeBuffer, offset );
            return ENONE;
        } finally {
            out.close();
        }
    }

    @Override protected ErrorCode delete ( String path )
    {
        DocumentPath target = new DocumentPath(path);
        // The name check refuses a partly resolved path. There, document is an ancestor with
        // another name, and deleting it would remove more than was asked.
        if (target.name.equals(target.document.getName()) == false || target.document.delete() == false) {
            BlogLogger.warn (this, "Could not delete " + path + " (reason unknown)");
            return ErrorCode.EIO;
        }

        return ENONE;
    }

    /**
     * renameTo changes only the name, so the document stays in its current directory whatever
     * parent newPath gives.
     */
    @Override protected ErrorCode rename ( String path, String newPath )
    {
        DocumentPath target = new DocumentPath(path);
        // The last segment of newPath is used as the new name.
        if (target.document.renameTo( newPath.substring( newPath.lastIndexOf( '/' ) + 1 ) ) == false) {
            BlogLogger.warn (this, "Could not rename " + path + " to " + newPath + " (reason unknown)");
            return ErrorCode.EIO;
        }

        return ENONE;
    }

    /**
     * Sets the length of the resolved document to len through the channel of a read-write stream.
     */
    @Override protected ErrorCode truncate ( String path, Integer len ) throws IOException
    {
        DocumentPath target = new DocumentPath(path);
        FileOutputStream out = (FileOutputStream)context.getContentResolver().openOutputStream( target.document.getUri(), "rw" );
        FileChannel outChannel = out.getChannel();
        try {
            outChannel.truncate( len );
            return ENONE;
        } finally {
            outChannel.close();
        }
    }

    /**
     * Turns each child of the resolved document into a FileEntry with its time in seconds. Unlike
     * the root listing, an unknown lastModified stays 0 and is not replaced by the current time.
     */
    private ErrorCode listChildren ( DocumentPath target, ArrayList<FileEntry> fileList )
    {
        DocumentFile[] children = target.document.listFiles();
        for ( DocumentFile file : children ) {
            String name = file.getName();
            int size = (int)file.length();
            int mtime = (int)(file.lastModified() / 1000);
            EnumSet<FileAttribute> attrs = EnumSet.noneOf( FileAttribute.class );
            if ( file.canRead() ) attrs.add( thinFileRead );
            if ( file.canWrite() ) attrs.add( thinFileWrite );
            if ( file.isDirectory() ) attrs.add( thinFileDirectory );
            FileEntry entry = new FileEntry( name, attrs, size, mtime );
            fileList.add( entry );
        }

        return ENONE;
    }

    // resolves a path to the deepest existing document below its volume root
    private class DocumentPath
    {
        /**
         * Last segment of the path, kept even when that segment was not found.
         */
        String name;
        /**
         * Deepest document reached; it stays null when no segment names a granted volume.
         */
        DocumentFile document;
        boolean isDirectory;
        boolean isFile;
        /**
         * Count of unresolved segments. After the first failed lookup every later segment counts
         * too, so "/sd/a/b/c" with only a present gives 2.
         */
        int missing;

        /**
         * Until a volume root is found, each non-empty segment is tried as a volume key. After
         * that, each non-empty segment is looked up by name in the current document. Empty
         * segments from a leading or doubled slash are skipped.
         */
        public DocumentPath ( String path )
        {
            String[] parts = path.split( "/" );
            // split drops a trailing empty string, so "/sd/a/" still yields a as the name.
            name = parts[parts.length - 1];

            for ( String part : parts ) {
                if ( document == null ) {
                    if ( part.isEmpty() == false ) {
                        document = volumeRoots.get( part);
                    }
                } else if ( part.isEmpty() == false ) {
                    // After the first miss no more findFile calls are made, which leaves document
                    // at the last ancestor found.
                    DocumentFile child = missing > 0 ? null : document.findFile( part );
                    if ( child != null ) {
                        document = child;
                    } else {
                        missing++;
                    }
                }
            }

            isDirectory = (document != null && document.isDirectory());
            // A file counts only when the walk ended on it, meaning its name is the last segment.
            isFile = (document != null && document.isFile() && name.equals( document.getName()));
        }
    }

    /**
     * Registers each volume StorageManager reports, keyed by its user-visible description and with
     * no grant, so the root listing shows every volume before access is given.
     */
    public DocumentFileSystem ( Context context, ThinFileCommandHandler handler, SignalQueue queue )
    {
        super(handler, queue);
        this.context = context;
        storageManager = (StorageManager) context.getSystemService( Context.STORAGE_SERVICE );
        volumeRoots = new HashMap<String, DocumentFile>();
        for ( StorageVolume volume : storageManager.getStorageVolumes() ) {
            volumeRoots.put( volume.getDescription( context ), null );
        }
        grantStore = new SortedStringMap();
        permissionRequester = new ValueNotifier<String>();
    }
}
