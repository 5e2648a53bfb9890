/*
 * Shows a dialog titled with the given description that lists the video, image and m3u8 URLs
 * passed in its arguments. Picking one starts a notification download into Movies/ or Pictures/
 * under the storage root, with a random file name.
 */
package com.calletor.h_othervideo;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calletor.h_tube.util.Constants;
import com.calletor.util.H_allinone;
import com.calletor.util.H_downloaderFile;

import java.util.ArrayList;

public class H_NewDownloadDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final ArrayList<String> imageList = args.getStringArrayList("imageList");
        // All three list arguments must be present, since a missing one makes the copy constructor
        // or addAll throw NullPointerException; order is videos, images, then m3u8.
        final ArrayList<String> urls = new ArrayList<>(args.getStringArrayList("videoList"));
        urls.addAll(imageList);
        urls.addAll(args.getStringArrayList("m3u8list"));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("desc"))
                .setItems(urls.toArray(new String[0]), (dialog, which) -> {
                    // which indexes the same merged list the items were built from.
                    String url = urls.get(which);
                    // Any URL also in the image list goes to Pictures/; all others go to Movies/.
                    String dir = Constants.BasePath + (imageList.contains(url) ? "Pictures/" : "Movies/");
                    H_downloaderFile.notificationDownloader(requireActivity(), url,
                            dir + H_allinone.getRandomName() + "." + H_allinone.getExtension(url), true);
                })
                .create();
    }
}
