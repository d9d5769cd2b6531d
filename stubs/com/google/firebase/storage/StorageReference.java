// Stand-in for Firebase Storage's StorageReference: a file at getFilesDir()/<path>.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.LocalServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    /** Copies the bytes behind a content or file uri. */
    public UploadTask putFile(Uri uri) {
        File file = file();
        file.getParentFile().mkdirs();
        try (InputStream in = LocalServices.app().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (Exception e) {
            file.delete();
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** The file uri of the stored copy. */
    public Task<Uri> getDownloadUrl() {
        // Gives a file uri of the local copy, while Firebase Storage gives an https download URL.
        return file().exists() ? Tasks.forResult(Uri.fromFile(file())) : Tasks.forException(notFound());
    }

    public Task<Void> delete() {
        return file().delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }

    private File file() {
        return new File(LocalServices.app().getFilesDir(), path);
    }

    private FirebaseException notFound() {
        return new FirebaseException("Nothing is stored at " + path + ".");
    }
}
