package com.caldanor.tumbload.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.caldanor.tumbload.R;
import com.caldanor.tumbload.activity.MainContainer;
import com.caldanor.tumbload.activity.ViewActivity;

import java.util.ArrayList;

/**
 * Page 0: takes pasted media links and opens them in ViewActivity. The link (or links) it returns
 * are queued in the static fields below, which the downloads page reads once it is shown.
 */
public class TomblrMain extends Fragment {

    public static final int REQUEST_VIEW = 1007;

    /** The single link to download. */
    public static String downloaing_url;
    /** All links of a post, used when downloadall is set. */
    public static ArrayList<String> multi_photo_url;
    public static boolean downloadall;
    /** Set when a request is queued; the downloads page clears it when it starts the work. */
    public static boolean tumblr_start_downloading;

    EditText links;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tomblr_main, container, false);
        links = view.findViewById(R.id.links);
        view.findViewById(R.id.open_links).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinks();
            }
        });
        return view;
    }

    /**
     * Opens the viewer with every whitespace-separated link of the field; an empty field shows a
     * toast instead.
     */
    private void openLinks() {
        ArrayList<String> piclist = new ArrayList<String>();
        for (String link : links.getText().toString().trim().split("\\s+")) {
            if (link.length() > 0) {
                piclist.add(link);
            }
        }
        if (piclist.isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_links), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), ViewActivity.class);
        intent.putStringArrayListExtra("piclist", piclist);
        startActivityForResult(intent, REQUEST_VIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ViewActivity answers 1007 with "Url", or with "Urlsall" after setting downloadall.
        if (resultCode == 1007 && data != null) {
            if (data.hasExtra("Urlsall")) {
                multi_photo_url = data.getStringArrayListExtra("Urlsall");
            } else {
                downloaing_url = data.getStringExtra("Url");
            }
            tumblr_start_downloading = true;
            ((MainContainer) getActivity()).showDownloads();
        }
    }
}
