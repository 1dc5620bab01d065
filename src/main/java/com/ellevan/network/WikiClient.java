/*
 * Looks up a title on a Wikipedia API whose language is picked from the device locale, and keeps
 * the results in one Wiki model per client. fetchExtract asks for the plain-text intro as JSON,
 * while fetchWebsite asks for the lead section's wikitext as XML and parses its infobox. Both go
 * through fetchUrl, which loads the stored Wiki and request record, skips URLs already requested
 * in this process or fetched within the last week, and otherwise runs an asynchronous HTTP
 * request. Each response handler follows redirects by changing the client's title and calling
 * itself again, and falls back to the English API when a localized reply yields nothing. Results
 * are written onto the shared Wiki, saved, and passed to the caller's Callback, and a found
 * extract is also posted as an Event on the default EventBus.
 */
package com.ellevan.network;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.github.kevinsawicki.http.HttpRequest;
import com.ellevan.app.OctoryThreadPoolExecutor;
import com.ellevan.model.Wiki;
import com.ellevan.model.WikiRequest;
import com.ellevan.util.Encoder8;
import com.ellevan.util.Log8;

import de.greenrobot.event.EventBus;

import info.bliki.wiki.dump.InfoBox;
import info.bliki.wiki.dump.WikiPatternMatcher;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads article extracts and infobox data for a title from the Wikipedia API.
 * Titles are URL encoded with spaces replaced by underscores.
 */
@SuppressWarnings({"UnusedDeclaration", "DefaultFileTemplate"})
public class WikiClient {
    // Freshness window for stored responses: 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still
    // fits in an int before it is widened to long.
    private static final long WEEK = 1000 * 60 * 60 * 24 * 7;

    // Mutable and package-private: a followed redirect overwrites it, so every later fetch on this
    // client uses the redirect target.
    String title;
    // One Wiki per client, shared by the extract and website paths so both write onto the same
    // record. fetchUrl replaces it with the stored one when a request record exists, and getWiki
    // creates it lazily otherwise.
    private Wiki wiki;

    // Language codes that getApiUrl accepts for the locale. A locale whose code is not in this set
    // gets the English API.
    private static Set<String> languageCodes = new HashSet<>();
    static {
        languageCodes.add("aa");
        languageCodes.add("ab");
        languageCodes.add("ace");
        languageCodes.add("af");
        languageCodes.add("ak");
        languageCodes.add("als");
        languageCodes.add("am");
        languageCodes.add("an");
        languageCodes.add("ang");
        languageCodes.add("ar");
        languageCodes.add("arc");
        languageCodes.add("arz");
        languageCodes.add("as");
        languageCodes.add("ast");
        languageCodes.add("av");
        languageCodes.add("ay");
        languageCodes.add("az");
        languageCodes.add("ba");
        languageCodes.add("bar");
        languageCodes.add("bat-smg");
        languageCodes.add("bcl");
        languageCodes.add("be");
        languageCodes.add("be-x-old");
        languageCodes.add("bg");
        languageCodes.add("bh");
        languageCodes.add("bi");
        languageCodes.add("bjn");
        languageCodes.add("bm");
        languageCodes.add("bn");
        languageCodes.add("bo");
        languageCodes.add("bpy");
        languageCodes.add("br");
        languageCodes.add("bs");
        languageCodes.add("bug");
        languageCodes.add("bxr");
        languageCodes.add("ca");
        languageCodes.add("cbk-zam");
        languageCodes.add("cdo");
        languageCodes.add("ce");
        languageCodes.add("ceb");
        languageCodes.add("ch");
        languageCodes.add("cho");
        languageCodes.add("chr");
        languageCodes.add("chy");
        languageCodes.add("ckb");
        languageCodes.add("co");
        languageCodes.add("cr");
        languageCodes.add("crh");
        languageCodes.add("cs");
        languageCodes.add("csb");
        languageCodes.add("cu");
        languageCodes.add("cv");
        languageCodes.add("cy");
        languageCodes.add("da");
        languageCodes.add("de");
        languageCodes.add("diq");
        languageCodes.add("dsb");
        languageCodes.add("dv");
        languageCodes.add("dz");
        languageCodes.add("ee");
        languageCodes.add("el");
        languageCodes.add("eml");
        languageCodes.add("en");
        languageCodes.add("eo");
        languageCodes.add("es");
        languageCodes.add("et");
        languageCodes.add("eu");
        languageCodes.add("ext");
        languageCodes.add("fa");
        languageCodes.add("ff");
        languageCodes.add("fi");
        languageCodes.add("fiu-vro");
        languageCodes.add("fj");
        languageCodes.add("fo");
        languageCodes.add("fr");
        languageCodes.add("frr");
        languageCodes.add("frp");
        languageCodes.add("fur");
        languageCodes.add("fy");
        languageCodes.add("ga");
        languageCodes.add("gag");
        languageCodes.add("gan");
        languageCodes.add("gd");
        languageCodes.add("gl");
        languageCodes.add("glk");
        languageCodes.add("gn");
        languageCodes.add("got");
        languageCodes.add("gu");
        languageCodes.add("gv");
        languageCodes.add("ha");
        languageCodes.add("hak");
        languageCodes.add("haw");
        languageCodes.add("he");
        languageCodes.add("hi");
        languageCodes.add("hif");
        languageCodes.add("ho");
        languageCodes.add("hr");
        languageCodes.add("hsb");
        languageCodes.add("ht");
        languageCodes.add("hu");
        languageCodes.add("hy");
        languageCodes.add("hz");
        languageCodes.add("ia");
        languageCodes.add("id");
        languageCodes.add("ie");
        languageCodes.add("ig");
        languageCodes.add("ii");
        languageCodes.add("ik");
        languageCodes.add("ilo");
        languageCodes.add("io");
        languageCodes.add("is");
        languageCodes.add("it");
        languageCodes.add("iu");
        languageCodes.add("ja");
        languageCodes.add("jbo");
        languageCodes.add("jv");
        languageCodes.add("ka");
        languageCodes.add("kaa");
        languageCodes.add("kab");
        languageCodes.add("kbd");
        languageCodes.add("kg");
        languageCodes.add("ki");
        languageCodes.add("kj");
        languageCodes.add("kk");
        languageCodes.add("kl");
        languageCodes.add("km");
        languageCodes.add("kn");
        languageCodes.add("ko");
        languageCodes.add("koi");
        languageCodes.add("kr");
        languageCodes.add("krc");
        languageCodes.add("ks");
        languageCodes.add("ksh");
        languageCodes.add("ku");
        languageCodes.add("kv");
        languageCodes.add("kw");
        languageCodes.add("ky");
        languageCodes.add("la");
        languageCodes.add("lad");
        languageCodes.add("lb");
        languageCodes.add("lbe");
        languageCodes.add("lg");
        languageCodes.add("li");
        languageCodes.add("lij");
        languageCodes.add("lmo");
        languageCodes.add("ln");
        languageCodes.add("lo");
        languageCodes.add("lt");
        languageCodes.add("ltg");
        languageCodes.add("lv");
        languageCodes.add("map-bms");
        languageCodes.add("mdf");
        languageCodes.add("mg");
        languageCodes.add("mh");
        languageCodes.add("mhr");
        languageCodes.add("mi");
        languageCodes.add("mk");
        languageCodes.add("ml");
        languageCodes.add("mn");
        languageCodes.add("mo");
        languageCodes.add("mr");
        languageCodes.add("mrj");
        languageCodes.add("ms");
        languageCodes.add("mt");
        languageCodes.add("mus");
        languageCodes.add("mwl");
        languageCodes.add("my");
        languageCodes.add("myv");
        languageCodes.add("mzn");
        languageCodes.add("na");
        languageCodes.add("nah");
        languageCodes.add("nap");
        languageCodes.add("nds");
        languageCodes.add("nds-nl");
        languageCodes.add("ne");
        languageCodes.add("new");
        languageCodes.add("ng");
        languageCodes.add("nl");
        languageCodes.add("nn");
        languageCodes.add("no");
        languageCodes.add("nov");
        languageCodes.add("nrm");
        languageCodes.add("nso");
        languageCodes.add("nv");
        languageCodes.add("ny");
        languageCodes.add("oc");
        languageCodes.add("om");
        languageCodes.add("or");
        languageCodes.add("os");
        languageCodes.add("pa");
        languageCodes.add("pag");
        languageCodes.add("pam");
        languageCodes.add("pap");
        languageCodes.add("pcd");
        languageCodes.add("pdc");
        languageCodes.add("pfl");
        languageCodes.add("pi");
        languageCodes.add("pih");
        languageCodes.add("pl");
        languageCodes.add("pms");
        languageCodes.add("pnb");
        languageCodes.add("pnt");
        languageCodes.add("ps");
        languageCodes.add("pt");
        languageCodes.add("qu");
        languageCodes.add("rm");
        languageCodes.add("rmy");
        languageCodes.add("rn");
        languageCodes.add("ro");
        languageCodes.add("roa-rup");
        languageCodes.add("roa-tara");
        languageCodes.add("ru");
        languageCodes.add("rue");
        languageCodes.add("rw");
        languageCodes.add("sa");
        languageCodes.add("sah");
        languageCodes.add("sc");
        languageCodes.add("scn");
        languageCodes.add("sco");
        languageCodes.add("sd");
        languageCodes.add("se");
        languageCodes.add("sg");
        languageCodes.add("sh");
        languageCodes.add("si");
        languageCodes.add("simple");
        languageCodes.add("sk");
        languageCodes.add("sl");
        languageCodes.add("sm");
        languageCodes.add("sn");
        languageCodes.add("so");
        languageCodes.add("sq");
        languageCodes.add("sr");
        languageCodes.add("srn");
        languageCodes.add("ss");
        languageCodes.add("st");
        languageCodes.add("stq");
        languageCodes.add("su");
        languageCodes.add("sv");
        languageCodes.add("sw");
        languageCodes.add("szl");
        languageCodes.add("ta");
        languageCodes.add("te");
        languageCodes.add("tet");
        languageCodes.add("tg");
        languageCodes.add("th");
        languageCodes.add("ti");
        languageCodes.add("tk");
        languageCodes.add("tl");
        languageCodes.add("tn");
        languageCodes.add("to");
        languageCodes.add("tpi");
        languageCodes.add("tr");
        languageCodes.add("ts");
        languageCodes.add("tt");
        languageCodes.add("tum");
        languageCodes.add("tw");
        languageCodes.add("ty");
        languageCodes.add("udm");
        languageCodes.add("ug");
        languageCodes.add("uk");
        languageCodes.add("ur");
        languageCodes.add("uz");
        languageCodes.add("ve");
        languageCodes.add("vec");
        languageCodes.add("vep");
        languageCodes.add("vi");
        languageCodes.add("vls");
        languageCodes.add("vo");
        languageCodes.add("wa");
        languageCodes.add("war");
        languageCodes.add("wo");
        languageCodes.add("wuu");
        languageCodes.add("xal");
        languageCodes.add("xh");
        languageCodes.add("xmf");
        languageCodes.add("yi");
        languageCodes.add("yo");
        languageCodes.add("za");
        languageCodes.add("zea");
        languageCodes.add("zh");
        languageCodes.add("zh-classical");
        languageCodes.add("zh-min-nan");
        languageCodes.add("zh-yue");
        languageCodes.add("zu");
    }

    // The API address for a language (%s), from the endpoint settings
    private static final String apiUrlFormat = Encoder8.setting("wikipedia.url");

    // English API, used when a localized request yields nothing
    private static String getDefaultApiUrl() {
        return String.format(apiUrlFormat, "en");
    }

    // Picks the API for the device locale by first trying the locale's language code and then its
    // three-letter code. For example, a language of "de" gives the format filled with "de", while
    // a language "xx" whose two- and three-letter codes are both absent gets the English URL.
    private static String getApiUrl() {
        String langCode = Locale.getDefault().getLanguage();
        String url;

        if (languageCodes.contains(langCode)) {
            url = String.format(apiUrlFormat, langCode);

        } else {
            // getISO3Language throws MissingResourceException when the locale has no three-letter
            // code, and nothing here catches it.
            langCode = Locale.getDefault().getISO3Language();
            if (languageCodes.contains(langCode)) {
                url = String.format(apiUrlFormat, langCode);

            } else {
                // The chosen URL is logged only on this English fallback.
                url = getDefaultApiUrl();
                Log8.debug(url);
            }
        }

        return url;
    }


    // Only stores the title. No request is made until a fetch method is called.
    public WikiClient(String title) {
        this.title = title;

        Log8.debug(this.title);

    }

    // Spaces become underscores before URL encoding, so "A&B x" becomes "A&B_x" and then
    // "A%26B_x". The title must not be null; the fetch methods check for an empty title before
    // they call this.
    static String encodeTitle(String title) {
        title = title.replace(" ", "_");
        return URLEncoder.encode(title);
    }

    // Uses a no-op callback and the locale's API. The extract is still saved on the Wiki and
    // posted as an Event.
    public final void fetchExtract() {
        fetchExtract(new WikiClient.SimpleCallback());
    }

    public final void fetchExtract(WikiClient.Callback callback) {
        fetchExtract(getApiUrl(), callback);
    }

    // A null callback means nothing is fetched at all. An empty URL or title reports null at once
    // without a request.
    public final void fetchExtract(final String url, final WikiClient.Callback callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            callback.onResult(null);
            return;
        }

        // Asks for the intro section as plain text in JSON, with server-side redirects resolved.
        // The same title and URL always give the same string, which fetchUrl uses as its cache and
        // repeat key.
        final String requestUrl = url + "?action=query&prop=extracts&exintro&explaintext&format=json&redirects&titles=" + encodeTitle(title);

        this.fetchUrl(requestUrl, new WikiClient.SimpleCallback() {
            @Override
            public final void onResult(String json) {
                // An empty reply covers a failed request and also the null that fetchUrl reports
                // for repeated or still-fresh URLs.
                if (TextUtils.isEmpty(json)) {
                    // Recursion ends after one retry, because the default URL never retries. A
                    // stored extract (e.g. of a fresh localized request) is kept, not refetched.
                    if (!url.equals(getDefaultApiUrl()) && TextUtils.isEmpty(getWiki().extract)) {
                        fetchExtract(getDefaultApiUrl(), callback);
                    } else {
                        // An empty reply yields the stored extract. That is null when getWiki()
                        // had to create a new Wiki.
                        String result = getWiki().extract;
                        callback.onResult(result);
                    }
                } else {
                    String title = null;
                    WikiPatternMatcher matcher = new WikiPatternMatcher(json);

                    // follow a redirect to another title
                    if (matcher.isRedirect()) {
                        title = matcher.getRedirectText();
                        // Retries only for a non-empty title different from the current one. This
                        // stops the loop when getRedirectText() repeats the title. The client's title
                        // changes for all later calls.
                        if (!TextUtils.isEmpty(title) && !title.equals(WikiClient.this.title)) {
                            Log8.debug("RE: \"" + title + "\"");
                            WikiClient.this.title = title;
                            fetchExtract(url, callback);
                            return;
                        }
                    }

                    // The extract sits at query.pages.page.extract. A null at any step of that
                    // chain leaves extract null and is handled like a missing extract.
                    Wiki wiki = Wiki.loadFromJson(json);
                    String extract = null;
                    if (wiki != null && wiki.query != null && wiki.query.pages != null && wiki.query.pages.page != null) {
                        extract = wiki.query.pages.page.extract;
                    }

                    // A missing extract from a localized API retries the same title against
                    // English. From the English API, the empty value (null or "") is passed on as
                    // it is.
                    if (TextUtils.isEmpty(extract)) {
                        if (!url.equals(getDefaultApiUrl())) {
                            fetchExtract(getDefaultApiUrl(), callback);
                        } else {
                            callback.onResult(extract);
                        }

                    } else {
                        // Only a non-empty extract is stored. The title is set only if none is
                        // recorded yet, and it is the current one, so after a redirect it is the
                        // target title.
                        getWiki().extract = extract;
                        if (TextUtils.isEmpty(getWiki().title)) {
                            getWiki().title = WikiClient.this.title;
                        }
                        getWiki().pageUrl = Uri.parse(buildHostUrl(requestUrl) + "/wiki/" + encodeTitle(WikiClient.this.title));
                        getWiki().save();

                        // Subscribers get the Wiki through the EventBus before the caller's
                        // callback runs. It is the same Wiki object that getWiki returns.
                        EventBus.getDefault().post(new WikiClient.Event(getWiki()));

                        callback.onResult(extract);
                    }
                }
            }
        });
    }

    // Same defaults as fetchExtract(): a no-op callback and the locale's API. Parsed website and
    // location fields are still saved on the Wiki.
    public final void fetchWebsite() {
        fetchWebsite(new WikiClient.SimpleCallback());
    }

    public final void fetchWebsite(WikiClient.Callback callback) {
        fetchWebsite(getApiUrl(), callback);
    }

    // Keeps only the host and always uses the http scheme, whatever scheme the input had. Returns
    // null for a null or empty input.
    public static String buildHostUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return "http://" + Uri.parse(url).getHost();
    }

    // Mirrors fetchExtract: a null callback does nothing, and an empty URL or title reports null.
    // The result passed on is the raw infobox website value, not the parsed link.
    public final void fetchWebsite(final String url, final WikiClient.Callback callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            callback.onResult(null);
            return;
        }

        // Asks for the wikitext of section 0 as XML, where an article's infobox sits.
        // WikiPatternMatcher reads the redirect and the infobox from that text.
        String requestUrl = url + "?action=query&prop=revisions&rvprop=content&rvsection=0&format=xml&redirects&titles=" + encodeTitle(title);

        this.fetchUrl(requestUrl, new SimpleCallback() {
            @Override
            public final void onResult(String result) {
                String resultWs = null;

                // With no reply, this falls back to English unless the URL is already English or a
                // website URL is already stored. Otherwise it reports the stored website field.
                if (TextUtils.isEmpty(result)) {
                    if (!url.equals(WikiClient.getDefaultApiUrl()) && TextUtils.isEmpty(getWiki().websiteUrl)) {
                        WikiClient.this.fetchWebsite(WikiClient.getDefaultApiUrl(), callback);
                    } else {
                        callback.onResult(getWiki().website);
                    }

                } else {
                    String title = null;
                    WikiPatternMatcher matcher = new WikiPatternMatcher(result);

                    // follow a redirect to another title
                    if (matcher.isRedirect()) {
                        title = matcher.getRedirectText();
                        if (!TextUtils.isEmpty(title) && !title.equals(WikiClient.this.title)) {
                            Log8.debug("RE: \"" + title + "\"");
                            WikiClient.this.title = title;
                            fetchWebsite(url, callback);
                            return;
                        }
                    }

                    // Without an infobox, nothing is parsed, and the Wiki is still saved and null
                    // reported below.
                    InfoBox infoBox = matcher.getInfoBox();
                    if (infoBox != null) {
                        Map<String, String> propertyMap = new HashMap<>();

                        // infobox lines look like "| key = value"
                        String infoBoxString = infoBox.dumpRaw();
                        if (infoBoxString != null) {
                            Pattern pattern = Pattern.compile("^\\|([^\\|=]*?)\\s*=\\s*(.*)");

                            Iterator<String> iterator = Arrays.asList(infoBoxString.split("\n")).iterator();

                            while (iterator.hasNext()) {
                                String keyValuePair = iterator.next();
                                Matcher lineMatcher = pattern.matcher(keyValuePair);
                                if (lineMatcher.find()) {
                                    String key = lineMatcher.group(1);
                                    String value = lineMatcher.group(2);
                                    if (key != null) {
                                        key = key.trim();
                                    }
                                    if (value != null) {
                                        value = value.trim();
                                    }

                                    propertyMap.put(key, value);
                                }
                            }
                        }
                        // An infobox that yields no key/value lines leaves the Wiki unchanged
                        // apart from the save below.
                        if (!propertyMap.isEmpty()) {
                            String website = propertyMap.get("website");
                            if (website != null) {
                                String websiteUrl = website;
                                String websiteName = null;

                                // wiki link markup: "[url name]"
                                Pattern linkPattern = Pattern.compile("\\[([^\\s]*) ([^\\]]*)\\]");
                                Matcher linkMatcher = linkPattern.matcher(website);
                                if (linkMatcher.find()) {
                                    websiteUrl = linkMatcher.group(1);
                                    websiteName = linkMatcher.group(2);
                                }

                                Log8.debug(website);
                                Log8.debug(websiteUrl);
                                Log8.debug(websiteName);

                                getWiki().websiteUrl = websiteUrl;
                                getWiki().websiteName = websiteName;

                                resultWs = website;
                            } else if (TextUtils.isEmpty(website)) {
                                if (!url.equals(WikiClient.getDefaultApiUrl())) {
                                    WikiClient.this.fetchWebsite(WikiClient.getDefaultApiUrl(), callback);
                                    return;
                                }

                                callback.onResult(website);
                                return;
                            }

                            // Unlike fetchExtract, the title is overwritten each time. A key
                            // missing from the infobox stores null over any earlier value.
                            getWiki().title = WikiClient.this.title;
                            getWiki().location = propertyMap.get("location");
                            getWiki().latd = propertyMap.get("latd");
                            getWiki().longd = propertyMap.get("longd");
                            getWiki().district = propertyMap.get("district");
                            getWiki().isoRegion = propertyMap.get("iso_region");
                        }
                    }

                    // The save and the callback run on every path that did not return early,
                    // including a reply without an infobox, in which case resultWs is still null.
                    getWiki().save();
                    callback.onResult(resultWs);
                }
            }
        });
    }

    // Shared by all clients. Only the keys are used, and the values stay "".
    private static Map<String, String> pendingUrls;

    // A URL is requested at most once per process; stored responses younger than a week are not fetched again.
    @TargetApi(value= Build.VERSION_CODES.HONEYCOMB)
    private void fetchUrl(String url, final Callback callback) {
        // This runs before the repeat and freshness checks so that getWiki() returns the stored Wiki
        // even when no network call follows.
        WikiRequest wikiRequest = new Select().from(WikiRequest.class).where("url = ?", url).executeSingle();
        // Every call replaces the client's Wiki with the one linked to a stored request for this
        // URL, even when a Wiki was already loaded.
        if (wikiRequest != null) {
            wiki = wikiRequest.wiki;
        }

        // A URL already requested in this process reports null at once. Callers treat that like an
        // empty response: they use the stored Wiki, or fall back to the English API when it is empty.
        if (getPendingUrls().containsKey(url)) {
            callback.onResult(null);
            return;
        } else {
            // The URL is marked before the request is even started, so a second call made while
            // the first is still running also gets null.
            getPendingUrls().put(url, "");
        }
        // Fetches when there is no record, when the record has no update time, or when it is over
        // a week old. For example, a record updated at time t is fetched again once the clock
        // passes t + 604,800,000 ms.
        if (wikiRequest == null || wikiRequest.updated == null || new Date().after(new Date(wikiRequest.updated.getTime() + WEEK))) {
            Log8.debug(url);

            AsyncHttpRequest<String, String> task = new AsyncHttpRequest<String, String>() {
                @Override
                protected final String readResponse(HttpRequest request) {
                    // Returns the response body as the result, or null when there is no request
                    // object.
                    return (request == null) ? null : request.body();
                }

                @Override
                protected void onPostExecute(String response) {
                    // The callback runs first, so the Wiki it fills and saves is the one the new
                    // record links to. The record is written whatever the response, so its update
                    // time keeps this URL out of the freshness check for a week.
                    callback.onResult(response);

                    WikiRequest wikiRequest = new WikiRequest();
                    wikiRequest.url = Uri.parse(url);
                    wikiRequest.updated = new Date();
                    wikiRequest.wiki = getWiki();
                    wikiRequest.save();
                }
            };

            // The executor overload is called only on API 11 (HONEYCOMB) and above, matching the
            // TargetApi annotation, and older versions use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(OctoryThreadPoolExecutor.getInstance(), url);

            } else {
                task.execute(url);
            }
        } else {
            callback.onResult(null);
        }
    }

    // Created lazily on first use and never cleared here, so a URL stays marked for as long as the
    // class is loaded.
    private static Map<String, String> getPendingUrls() {
        if (pendingUrls == null) {
            pendingUrls = new HashMap<>();
        }

        return pendingUrls;
    }

    // Returns the Wiki that fetchUrl loaded from a stored request or, when there is none, a new
    // empty Wiki. It keeps the new one in the field so that later calls and saves share the same
    // object.
    public final Wiki getWiki() {
        if (wiki == null) {
            String url = null;
            if (TextUtils.isEmpty(url)) {
                wiki = new Wiki();

            } else {
                WikiRequest wikiRequest = new Select().from(WikiRequest.class).where("url = ?", url).executeSingle();
                if (wikiRequest != null) {
                    wiki = wikiRequest.wiki;
                }

                wiki = wiki != null ? wiki : new Wiki();
            }
        }

        return wiki;
    }

    // A no-op default for callers that ignore the result. The response handlers in this class are
    // anonymous subclasses that override onResult.
    public static class SimpleCallback implements Callback {
        @Override
        public void onResult(String result) {

        }
    }

    // Receives the extract or website value, or null when nothing was found or the URL was skipped
    // by fetchUrl.
    public interface Callback {
        public void onResult(String result);
    }

    // Posted on the default EventBus only when fetchExtract stores a non-empty extract. It carries
    // the client's shared Wiki after it has been saved.
    public static class Event {
        public Wiki wiki;

        public Event(Wiki wiki) {
            this.wiki = wiki;
        }
    }
}
