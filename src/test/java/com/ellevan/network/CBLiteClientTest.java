/*
 * Signs in to start CBLiteClient's replication, then checks card documents at both ends.
 * gatewayDoc polls the gateway's document files on disk for one whose object has a given field
 * value. sendToGateway posts a revision the way another device would. Pushed cards are found at
 * the gateway, and pulled cards are found in the local database. Parent lookup and view indexing
 * are checked on the client's Couchbase Lite database. Before sign-in, the client's static
 * instance is set to null by reflection, so the client the tests wait for belongs to the current
 * app.
 */
package com.ellevan.network;

import android.app.Activity;

import com.activeandroid.query.Select;
import com.couchbase.lite.Document;
import com.ellevan.listener.OnLoginListener;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.Profile;
import com.parse.ParseUser;
import com.sromku.simple.fb.SimpleFacebook;

import org.json.JSONObject;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Cloud sync of cards: the sign-in starts the replication, which pushes and pulls through the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class CBLiteClientTest extends StandIn {
    private static void startSync() throws Exception {
        // an earlier test class's client (process-wide) is not this app's
        java.lang.reflect.Field instance = CBLiteClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        signIn(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Signs in from the activity, as its sign-in button does. */
    static void signIn(Activity activity) throws Exception {
        // signed out, then in: the stored profile starts the replication
        SimpleFacebook.getInstance(activity).logout(new LogoutListener(LoginManager.getInstance()));
        // Parse's current user is logged out too, so the login below starts with no user.
        ParseUser.logOut();
        // The listener does nothing; readiness is judged by the client's started flag instead.
        LoginManager.getInstance().login(activity, new OnLoginListener() {
            public void onLoginSuccess() {
            }

            public void onLoginError(String text) {
            }
        });
        // The callable returns null until a client exists and has started, then returns that
        // client, which await hands back.
        StandIn.await(10, new Callable<CBLiteClient>() {
            public CBLiteClient call() {
                CBLiteClient client = CBLiteClient.peekInstance();
                return client != null && client.started ? client : null;
            }
        });
        assertEquals("local.user@example.com", Profile.get().getEmail());
    }

    /** The gateway's copy of a document, once its object's field has the given value. */
    static JSONObject gatewayDoc(final String field, final Object value) throws Exception {
        // The user's folder name is the email with @ percent-encoded as %40.
        final File docs = new File(StandIn.data, "sync/" + CBLiteClient.databaseName + "/local.user%40example.com");
        return StandIn.await(10, new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                File[] files = docs.listFiles();
                // listFiles gives null while the folder does not exist yet; that case is treated
                // as no documents.
                for (File f : files == null ? new File[0] : files) {
                    String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                    if (text.isEmpty()) continue; // the gateway is writing it
                    JSONObject doc = new JSONObject(text).getJSONObject("doc");
                    // Both sides are compared as strings, so a number field matches its text; a
                    // missing field reads as an empty string.
                    if (String.valueOf(value).equals(doc.getJSONObject("object").optString(field))) return doc;
                }
                return null;
            }
        });
    }

    /** Another device's revisions, as its pusher sends them. */
    static void sendToGateway(JSONObject doc) throws Exception {
        // Posts a docs array to the replication URL's _bulk_docs; a 201 response means the gateway
        // stored the revision.
        HttpURLConnection post = (HttpURLConnection) new URL(CBLiteClient.replicationUrl + "/_bulk_docs?access_token=local-user-token").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(new JSONObject().put("docs", new org.json.JSONArray().put(doc)).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, post.getResponseCode());
    }

    @Test
    public void aSavedCardIsPushedAndARemoteCardIsPulled() throws Exception {
        startSync();
        Date taken = new Date();
        // Two photos taken at the same time: 21's card is pushed, and 22 is the item the pulled
        // card should attach to.
        new MediaItem(21L, 1, taken, 0, 0, new File("/photos/21.jpg")).save();
        new MediaItem(22L, 1, taken, 0, 0, new File("/photos/22.jpg")).save();
        CardModel card = MediaManager.getItemCards(MediaItem.load(MediaItem.class, 21L)).get(0);
        card.title = "pushed";
        card.autogen = false;
        card.save();
        card.push();

        JSONObject doc = gatewayDoc("title", "pushed");
        assertNotNull(doc);

        // the same card of photo 22, made on another device
        doc.put("_id", "other-device-card").put("_rev", "1-a");
        // The pushed document is reused with a new _id and first revision, and its object gets
        // another card id, title and photo 22's path; the pulled card is expected to find item 22
        // by that path.
        doc.getJSONObject("object").put("id", 922).put("title", "pulled").put("filePath", "/photos/22.jpg");
        sendToGateway(doc);
        // Waits until the pull has stored a card titled pulled.
        CardModel pulled = StandIn.await(10, new Callable<CardModel>() {
            public CardModel call() {
                return new Select().from(CardModel.class).where("title = ?", "pulled").executeSingle();
            }
        });
        assertNotNull(pulled);
        assertEquals(22L, (long) pulled.mediaItem.getId());
    }

    /** A manual card of a new photo, pushed; its document as the gateway has it. */
    private static JSONObject pushCard(long photo) throws Exception {
        String path = "/photos/" + photo + ".jpg";
        new MediaItem(photo, 1, new Date(), 0, 0, new File(path)).save();
        CardModel card = MediaManager.getItemCards(MediaItem.load(MediaItem.class, photo)).get(0);
        card.autogen = false;
        card.save();
        card.push();
        return gatewayDoc("filePath", path);
    }

    @Test
    public void aDocumentChangedElsewhereHasThisDevicesCardForParent() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With the default zone at GMT+09:00, a timestamp written in local time would read 9 hours
        // off when parsed as UTC; the finally block restores the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        try {
            startSync();
            JSONObject doc = pushCard(23);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Read as UTC, the timestamp must be within a minute of now, which a 9-hour shift
            // would fail.
            assertTrue(Math.abs(utc.parse(doc.getString("timestamp")).getTime() - System.currentTimeMillis()) < 60000);

            // the next revision, from another device whose copy of the card has its own id
            final long id = doc.getJSONObject("object").getLong("id");
            // Revision 2-b follows the pushed revision, with object id 923 in place of this
            // device's card id.
            doc.put("_rev", "2-b").getJSONObject("object").put("id", 923);
            sendToGateway(doc);
            // The local document is fetched once, and the poll rereads its object property until
            // the pulled revision shows.
            final Document local = CBLiteClient.peekInstance().database.getExistingDocument(doc.getString("_id"));
            Map<?, ?> remote = StandIn.await(10, new Callable<Map<?, ?>>() {
                public Map<?, ?> call() {
                    Map<?, ?> object = (Map<?, ?>) local.getProperty("object");
                    // String.valueOf makes the check independent of whichever number type the map
                    // holds.
                    return "923".equals(String.valueOf(object.get("id"))) ? object : null;
                }
            });
            // The remote object is parsed as a card, and its parent model is looked up against the
            // local document.
            CardModel parent = (CardModel) CBLiteClient.findParentModel(CardModel.loadFromJson(new JSONObject(remote).toString()), local);
            // The parent's id is the card id that this device pushed before the change.
            assertEquals(id, (long) parent.getSpecificId());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aNewClientIndexesTheStoredCardsBeforeTheReplicationStarts() throws Exception {
        startSync();
        // pushCard stores a card document, so the database already holds a card for the view to
        // index.
        pushCard(24);
        // as after a restart: the stored documents are indexed as the client is made
        java.lang.reflect.Field instance = CBLiteClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the instance to null makes getInstance build a new client, as after a restart.
        instance.set(null, null);
        CBLiteClient client = CBLiteClient.getInstance(RuntimeEnvironment.getApplication());
        // The new client has not started replicating, yet its card view already returns a row.
        assertFalse(client.started);
        assertTrue(client.database.getView(CBLiteClient.designDocName + "/" + CBLiteClient.cardViewName).createQuery().run().hasNext());
    }
}
