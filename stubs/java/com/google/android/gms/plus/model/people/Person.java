// Stand-in for Google+'s Person (a sign-in service is not rebuilt): the profile getters the code reads.
package com.google.android.gms.plus.model.people;

import java.util.List;

public interface Person {
    interface Image {
        String getUrl();
    }

    interface Name {
        String getGivenName();

        String getMiddleName();

        String getFamilyName();
    }

    /**
     * Organizations, PlacesLived and Urls declare no getters here, unlike the library's, which
     * expose their fields.
     */
    interface Organizations {
    }

    interface PlacesLived {
    }

    interface Urls {
    }

    String getAboutMe();

    String getBirthday();

    String getBraggingRights();

    int getCircledByCount();

    String getCurrentLocation();

    String getDisplayName();

    int getGender();

    String getId();

    Image getImage();

    Name getName();

    String getLanguage();

    String getNickname();

    int getObjectType();

    List<Organizations> getOrganizations();

    List<PlacesLived> getPlacesLived();

    int getPlusOneCount();

    int getRelationshipStatus();

    String getTagline();

    String getUrl();

    List<Urls> getUrls();
}
