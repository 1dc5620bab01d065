package com.ellevan.network;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A photo dropped at a place through the backend's drop_photo API, and picked up by another user near it. */
@RunWith(RobolectricTestRunner.class)
public class OctoryDropPhotoClientTest extends StandIn {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A callback whose answer the test waits for on the main thread, where Retrofit delivers it. */
    static class Answer<T> implements Callback<T> {
        T value;
        RetrofitError error;

        public void success(T t, Response response) {
            value = t;
        }

        public void failure(RetrofitError e) {
            error = e;
        }

        T get() throws Exception {
            StandIn.await(10, new Callable<Boolean>() {
                public Boolean call() {
                    return value != null || error != null;
                }
            });
            assertNull(String.valueOf(error), error);
            return value;
        }
    }

    private File file(String name, byte[] data) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void aDroppedPhotoIsListedNearItsPlaceAndItsOriginalPickedOnceRegistered() throws Exception {
        OctoryDropPhotoClient.DropPhotoService service = OctoryDropPhotoClient.getService();
        byte[] original = {1, 2, 3, 4, 5};
        Answer<OctoryDropPhotoClient.DroppedPhoto> dropped = new Answer<OctoryDropPhotoClient.DroppedPhoto>();
        service.postThumbs("local-user-token", "public", 48.8584, 2.2945, 10.0, 48.8584, 2.2945, 10.0, 1398938400000L,
                "Eiffel Tower", "at the top", new TypedFile("image/jpeg", file("thumb.jpg", new byte[] {9})), dropped);
        OctoryDropPhotoClient.DroppedPhoto drop = dropped.get();
        Answer<OctoryDropPhotoClient.DroppedPhoto> uploaded = new Answer<OctoryDropPhotoClient.DroppedPhoto>();
        service.postOriginal(drop.id, drop.token, new TypedFile("image/jpeg", file("o.jpg", original)), uploaded);
        assertEquals(drop.id, uploaded.get().id);

        // another user 70 m away finds it
        Answer<List<OctoryDropPhotoClient.PickablePhoto>> near = new Answer<List<OctoryDropPhotoClient.PickablePhoto>>();
        service.listPickablePhotos(48.859, 2.295, 20f, "ada-token", near);
        OctoryDropPhotoClient.PickablePhoto pickable = near.get().get(0);
        assertEquals(drop.id, pickable.id);
        assertEquals("Eiffel Tower", pickable.place_name);

        // the original is served only to a registered pick
        Answer<Response> refused = new Answer<Response>();
        service.getOriginal(pickable.filename, "unregistered", refused);
        StandIn.await(10, new Callable<Boolean>() {
            public Boolean call() {
                return refused.error != null;
            }
        });
        assertEquals(403, refused.error.getResponse().getStatus());
        Answer<OctoryDropPhotoClient.RegResponse> reg = new Answer<OctoryDropPhotoClient.RegResponse>();
        service.regDownload(pickable.filename, "ada-token", reg);
        Answer<Response> picked = new Answer<Response>();
        service.getOriginal(pickable.filename, reg.get().token, picked);
        byte[] body = new byte[16];
        int n = picked.get().getBody().in().read(body);
        assertArrayEquals(original, Arrays.copyOf(body, n));
    }
}
