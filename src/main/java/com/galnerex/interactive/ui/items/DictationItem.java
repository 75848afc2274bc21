/*
 * Mutable state for one dictation row: its audio, expected answer, typed input and whether it is
 * being edited.
 */
package com.galnerex.interactive.ui.items;

public class DictationItem {
    public boolean editable;
    public String label;
    public String audioPath;  //音频
    public String answer; //answer
    public String inputText;
}
