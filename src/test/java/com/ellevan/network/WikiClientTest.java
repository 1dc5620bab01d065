package com.ellevan.network;

import android.net.Uri;

import com.ellevan.model.Wiki;
import com.ellevan.model.WikiRequest;
import com.ellevan.util.Encoder8;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Wikipedia lookups of a place against the stand-in server's wiki pages. */
@RunWith(RobolectricTestRunner.class)
public class WikiClientTest extends StandIn {
    /** Runs a fetch and waits for its callback's result. */
    static String result(boolean extract, WikiClient client) throws Exception {
        final String[] result = new String[1];
        WikiClient.Callback callback = new WikiClient.Callback() {
            public void onResult(String r) {
                // A null answer becomes "" so that await sees a value and stops at once instead of
                // running out its 15 seconds.
                result[0] = r == null ? "" : r;
            }
        };
        if (extract) client.fetchExtract(callback);
        else client.fetchWebsite(callback);
        // await idles the main looper every 20 ms, so callbacks posted there run; after 15 s it
        // returns whatever the array holds, null if no callback came.
        return StandIn.await(15, new Callable<String>() {
            public String call() {
                return result[0];
            }
        });
    }

    @Test
    public void fetchExtractAndWebsiteStoreTheWikiOfThePlace() throws Exception {
        WikiClient client = new WikiClient("Tour Eiffel");
        String extract = result(true, client);
        String website = result(false, client);

        assertTrue(extract, extract.startsWith("The Eiffel Tower is a wrought-iron lattice tower on the Champ de Mars in Paris."));
        assertEquals("[http://www.example.org/eiffel Official site]", website);
        Wiki wiki = Wiki.loadFromTitle("Tour Eiffel");
        assertEquals(extract, wiki.extract);
        assertEquals("http://www.example.org/eiffel", wiki.websiteUrl);
        assertEquals("Official site", wiki.websiteName);
        assertEquals("Champ de Mars, Paris", wiki.location);
        assertEquals("FR-75", wiki.isoRegion);

        // A repeat lookup in this run is answered from the stored page.
        WikiClient again = new WikiClient("Tour Eiffel");
        // The stored extract comes back unchanged, and the stored website is read through
        // getWiki().
        assertEquals(extract, result(true, again));
        result(false, again);
        assertEquals("http://www.example.org/eiffel", again.getWiki().websiteUrl);
    }

    /** A stored request, with its Wiki, made the given days ago. */
    static void stored(String title, int daysAgo) {
        Wiki wiki = new Wiki();
        wiki.title = title;
        wiki.extract = "stored text";
        wiki.save();
        WikiRequest request = new WikiRequest();
        // This is the same URL shape the client requests: the wikipedia.url setting formatted with
        // the locale's language, plus the extracts query and the encoded title; the tests rely on
        // the client finding the row by it.
        request.url = Uri.parse(String.format(Encoder8.setting("wikipedia.url"), Locale.getDefault().getLanguage())
                + "?action=query&prop=extracts&exintro&explaintext&format=json&redirects&titles=" + WikiClient.encodeTitle(title));
        // The int product 8 * 24 * 3600 = 691200 is widened by the 1000L factor, giving
        // 691,200,000 ms for eight days.
        request.updated = new Date(System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L);
        request.wiki = wiki;
        request.save();
    }

    @Test
    public void aRequestIsAnsweredFromStoreForAWeekThenFetchedAgain() throws Exception {
        // Six days is inside a week and eight is past it, so Eiffel Tower gives "stored text"
        // while Louvre Museum is fetched anew from the server.
        stored("Eiffel Tower", 6);
        stored("Louvre Museum", 8);

        assertEquals("stored text", result(true, new WikiClient("Eiffel Tower")));
        assertTrue(result(true, new WikiClient("Louvre Museum")).startsWith("The Louvre"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void aFreshLocalizedRequestIsAnsweredFromStore() throws Exception {
        // The fr qualifier makes the locale's language "fr", so stored() and the client both build
        // the French URL, and the one-day-old row answers.
        stored("Mont Blanc", 1); // a French page only
        assertEquals("stored text", result(true, new WikiClient("Mont Blanc")));
    }
}
