/*
 * Full-screen pager for a list of Tumblr media URLs passed in by Intent, letting the user pick one
 * or all of them to download. onCreate must run getIntentData before initlizeView and
 * displayGifPager, because both read Pic_url and the pager views. Each page loads its image or,
 * for .mp4 links, a thumbnail through Glide with caching off. Page changes update the shared pos
 * field, the arrow visibility and the pager height, which scalePagerView derives from the width
 * and height lists. Choices go back to the caller as result code 1007 carrying either "Url" or
 * "Urlsall".
 */
package com.caldanor.tumbload.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.caldanor.inapp.utils.Checkpro;
import com.caldanor.tumbload.R;
import com.caldanor.tumbload.fragments.TomblrMain;
import com.caldanor.tumbload.utilities.ContentLoadingSmoothProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Video thumbnail URLs, read by the same index as Pic_url when present.
     */
    ArrayList<String> gif_thiumbnail_url;

    /**
     * Media URLs, one per page; its size drives the page count and the arrows.
     */
    ArrayList<String> Pic_url;
    /**
     * Sizes as decimal strings, parsed with Float.parseFloat; they are only used when both lists
     * match Pic_url in length.
     */
    List<String> width_array;
    List<String> height_array;
    /**
     * Filled by GetBitmApView, one bitmap per URL in order.
     */
    ArrayList<Bitmap> picbit;

    ContentLoadingSmoothProgressBar bar;
    private AdView mAdView;

    GifPagerAdapter gadapter;
    RelativeLayout rlv, rl_left, rl_right;
    ViewPager pager;

    /**
     * Index of the selected page, kept in sync by onPageSelected and used by the arrows, onResume
     * and both download actions.
     */
    int pos = 0;
    int viewpagerwidth, viewpagerheight;
    private AQuery aq;
    ProgressBar progressBar1;
    Toolbar mToolbar;
    Checkpro procheck;
    boolean isadShow;
    File file;
    ImageView imv;
    float ratio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifpost);
        aq = new AQuery(this);
        picbit = new ArrayList<Bitmap>();
        width_array = new ArrayList<String>();
        height_array = new ArrayList<String>();
        procheck = new Checkpro();
        // When checkifpro returns true the banner is loaded; otherwise the ad view is hidden and
        // no request is made.
        isadShow = procheck.checkifpro(this);
        if (isadShow == true) {
            setupAdd();
        } else {
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
        setupToolbar();
        getIntentData();
        initlizeView();
        displayGifPager();
    }

    private void setupAdd() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    public void initlizeView() {
        pager = findViewById(R.id.pager);

        rlv = findViewById(R.id.layout_repost_image);
        rlv.setVisibility(View.GONE);
        bar = findViewById(R.id.progressBar);
        bar.setVisibility(View.INVISIBLE);

        rl_left = findViewById(R.id.left_arrow);
        rl_right = findViewById(R.id.right_arrow);


        // With one URL both arrows stay hidden; with more the first page shows only the right
        // arrow, matching onPageSelected for position 0.
        if (Pic_url.size() > 1) {
            rl_left.setVisibility(View.INVISIBLE);
            rl_right.setVisibility(View.VISIBLE);
        } else {
            rl_left.setVisibility(View.INVISIBLE);
            rl_right.setVisibility(View.INVISIBLE);
        }
        rl_left.setOnClickListener(this);
        rl_right.setOnClickListener(this);
        rlv.setOnClickListener(this);


    }

    /**
     * The "picwidth" and "pichight" lists replace the empty ones made in onCreate and may come
     * back null. "piclist" must be present, since initlizeView and the adapter read its size.
     */
    public void getIntentData() {

        gif_thiumbnail_url = getIntent().getStringArrayListExtra("thumbNaillist");
        Pic_url = getIntent().getStringArrayListExtra("piclist");
        width_array = getIntent().getStringArrayListExtra("picwidth");
        height_array = getIntent().getStringArrayListExtra("pichight");

    }

    @Override
    public void onClick(View v) {
        System.out.println("clicked");
        switch (v.getId()) {

            // Hands the current page's URL back to the caller, the same result as the download
            // menu item.
            case R.id.layout_repost_image:
                Intent intent = new Intent();
                intent.putExtra("Url", Pic_url.get(pos));
                setResult(1007, intent);
                finish();
                break;
            case R.id.left_arrow:
                System.out.println("clicked left_arrow");
                // Wraps around: from the first page the left arrow jumps to the last page.
                if (pos == 0) {
                    pager.setCurrentItem(Pic_url.size() - 1);

                } else {
                    pager.setCurrentItem(pos - 1);
                }
                break;
            case R.id.right_arrow:
                System.out.println("clicked right_arrow");
                // Wraps the other way; with 3 URLs and pos 2 the right arrow goes to page 0.
                // onPageSelected then updates pos and the arrows.
                if (pos < (Pic_url.size() - 1)) {
                    pager.setCurrentItem(pos + 1);

                } else {
                    pager.setCurrentItem(0);
                }
                break;

        }

    }

    private void displayGifPager() {
        gadapter = new GifPagerAdapter(this);
        // The listener is attached before the adapter, so every later selection goes through it.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                pos = position;

                // With 3 pages: page 0 shows only the right arrow, page 2 only the left, page 1
                // both.
                if (position == 0) {
                    rl_left.setVisibility(View.INVISIBLE);
                    rl_right.setVisibility(View.VISIBLE);

                } else if (position == Pic_url.size() - 1) {
                    rl_left.setVisibility(View.VISIBLE);
                    rl_right.setVisibility(View.INVISIBLE);

                } else {
                    rl_left.setVisibility(View.VISIBLE);
                    rl_right.setVisibility(View.VISIBLE);
                }
                // Each page can have its own aspect ratio, so the pager height is recomputed per
                // selection.
                scalePagerView(position);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        pager.setAdapter(gadapter);
        pager.setCurrentItem(0);

    }

    /**
     * Builds one inflated page per URL on demand; pages leave the container through destroyItem.
     */
    private class GifPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public GifPagerAdapter(Context context) {

            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return Pic_url.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the inflated root, so the gif_gallery_pager layout root must
            // be a FrameLayout or this cast throws.
            return view == ((FrameLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.gif_gallery_pager, container,
                    false);

            final ImageView imageView = itemView.findViewById(R.id.imageView);
            final ContentLoadingSmoothProgressBar progressBar = itemView.findViewById(R.id.progressBar1);
            // Spaces are percent-encoded so Glide gets a usable URL.
            String replacedStr = Pic_url.get(position).replaceAll(" ", "%20");
            String videothumbUrl = null;
            if (gif_thiumbnail_url != null) {
                videothumbUrl = gif_thiumbnail_url.get(position);
                System.out.println("Text video url vv: " + videothumbUrl);
            }
            // A link containing ".mp4" with a thumbnail at that index shows only the thumbnail
            // image; the progress bar is hidden at once since no completion listener is attached.
            if (videothumbUrl != null && replacedStr != null && (replacedStr.contains("."+"mp4"))) {
                Glide.with(ViewActivity.this).load(videothumbUrl).centerCrop().dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                progressBar.setVisibility(View.INVISIBLE);

            } else {
                // Returning false from both callbacks leaves Glide to set the loaded image or the
                // error drawable itself; the callbacks only hide the progress bar.
                Glide.with(ViewActivity.this).load(replacedStr).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.INVISIBLE);
                        return false;
                    }
                }).error(R.drawable.download_default_icon).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
            }


            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same FrameLayout that instantiateItem added.
            container.removeView((FrameLayout) object);
        }
    }


    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        String s = getResources().getString(R.string.downloadtitle);
        mToolbar.setTitle(s);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void scalePagerView(final int position) {


        // Scaling is skipped unless every URL has a width and height at the same index, so
        // get(position) below stays in range.
        if (Pic_url.size() > 0 && height_array != null && width_array != null
                && Pic_url.size() == height_array.size() && Pic_url.size() == width_array.size()) {

            ViewTreeObserver vto = pager.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // One-shot: setting LayoutParams lays the pager out again, which would call
                    // this again, and a later page or resume adds a listener of its own.
                    pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    RelativeLayout.LayoutParams params;
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The pager keeps its current width; only the height follows the media ratio.
                    int ratacualwidth = pager.getWidth();

                    float h = Float.parseFloat(height_array.get(position));
                    float w = Float.parseFloat(width_array.get(position));
                    // For a 500 wide by 750 high image, ratio is 1.5; a 1080 pixel wide pager
                    // becomes 1620 high.
                    ratio = h / w;
                    params.width = ratacualwidth;
                    params.height = (int) (ratacualwidth * ratio);
                    // Recorded for reference after the new size is applied.
                    viewpagerheight = params.height;
                    viewpagerwidth = ratacualwidth;
                    pager.setLayoutParams(params);

                }
            });
            // A page change alone lays nothing out, so ask for the pass that runs the listener.
            pager.requestLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both branches scale for the current page, which is 0 on first start, so the pager size
        // is set before the user selects any page.
        if (pos == 0) {
            scalePagerView(0);
        } else {
            scalePagerView(pos);
        }

    }


    /**
     * Measures each URL by downloading it: bitmap, height and width are appended at the same index
     * so the three lists line up with Pic_url.
     */
    public class GetBitmApView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bar.setVisibility(View.VISIBLE);
            // Fresh lists drop any sizes from the Intent, so the scaling check only passes once
            // every URL has been measured.
            height_array = new ArrayList<String>();
            width_array = new ArrayList<String>();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Downloads run one after another on the background thread; the bar set visible in
            // onPreExecute stays until all are done.
            for (int i = 0; i < Pic_url.size(); i++) {
                Bitmap b = getBitmap(Pic_url.get(i));
                System.out.println("this is bitmap : " + b);
                picbit.add(b);
                String h = getHight(b);
                height_array.add(h);
                String w = getWidth(b);
                width_array.add(w);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            bar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Returns null when the URL is malformed or the connection or read fails; BitmapFactory also
     * returns null for data it cannot decode.
     */
    private Bitmap getBitmap(String url) {
        URL imageUrl = null;
        try {
            imageUrl = new URL(url);

            InputStream input = imageUrl.openConnection().getInputStream();

            return BitmapFactory.decodeStream(input);


        } catch (MalformedURLException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }
        return null;
    }


    /**
     * Height and width are stored as strings so they share the list type used by the Intent
     * extras.
     */
    private String getHight(Bitmap b) {
        return String.valueOf(b.getHeight());
    }

    private String getWidth(Bitmap b) {
        return String.valueOf(b.getWidth());
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item, matched or not, is reported as handled by returning true.
        switch (id) {
            case R.id.download:
                Intent intent = new Intent();
                intent.putExtra("Url", Pic_url.get(pos));
                setResult(1007, intent);
                finish();
                break;
            case R.id.download_all:
                // Sets the static flag read by TomblrMain, then returns the full URL list instead
                // of a single URL.
                TomblrMain.downloadall = true;

                intent = new Intent();
                intent.putExtra("Urlsall", Pic_url);
                setResult(1007, intent);
                finish();

                break;
            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewpage, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Grabs a frame from a video URL in the background and shows it in the given ImageView.
     */
    public class DownloadThumbNail extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadThumbNail(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... uri) {

            MediaMetadataRetriever mediaMetadataRetriever = null;
            Bitmap bitmap = null;
            try {

                mediaMetadataRetriever = new MediaMetadataRetriever();

                //Call this with 2 parameters, url and an empty Map.
                //Added in API level 14
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // The overload with a header map is used for network URLs; an empty map sends
                    // no extra headers.
                    mediaMetadataRetriever.setDataSource(uri[0], new HashMap<String, String>());
                } else {
                    mediaMetadataRetriever.setDataSource(uri[0]);
                }

                // The no-argument form lets the retriever choose which frame to return; it can be
                // null if none is available.
                bitmap = mediaMetadataRetriever.getFrameAtTime();
            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                // Released in finally so the retriever is freed even when setDataSource or frame
                // extraction throws.
                if (mediaMetadataRetriever != null) {

                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {

                        e.printStackTrace();


                    }
                }
            }
            return bitmap;


        }

        protected void onPostExecute(Bitmap result) {

            // A null frame leaves the ImageView as it was.
            if (result != null) {

                Glide.with(ViewActivity.this)

                        .load(result).centerCrop().dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(bmImage);


            }
        }
    }


}
