package com.sydalia.ui.file;

/**
 * Told when FileEntry.loadListing has put a listing into its list.
 */
public interface ListingCallback {
    void onComplete();
}
