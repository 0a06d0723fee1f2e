/*
 * Holds a user or store profile and lets the spyglass mentions library use it as a mention target.
 * The mention callbacks all build their text from username, with an "@" in front and a space
 * after, so username must be set before any of them runs. Only username and id survive a trip
 * through a Parcel; on the rebuilt object, bio, image, email, age, gender and the counts are back
 * at their defaults. Each constructor fills a different subset of fields, and the fields it skips
 * stay null, zero or false.
 */
package model;

import android.os.Parcel;

import com.linkedin.android.spyglass.mentions.Mentionable;

public class Profile implements Mentionable {
    String profileImage, bio , username , email;
    /**
     * A Boolean wrapper, so it stays null unless the bio-and-gender constructor or setGender sets
     * it. isGender returns it as stored, so callers that unbox the result must handle null.
     */
    Boolean gender;
    int id , age;
    boolean isFollowing , isStore;
    int wishedNum , postNum ,followingNum , followerNum;

    @Override
    public String getTextForDisplayMode(MentionDisplayMode mentionDisplayMode) {
        String name = "";
        switch(mentionDisplayMode) {
            case FULL:
                // Set the text for the full display of this Mentionable here
                name = "@" + username.toLowerCase() + " ";
                break;
        }
        return name;
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.PARTIAL_NAME_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        String name = "@" + username + " ";
        return name.hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return "@" + username + " ";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The username and id go into the parcel; CREATOR reads them back.
        dest.writeString(username);
        dest.writeInt(id);
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        public Profile createFromParcel(Parcel in) {
            // Reads the string and then the int, in the order writeToParcel wrote them; changing
            // the order on either side would misread the parcel. isStore is always false here,
            // whatever the original object held.
            return new Profile(in.readString(), in.readInt(), false);
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };


    public int getWishedNum() {
        return wishedNum;
    }

    public void setWishedNum(int wishedNum) {
        this.wishedNum = wishedNum;
    }

    public int getPostNum() {
        return postNum;
    }

    public void setPostNum(int postNum) {
        this.postNum = postNum;
    }

    public int getFollowingNum() {
        return followingNum;
    }

    public void setFollowingNum(int followingNum) {
        this.followingNum = followingNum;
    }

    public int getFollowerNum() {
        return followerNum;
    }

    public void setFollowerNum(int followerNum) {
        this.followerNum = followerNum;
    }

    public Profile(String profileImage, String bio, String username, String email, int id, int age) {
        this.profileImage = profileImage;
        this.bio = bio;
        this.username = username;
        this.email = email;
        this.id = id;
        this.age = age;
    }

    public Profile(String bio, String username, String email, int id, boolean gender) {
        this.bio = bio;
        this.username = username;
        this.email = email;
        this.id = id;
        this.gender = gender;
    }

    public Profile(String username, int id, boolean isStore) {
        this.username = username;
        this.id = id;
        this.isStore = isStore;
    }

    public Boolean isGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean following) {
        isFollowing = following;
    }

    public boolean isStore() {
        return isStore;
    }

    public void setIsStore(boolean store) {
        isStore = store;
    }

    /**
     * Sets the follow state and image along with identity. gender stays null and the four counts
     * stay zero.
     */
    public Profile(String username, int id, boolean isStore, String profileImage, boolean isFollowing) {
        this.username = username;
        this.id = id;
        this.isStore = isStore;
        this.profileImage = profileImage;
        this.isFollowing = isFollowing;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
