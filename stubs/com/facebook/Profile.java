// Stand-in for the Facebook SDK (com.facebook): not the real library.
// The logged-in user's profile (id, name); set by a login, cleared by logOut.
package com.facebook;

public final class Profile {
    private static volatile Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
