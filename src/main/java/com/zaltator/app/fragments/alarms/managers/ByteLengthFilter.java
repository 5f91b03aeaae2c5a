/*
 * Input filter that caps an edit field's text by its encoded byte length rather than its character
 * count. On each edit it adds the new text's bytes to the bytes of the text that remains. If the
 * sum exceeds the limit, it keeps the longest prefix of the new text, in whole code points, that
 * still fits.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.text.InputFilter;
import android.text.Spanned;

public class ByteLengthFilter implements InputFilter {

    /**
     * A limit of zero or less turns filtering off.
     */
    private int mByteLimitLength = 0;

    public ByteLengthFilter(int byteLimitLength){
        mByteLimitLength = byteLimitLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        if(source == null || mByteLimitLength <= 0){
            // Returning source accepts the edit as typed.
            return source;
        }

        // Source new text
        byte[] sources = source.toString().getBytes();

        // Exist text
        int exists = (dest == null)? 0 : dest.toString().getBytes().length
                - dest.subSequence(dstart, dend).toString().getBytes().length;

        // The total bytes length
        int totals = sources.length + exists;

        // if over limited length
        if (totals > mByteLimitLength){

            // exists counts the current text's bytes minus those of the replaced range dstart to
            // dend, and filterlen is what remains for the new text. getBytes uses the platform
            // default charset, UTF-8 on Android, so with a limit of 10 and 8 existing bytes only 2
            // are left.
            int filterlen = mByteLimitLength - exists;
            if(filterlen < 0){
                // Returning an empty string rejects the whole insertion.
                return "";
            }

            String text = source.toString();
            int keep = 0;
            int used = 0;
            while (keep < text.length()) {
                // Stepping by code point keeps surrogate pairs together, so an emoji is kept or
                // dropped whole and never split.
                int next = keep + Character.charCount(text.codePointAt(keep));
                int len = text.substring(keep, next).getBytes().length;
                // Stops at the first code point that would overflow; with 2 bytes left, typing
                // "ab€" keeps "ab", since the euro sign takes 3 bytes.
                if (used + len > filterlen) {
                    break;
                }
                used += len;
                keep = next;
            }
            return text.substring(0, keep);
        }

        return source;
    }

}
