/*
 * Persists a signed-in user's profile as a row of the ActiveAndroid table Profiles, filled from
 * either a Facebook profile or a Google+ person. Only fields marked @Column reach the database;
 * lists, nested objects and the Google+-only values live in memory and are gone when a row is
 * reloaded. In the usual flow, request fetches the Facebook profile, reuses or creates the row
 * through get, stores the current access token and saves. It then calls requestPicture, which
 * fetches a square picture and saves it onto the same row, found again by Facebook id. Static
 * loaders find rows by Facebook id, email, Facebook token or highest Id, and every save posts the
 * saved instance on the default EventBus.
 */
package com.ellevan.model;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.android.gms.plus.model.people.Person;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.AgeRange;
import com.sromku.simple.fb.entities.Education;
import com.sromku.simple.fb.entities.Language;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Work;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import com.ellevan.util.Sqluery;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(name = "Profiles")
public class Profile extends Model {
    public static final String OCTORY_ID = "octory_id";
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String TWITTER_ID = "twitter_id";
    public static final String INSTAGRAM_ID = "instagram_id";
    public static final String GOOGLE_ID = "google_id";

    /**
     * Column holding the token returned by getToken and getOctoryToken.
     */
    public static final String TOKEN = "token";
    public static final String FACEBOOK_TOKEN = "facebook_token";
    public static final String TWITTER_TOKEN = "twitter_token";
    public static final String INSTAGRAM_TOKEN = "instagram_token";
    public static final String GOOGLE_TOKEN = "google_token";

    @Column
    private Date signupDate;

    @Column
    private Date loginDate;

    @Column
    private Date logoutDate;

    @Column
    private Date updateDate;

    @Column(name = "email")
    private String mEmail;

    @Column(name = "username")
    private String mUsername;

    @Column(name = "picture")
    private String mPicture;

    @Column(name = TOKEN)
    private String mToken;

    @Column(name = OCTORY_ID)
    private String mOctoryId;

    @Column(name = FACEBOOK_TOKEN)
    private String mFacebookToken;

    /**
     * Unique, so the table holds at most one row per Facebook id, which is why get(profile) looks
     * the row up before building a new one; SQLite treats nulls as distinct, so several rows may
     * still have no Facebook id.
     */
    @Column(name = FACEBOOK_ID, unique = true)
    private String mFacebookId;

    @Column(name = TWITTER_TOKEN)
    private String mTwitterToken;

    @Column(name = TWITTER_ID)
    private String mTwitterId;

    @Column(name = INSTAGRAM_TOKEN)
    private String mInstagramToken;

    @Column(name = INSTAGRAM_ID)
    private String mInstagramId;

    @Column(name = GOOGLE_TOKEN)
    private String mGoogleToken;

    @Column(name = GOOGLE_ID)
    private String mGoogleId;


    @Column(name = "name")
    private String mName;
    @Column(name = "first_name")
    private String mFirstName;
    @Column(name = "middle_name")
    private String mMiddleName;
    @Column(name = "last_name")
    private String mLastName;
    @Column(name = "gender")
    private String mGender;
    @Column(name = "locale")
    private String mLocale;
    private List<Language> mLanguages;
    @Column(name = "link")
    private String mLink;
    private AgeRange mAgeRange;
    @Column(name = "third_party_id")
    private String mThirdPartyId;
    /**
     * Filled by set from a Facebook profile, where a missing value becomes false rather than null.
     */
    @Column(name = "installed")
    private Boolean mIsInstalled;
    @Column(name = "timezone")
    private Integer mTimeZone;
    @Column(name = "updated_time")
    private String mUpdatedTime;
    @Column(name = "verified")
    private Boolean mVerified;
    @Column(name = "bio")
    private String mBio;
    @Column(name = "birthday")
    private String mBirthday;
    private Photo mCover;
    @Column(name = "currency")
    private String mCurrency;
    private List<Education> mEducation;

    @Column(name = "hometown")
    private String mHometown;
    private com.sromku.simple.fb.entities.Location mLocation;
    @Column(name = "political")
    private String mPolitical;
    private List<String> mFavoriteAthletess;
    private List<String> mFavoriteTeams;
    @Column(name = "quotes")
    private String mQuotes;
    @Column(name = "relationship_status")
    private String mRelationshipStatus;
    @Column(name = "religion")
    private String mReligion;
    @Column(name = "website")
    private String mWebsite;
    private List<Work> mWorks;


    /**
     * Fields from here down are filled only by set(Person) and none of them is persisted.
     */
    private String mAboutMe;
    private String mBraggingRights;
    private int mCircledByCount;
    private String mCurrentLocation;
    private String mDisplayName;
    private Person.Image mImage;

    private String mLanguage;
    private String mNickname;
    private int mObjectType;
    private List<Person.Organizations> mOrganizations;
    private List<Person.PlacesLived> mPlacesLived;
    private int mPlusOneCount;

    private String mTagline;
    private String mUrl;
    private List<Person.Urls> mUrls;


    /**
     * ActiveAndroid builds loaded rows through this no-argument constructor.
     */
    public Profile() {
    }

    /**
     * Builds an unsaved Profile from a Facebook profile; nothing is written until save is called.
     */
    public Profile(com.sromku.simple.fb.entities.Profile profile) {
        this();
        set(profile);
    }

    public void update(com.sromku.simple.fb.entities.Profile profile) {
    }

    /**
     * Overwrites every Facebook-sourced field, including with null where the source has no value,
     * and turns the literal text "null" into a real null; for example a bio of "null" leaves mBio
     * null, while "Null" or "null " are kept as is because the test is an exact equals. Tokens,
     * Google+ fields and the dates are left untouched.
     */
    public void set(com.sromku.simple.fb.entities.Profile profile) {
        mFacebookId = "null".equals(profile.id) ? null : profile.id;
        mName = "null".equals(profile.name) ? null : profile.name;
        mFirstName = "null".equals(profile.firstName) ? null : profile.firstName;
        mMiddleName = "null".equals(profile.middleName) ? null : profile.middleName;
        mLastName = "null".equals(profile.lastName) ? null : profile.lastName;
        mGender = "null".equals(profile.gender) ? null : profile.gender;
        mLocale = "null".equals(profile.locale) ? null : profile.locale;
        mLanguages = profile.languages;
        mLink = "null".equals(profile.link) ? null : profile.link;
        mUsername = "null".equals(profile.username) ? null : profile.username;
        mAgeRange = profile.ageRange;
        mThirdPartyId = "null".equals(profile.thirdPartyId) ? null : profile.thirdPartyId;
        // Maps a missing installed flag to false, so getInstalled returns false rather than null
        // after this method; verified, by contrast, is copied as is and may stay null.
        mIsInstalled = (profile.installed == null ? false : profile.installed);
        mTimeZone = profile.timeZone;
        mUpdatedTime = "null".equals(profile.updatedTime) ? null : profile.updatedTime;
        mVerified = profile.verified;
        mBio = "null".equals(profile.bio) ? null : profile.bio;
        mBirthday = "null".equals(profile.birthday) ? null : profile.birthday;
        mCover = profile.cover;
        mCurrency = "null".equals(profile.currency) ? null : profile.currency;
        mEducation = profile.education;
        mEmail = "null".equals(profile.email) ? null : profile.email;
        mHometown = "null".equals(profile.hometown) ? null : profile.hometown;
        mLocation = profile.location;
        mPolitical = "null".equals(profile.political) ? null : profile.political;
        mFavoriteAthletess = profile.favoriteAthletes;
        mFavoriteTeams = profile.favoriteTeams;
        // The picture is read twice from the source profile: once for the test, once for the
        // value.
        mPicture = "null".equals(profile.getPicture()) ? null : profile.getPicture();
        mQuotes = "null".equals(profile.quotes) ? null : profile.quotes;
        mRelationshipStatus = "null".equals(profile.relationshipStatus) ? null : profile.relationshipStatus;
        mReligion = "null".equals(profile.religion) ? null : profile.religion;
        mWebsite = "null".equals(profile.website) ? null : profile.website;
        mWorks = profile.work;
    }

    public String getAboutMe() {
        return mAboutMe;
    }

    public String getBraggingRights() {
        return mBraggingRights;
    }

    public int getCircledByCount() {
        return mCircledByCount;
    }

    public String getCurrentLocation() {
        return mCurrentLocation;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Person.Image getImage() {
        return mImage;
    }

    public String getNickname() {
        return mNickname;
    }

    public int getObjectType() {
        return mObjectType;
    }

    public List<Person.Organizations> getOrganizations() {
        return mOrganizations;
    }

    public List<Person.PlacesLived> getPlacesLived() {
        return mPlacesLived;
    }

    public int getPlusOneCount() {
        return mPlusOneCount;
    }

    public String getTagline() {
        return mTagline;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<Person.Urls> getUrls() {
        return mUrls;
    }


    /**
     * Builds an unsaved Profile from a Google+ person through set(Person).
     */
    public Profile(Person person) {
        this();
        set(person);
    }

    public void update(Person person) {
    }

    /**
     * Copies a Google+ person onto the shared name, gender, birthday, picture and relationship
     * fields and onto the Google+-only fields; Facebook-only fields are not touched, so calling
     * both set methods on one instance mixes the two sources.
     */
    public void set(Person person) {
        mAboutMe = person.getAboutMe();
        mBirthday = person.getBirthday();
        mBraggingRights = person.getBraggingRights();
        mCircledByCount = person.getCircledByCount();
        mCurrentLocation = person.getCurrentLocation();
        mDisplayName = person.getDisplayName();

        // Integer gender codes become text: 0 gives "male", 1 "female", 2 "other", and any other
        // code gives null because HashMap.get finds no key. The map is rebuilt on each call.
        final Map<Integer, String> gender = new HashMap<>();
        gender.put(1, "female");
        gender.put(0, "male");
        gender.put(2, "other");
        mGender = gender.get(person.getGender());
        mGoogleId = person.getId();
        mImage = person.getImage();
        // The picture is replaced only when the person has an image; otherwise any earlier
        // picture, such as one from Facebook, stays.
        if (mImage != null) mPicture = mImage.getUrl();
        com.google.android.gms.plus.model.people.Person.Name name = person.getName();
        mFirstName = name.getGivenName();
        mMiddleName = name.getMiddleName();
        mLastName = name.getFamilyName();
        mLanguage = person.getLanguage();
        // The full name takes the display name, so getName and getDisplayName return the same text
        // after this call.
        mName = person.getDisplayName();
        mNickname = person.getNickname();
        mObjectType = person.getObjectType();
        mOrganizations = person.getOrganizations();
        mPlacesLived = person.getPlacesLived();
        mPlusOneCount = person.getPlusOneCount();

        // Relationship codes map to text the same way, e.g. 3 gives "married" and 6 "widowed"; any
        // code other than 0 through 8 leaves mRelationshipStatus null.
        final Map<Integer, String> relationshipStatus = new HashMap<>();
        relationshipStatus.put(2, "engaged");
        relationshipStatus.put(1, "in a relationship");
        relationshipStatus.put(8, "in civil union");
        relationshipStatus.put(7, "in domestic partnership");
        relationshipStatus.put(4, "its complicated");
        relationshipStatus.put(3, "married");
        relationshipStatus.put(5, "open relationship");
        relationshipStatus.put(0, "single");
        relationshipStatus.put(6, "widowed");
        mRelationshipStatus = relationshipStatus.get(person.getRelationshipStatus());

        mTagline = person.getTagline();
        mUrl = person.getUrl();
        mUrls = person.getUrls();
    }


    /**
     * Alias for getOctoryToken; both read the value stored in the token column.
     */
    public String getToken() {
        return getOctoryToken();
    }

    public String getOctoryToken() {
        return mToken;
    }

    public String getOctoryId() {
        return mOctoryId;
    }

    public String getFacebookToken() {
        return mFacebookToken;
    }

    public String getFacebookId() {
        return mFacebookId;
    }

    public String getTwitterToken() {
        return mTwitterToken;
    }

    public String getTwitterId() {
        return mTwitterId;
    }

    public String getInstagramToken() {
        return mInstagramToken;
    }

    public String getInstagramId() {
        return mInstagramId;
    }

    public String getGoogleToken() {
        return mGoogleToken;
    }

    public String getGoogleId() {
        return mGoogleId;
    }


    /**
     * These setters change only this instance; save must be called for the row to change.
     */
    public void setOctoryToken(String token) {
        mToken = token;
    }

    public void setOctoryId(String id) {
        mOctoryId = id;
    }

    public void setFacebookToken(String token) {
        mFacebookToken = token;
    }

    public void setFacebookId(String id) {
        mFacebookId = id;
    }

    public void setTwitterToken(String token) {
        mTwitterToken = token;
    }

    public void setTwitterId(String id) {
        mTwitterId = id;
    }

    public void setInstagramToken(String token) {
    }

    public void setInstagramId(String id) {
    }

    public void setGoogleToken(String token) {
    }

    public void setGoogleId(String id) {
    }


    public String getName() {
        return mName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getGender() {
        return mGender;
    }

    public String getLocale() {
        return mLocale;
    }

    public List<Language> getLanguages() {
        return mLanguages;
    }

    public String getLink() {
        return mLink;
    }

    public String getUsername() {
        return mUsername;
    }

    public AgeRange getAgeRange() {
        return mAgeRange;
    }

    public String getThirdPartyId() {
        return mThirdPartyId;
    }

    public Boolean getInstalled() {
        return mIsInstalled;
    }

    public Integer getTimeZone() {
        return mTimeZone;
    }

    public String getUpdatedTime() {
        return mUpdatedTime;
    }

    public Boolean getVerified() {
        return mVerified;
    }

    public String getBio() {
        return mBio;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public Photo getCover() {
        return mCover;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public List<Education> getEducation() {
        return mEducation;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getHometown() {
        return mHometown;
    }

    public com.sromku.simple.fb.entities.Location getLocation() {
        return mLocation;
    }

    public String getPolitical() {
        return mPolitical;
    }

    public List<String> getFavoriteAthletes() {
        return mFavoriteAthletess;
    }

    public List<String> getFavoriteTeams() {
        return mFavoriteTeams;
    }

    public String getPicture() {
        return mPicture;
    }

    public String getQuotes() {
        return mQuotes;
    }

    public String getRelationshipStatus() {
        return mRelationshipStatus;
    }

    public String getReligion() {
        return mReligion;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public List<Work> getWork() {
        return mWorks;
    }


    /**
     * Returns the row with the highest Id, or null when the table is empty.
     */
    public static Profile get() {
        return executeLast();
    }

    /**
     * Reuses the stored row for this Facebook id without copying the new profile's data onto it;
     * only when none exists is a new, unsaved Profile built from the profile.
     */
    public static Profile get(com.sromku.simple.fb.entities.Profile profile) {
        Profile p = loadByFacebookId(profile);
        return (p != null ? p : new Profile(profile));
    }

    public static Profile executeLast() {
        // Sorting by Id descending and taking one row yields the row with the largest Id.
        return new Select().from(Profile.class).where().orderByDesc("Id").executeSingle();
    }


    /**
     * The clause and its arguments built by Sqluery.whereEquals feed where, and executeSingle
     * returns one matching row or null.
     */
    public static Profile loadByFacebookToken(String token) {
        Sqluery sqluery = Sqluery.whereEquals(FACEBOOK_TOKEN, token);
        return new Select().from(Profile.class).where(sqluery.clause, sqluery.args).executeSingle();
    }


    public static Profile loadByFacebookId(com.sromku.simple.fb.entities.Profile profile) {
        return loadByFacebookId(profile.id);
    }

    /**
     * Lookup behind both the Facebook-profile overload and load(String); the unique column means
     * at most one match.
     */
    public static Profile loadByFacebookId(String id) {
        Sqluery sqluery = Sqluery.whereEquals(FACEBOOK_ID, id);
        return new Select().from(Profile.class).where(sqluery.clause, sqluery.args).executeSingle();
    }


    public static Profile loadByEmail(com.sromku.simple.fb.entities.Profile profile) {
        return loadByEmail(profile.email);
    }

    public static Profile loadByEmail(String email) {
        Sqluery sqluery = Sqluery.whereEquals("email", email);
        return new Select().from(Profile.class).where(sqluery.clause, sqluery.args).executeSingle();
    }

    public static Profile load(String idOrEmail) {
        if (idOrEmail.contains("@")) {
            return loadByEmail(idOrEmail);
        } else {
            return loadByFacebookId(idOrEmail);
        }
    }

    /**
     * Null input gives null; otherwise the Facebook id is tried first and the email only when no
     * row has that id, so null means neither matched.
     */
    public static Profile load(com.sromku.simple.fb.entities.Profile profile) {
        Profile p;

        if (profile == null) {
            p = null;
        } else {
            if ((p = loadByFacebookId(profile)) == null) {
                p = loadByEmail(profile);
            }
        }

        return p;
    }


    public void setPicture(String picture) {
        mPicture = picture;
    }

    public static void requestPicture(final SimpleFacebook facebook) {
        requestPicture(facebook, null);
    }

    /**
     * Requests only the id and a 500x500 square picture from Facebook.
     */
    public static void requestPicture(final SimpleFacebook facebook, final OnProfileListener listener) {
        PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
        pictureAttributes.setWidth(500);
        pictureAttributes.setHeight(500);
        pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);

        // Only the id and a 500x500 square picture are requested
        com.sromku.simple.fb.entities.Profile.Properties properties = new com.sromku.simple.fb.entities.Profile.Properties.Builder()
                .add("id")
                .add("picture", pictureAttributes)
                .build();
        // The callback finds the stored row by the returned id and saves the new picture only if
        // such a row exists; the listener is called either way and gets the id-and-picture-only
        // profile.
        facebook.getProfile(properties, new OnProfileListener() {
            @Override
            public void onProfile(com.sromku.simple.fb.entities.Profile profile) {
                Profile p = Profile.loadByFacebookId(profile.id);
                if (p != null) {
                    p.setPicture(profile.getPicture());
                    p.save();
                }

                if (listener != null) {
                    listener.onProfile(profile);
                }
            }
        });
    }

    public static void request(final SimpleFacebook facebook) {
        request(facebook, null);
    }

    /**
     * The caller's listener is not invoked here but passed on to requestPicture, so it fires once,
     * after the picture step.
     */
    public static void request(final SimpleFacebook facebook, final OnProfileListener listener) {
        facebook.getProfile(null, new OnProfileListener() {
            @Override
            public void onProfileResponse(SimpleFacebook facebook, com.sromku.simple.fb.entities.Profile profile) {
                // The row is saved with the access token before the picture is requested, so the
                // lookup in requestPicture's callback can find it by Facebook id.
                Profile p = Profile.get(profile);
                p.setFacebookToken(SimpleFacebook.getAccessToken());

                p.save();

                Profile.requestPicture(facebook, listener);
            }
        });
    }


    /**
     * Wraps the base save between ActiveAndroid's release-transaction calls, then posts this
     * instance on the default EventBus so subscribers see the saved profile; the id returned is
     * the one from the base save.
     */
    @Override
    public Long save() {
        ActiveAndroid.beginReleaseTransaction();
        Long id = super.save();
        ActiveAndroid.endReleaseTransaction();
        EventBus.getDefault().post(this);

        return id;
    }

    /**
     * Runs validate and returns false.
     */
    @Override
    public boolean onMarshall(Model model) {
        validate();
        return false;
    }

    // Replaces the literal string "null" with a real null before the row is written.
    private void validate() {
        // Catches "null" text that reached a field through a setter rather than through set, e.g.
        // after setEmail("null") the email is null by the time the row is written; only the String
        // columns are checked.
        mFacebookId = "null".equals(mFacebookId) ? null : mFacebookId;
        mName = "null".equals(mName) ? null : mName;
        mFirstName = "null".equals(mFirstName) ? null : mFirstName;
        mMiddleName = "null".equals(mMiddleName) ? null : mMiddleName;
        mLastName = "null".equals(mLastName) ? null : mLastName;
        mGender = "null".equals(mGender) ? null : mGender;
        mLocale = "null".equals(mLocale) ? null : mLocale;
        mLink = "null".equals(mLink) ? null : mLink;
        mUsername = "null".equals(mUsername) ? null : mUsername;
        mThirdPartyId = "null".equals(mThirdPartyId) ? null : mThirdPartyId;
        mUpdatedTime = "null".equals(mUpdatedTime) ? null : mUpdatedTime;
        mBio = "null".equals(mBio) ? null : mBio;
        mBirthday = "null".equals(mBirthday) ? null : mBirthday;
        mCurrency = "null".equals(mCurrency) ? null : mCurrency;
        mEmail = "null".equals(mEmail) ? null : mEmail;
        mHometown = "null".equals(mHometown) ? null : mHometown;
        mPolitical = "null".equals(mPolitical) ? null : mPolitical;
        mPicture = "null".equals(mPicture) ? null : mPicture;
        mQuotes = "null".equals(mQuotes) ? null : mQuotes;
        mRelationshipStatus = "null".equals(mRelationshipStatus) ? null : mRelationshipStatus;
        mReligion = "null".equals(mReligion) ? null : mReligion;
        mWebsite = "null".equals(mWebsite) ? null : mWebsite;
    }
}
