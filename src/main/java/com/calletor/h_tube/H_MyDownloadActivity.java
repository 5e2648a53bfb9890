/*
 * Lists the entries of the Movies/ and Music/ folders under the storage root in a plain ListView
 * and opens a tapped entry with H_allinone.mPlayer. Entries are gathered into mediaItems first,
 * and both the titles and the click positions index that list.
 */
package com.calletor.h_tube;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calletor.h_othervideo.H_BaseActivity;
import com.calletor.h_tube.util.Constants;
import com.calletor.util.H_allinone;

import java.io.File;
import java.util.ArrayList;

public class H_MyDownloadActivity extends H_BaseActivity {

    private final ArrayList<H_MediaItem> mediaItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Video entries are added first, so they appear above audio entries.
        addMediaItems(Constants.BasePath + "Movies/", H_MediaItem.Type.Video);
        addMediaItems(Constants.BasePath + "Music/", H_MediaItem.Type.Audio);
        // titles follows mediaItems order, so a list position maps straight back to its item.
        ArrayList<String> titles = new ArrayList<>();
        for (H_MediaItem item : mediaItems) {
            titles.add(item.title);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) ->
                H_allinone.mPlayer(mediaItems.get(position).path, H_MyDownloadActivity.this));
        setContentView(listView);
    }

    private void addMediaItems(String dirPath, H_MediaItem.Type type) {
        // listFiles returns null when the folder is missing or unreadable, and that folder then
        // adds nothing; subfolders are listed as items too.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            H_MediaItem item = new H_MediaItem();
            item.title = file.getName();
            item.path = file.getPath();
            item.type = type;
            mediaItems.add(item);
        }
    }
}
