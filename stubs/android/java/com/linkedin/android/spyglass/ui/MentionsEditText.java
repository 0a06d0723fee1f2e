// Stand-in for Spyglass's MentionsEditText (com.linkedin.android.spyglass): each edit sends the query ending where it typed to the receiver; insertMention replaces that query with the mention's text.
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

public class MentionsEditText extends EditText {
    private WordTokenizer tokenizer;
    private QueryTokenReceiver queryTokenReceiver;
    private SuggestionsVisibilityManager suggestionsVisibilityManager;
    private int editEnd;

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                QueryToken token = tokenizer == null ? null : tokenizer.findQuery(s, editEnd);
                if (token != null && queryTokenReceiver != null) {
                    queryTokenReceiver.onQueryReceived(token);
                } else if (suggestionsVisibilityManager != null) {
                    suggestionsVisibilityManager.displaySuggestions(false);
                }
            }
        });
    }

    public void setTokenizer(WordTokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    public void setQueryTokenReceiver(QueryTokenReceiver receiver) {
        queryTokenReceiver = receiver;
    }

    public void setSuggestionsVisibilityManager(SuggestionsVisibilityManager manager) {
        suggestionsVisibilityManager = manager;
    }

    /**
     * Inserts the display text as plain text with no span. The library instead marks it as a
     * mention span, so it can be styled and deleted as a unit. Here getDeleteStyle is never
     * consulted.
     */
    public void insertMention(Mentionable mention) {
        int cursor = Math.max(getSelectionStart(), 0);
        int start = tokenizer.findTokenStart(getText(), cursor);
        String text = mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
        getText().replace(start, cursor, text);
        setSelection(start + text.length());
    }
}
