package com.lorrorio.gminy.utils;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;

/**
 * Html.fromHtml calls this for the tags it does not handle itself. Html already draws each li as a
 * bulleted line; inside an ol the bullets are replaced by the numbers "1. ", "2. "... Table rows
 * and hr start a new line, and table cells are separated by a space.
 */
public class HtmlTagsHandler implements Html.TagHandler {

    private final Deque<Integer> mOrderedListStarts = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        switch (tag.toLowerCase()) {
            case "ol":
                if (opening) {
                    mOrderedListStarts.push(output.length());
                } else if (!mOrderedListStarts.isEmpty()) {
                    numberItems(output, mOrderedListStarts.pop());
                }
                newLine(output);
                break;
            case "table":
            case "tr":
            case "hr":
                newLine(output);
                break;
            case "td":
            case "th":
                if (!opening) output.append(' ');
                break;
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    private static void numberItems(final Editable output, int start) {
        BulletSpan[] bullets = output.getSpans(start, output.length(), BulletSpan.class);
        Arrays.sort(bullets, new Comparator<BulletSpan>() {
            @Override
            public int compare(BulletSpan o1, BulletSpan o2) {
                return output.getSpanStart(o1) - output.getSpanStart(o2);
            }
        });
        // From the last item back, so the inserted numbers do not move the items still to do.
        for (int i = bullets.length - 1; i >= 0; i--) {
            int itemStart = output.getSpanStart(bullets[i]);
            output.removeSpan(bullets[i]);
            output.insert(itemStart, (i + 1) + ". ");
        }
    }
}
