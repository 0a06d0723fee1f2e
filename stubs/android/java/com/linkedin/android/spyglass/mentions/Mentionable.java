// Stand-in for Spyglass's Mentionable (com.linkedin.android.spyglass).
package com.linkedin.android.spyglass.mentions;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

public interface Mentionable extends Suggestible {

    /**
     * Library also defines NONE and PARTIAL modes.
     */
    enum MentionDisplayMode {
        FULL
    }

    enum MentionDeleteStyle {
        PARTIAL_NAME_DELETE
    }

    String getTextForDisplayMode(MentionDisplayMode mode);

    MentionDeleteStyle getDeleteStyle();
}
