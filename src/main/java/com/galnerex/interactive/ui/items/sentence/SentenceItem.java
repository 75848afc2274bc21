package com.galnerex.interactive.ui.items.sentence;

import com.galnerex.interactive.ui.presenter.SentenceListPresenter;

/**
 * One sentence row of the sentence list; equality is identity, so a list finds its own row.
 */
public class SentenceItem {
    public SentenceListPresenter presenter;
    public int index;
    /** the reference audio, downloaded */
    public String localPath;
    public String remoteUrl;
    /** the user's recording */
    public String recordPath;
    public String recordUrl;
    public String refText;
    public boolean selected;
    public String contentId;
    public int score;
    /** the engine result as JSON object text, or "" */
    public String answer;
}
