/*
 * Stand-in for the phone's MediaStore (Robolectric's host has none): AppStart.launch registers it for
 * the media authority. It keeps each inserted item's bytes in memory (Robolectric opens no file
 * descriptors) and hands them back to readers. Test / start-command code only.
 */
package com.zaltator.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class MediaStoreStandIn extends ContentProvider {
    private int count;
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public Uri insert(Uri uri, ContentValues values) {
        Uri item = ContentUris.withAppendedId(uri, ++count);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shadowOf(getContext().getContentResolver()).registerOutputStream(item, bytes);
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> new ByteArrayInputStream(bytes.toByteArray()));
        return item;
    }
    @Override public int delete(Uri uri, String s, String[] a) { return 1; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
}
