package com.ellevan.network;

import android.app.Activity;

import com.activeandroid.query.Select;
import com.ellevan.init.Init;
import com.ellevan.listener.OnLoginListener;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.Profile;
import com.parse.ParseUser;
import com.sromku.simple.fb.SimpleFacebook;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Cloud sync of cards: the sign-in starts the replication, which pushes and pulls through the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class CBLiteClientTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }

    @Test
    public void aSavedCardIsPushedAndARemoteCardIsPulled() throws Exception {
        Init.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // signed out, then in: the stored profile starts the replication
        SimpleFacebook.getInstance(activity).a(new LogoutListener(LoginManager.getInstance()));
        ParseUser.logOut();
        LoginManager.getInstance().login(activity, new OnLoginListener() {
            public void onLoginSuccess() {
            }

            public void onLoginError(String text) {
            }
        });
        final CBLiteClient client = StandIn.await(10, new Callable<CBLiteClient>() {
            public CBLiteClient call() {
                CBLiteClient client = CBLiteClient.peekInstance();
                return client != null && client.started ? client : null;
            }
        });
        assertEquals("local.user@example.com", Profile.get().getEmail());

        Date taken = new Date();
        new MediaItem(21L, 1, taken, 0, 0, new File("/photos/21.jpg")).save();
        new MediaItem(22L, 1, taken, 0, 0, new File("/photos/22.jpg")).save();
        CardModel card = MediaManager.getItemCards(MediaItem.load(MediaItem.class, 21L)).get(0);
        card.title = "pushed";
        card.autogen = false;
        card.save();
        card.push();

        final File docs = new File(StandIn.data, "sync/" + CBLiteClient.databaseName + "/local.user%40example.com");
        String pushed = StandIn.await(5, new Callable<String>() {
            public String call() throws Exception {
                File[] files = docs.listFiles();
                return files == null || files.length == 0 ? null : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            }
        });
        JSONObject doc = new JSONObject(pushed).getJSONObject("doc");
        assertEquals("pushed", doc.getJSONObject("object").getString("title"));

        // the same card of photo 22, made on another device
        doc.put("_id", "other-device-card").put("_rev", "1-a");
        doc.getJSONObject("object").put("id", 922).put("title", "pulled").put("filePath", "/photos/22.jpg");
        HttpURLConnection post = (HttpURLConnection) new URL(CBLiteClient.replicationUrl + "/_bulk_docs?access_token=local-user-token").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(new JSONObject().put("docs", new org.json.JSONArray().put(doc)).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, post.getResponseCode());

        CardModel pulled = StandIn.await(10, new Callable<CardModel>() {
            public CardModel call() {
                return new Select().from(CardModel.class).where("title = ?", "pulled").executeSingle();
            }
        });
        assertNotNull(pulled);
        assertEquals(22L, (long) pulled.mediaItem.getId());
    }
}
