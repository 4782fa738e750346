/*
 * A RelativeLayout that shows a grid of other apps, each with an icon and a name, and opens an
 * app's store page when its cell is tapped. It reads the MoreApps JSON that Ads_init keeps in a
 * shared static field. load() parses whatever is already stored, while requestandload first
 * fetches the data, stores it there, then parses it. Parsing and icon downloads run in
 * IconsAsyncTask off the main thread, and its onPostExecute swaps in the new lists and adapter and
 * shows the container. Text style, text color and the icon animation are static, so every instance
 * shares them.
 */
package com.belsaNo.adslibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppAd  extends RelativeLayout {
    LinearLayout ll;
    GridView gridView;
    /**
     * Parallel lists: index i in each belongs to the same app and to grid position i, and all
     * three are replaced together in IconsAsyncTask.onPostExecute.
     */
    ArrayList<String> app_names;
    ArrayList<String> package_names;
    ArrayList<Bitmap> app_icons;
    /**
     * Static, so each new instance's init overwrites them, and anim_start acts on the animation
     * loaded by the most recently created instance.
     */
    public static Animation scale_anim;
    public static TextView otherapps;

    /**
     * Read in every getView call, so a change applies to cells bound afterwards. With ttf null,
     * the layout's own typeface is kept.
     */
    static Typeface ttf = null;
    static int textcolor=Color.WHITE;
    static int textstyle = Typeface.NORMAL;
    /**
     * Package chosen by the last click; it is kept between clicks.
     */
    String package_name =null;


    public MoreAppAd(Context context) {
        super(context);
        init();

    }

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public MoreAppAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        // inflate XML layout
        inflate(getContext(), R.layout.moreapp_ad_layout, this);
        ll = (LinearLayout)findViewById(R.id.ll);
        gridView = (GridView)findViewById(R.id.gridView);
        otherapps=(TextView)findViewById(R.id.otherapps);
        scale_anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim);
        app_icons=new ArrayList<Bitmap>();
        app_names=new ArrayList<String>();
        package_names=new ArrayList<String>();
        // Hidden until IconsAsyncTask has at least one icon to show.
        ll.setVisibility(INVISIBLE);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the lists are empty, package_name keeps its earlier value. While it is
                // still null, the click opens the developer's store page instead of a single app's
                // page.
                if (package_names.size() > 0) {
                    package_name = package_names.get(position);
                }
                if (package_name == null) {
                    // startActivity throws if no activity can handle the URI; the exception is
                    // caught and only printed.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public class ImageAdapter extends BaseAdapter {

        private Context mContext;
        ArrayList<Bitmap> bitmaps=new ArrayList<Bitmap>();
        ArrayList<String> names=new ArrayList<String>();

        /**
         * Holds the given lists themselves, not copies. getView indexes both by position, so
         * bitmaps must be at least as long as names.
         */
        public ImageAdapter(Context c,ArrayList<Bitmap> bitarray,ArrayList<String> name) {
            mContext = c;
            bitmaps=bitarray;
            names = name;
        }

        /**
         * The grid size comes from names alone.
         */
        public int getCount() {
            return names.size();
        }

        public Object getItem(int position) {
            return names.get(position);
        }

        public long getItemId(int position) {
            // Every item reports id 0; the click listener works from positions, not ids.
            return 0;
        }

        // build the grid cell (name and icon) for each app
        public View getView(final int position, View convertView, ViewGroup parent) {
            View grid = convertView;
            // A recycled cell is reused; only a new one is inflated, without a parent. In both
            // cases its text, color and image are set again below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                grid = inflater.inflate(R.layout.moreapp_ad_item, null);
            }

            TextView name = (TextView) grid.findViewById(R.id.app_name);
            if(ttf!=null) {
                name.setTypeface(ttf,textstyle);
            }
            name.setTextColor(textcolor);
            name.setText(names.get(position));

            ImageView imageView=(ImageView)grid.findViewById(R.id.app_icon);
            // Every icon is given the same static animation object and starts it as the cell is
            // bound.
            imageView.setAnimation(scale_anim);
            imageView.startAnimation(scale_anim);
            imageView.setImageBitmap(bitmaps.get(position));

            return grid;
        }

    }

    public static void settypeface(Typeface tf,int style)
    {
        ttf = tf;
        textstyle = style;
    }

    public static void settextcolor(int color)
    {
        textcolor = color;
    }


    /**
     * Needs a MoreAppAd to have been created first, because scale_anim is set only in init.
     */
    public static void anim_start()
    {
        scale_anim.start();
    }


    /**
     * Uses whatever Ads_init already holds; if that is null, the task cancels itself and the view
     * stays as it was.
     */
    public void load()
    {
        new IconsAsyncTask().execute();
    }


    /**
     * Fetches the MoreApps data itself, then parses it once the fetch completes.
     */
    public void requestandload(String packagename)
    {
        new MoreAppsAsyncTask().execute(packagename);
    }


    class IconsAsyncTask extends AsyncTask<String,String,Void>
    {
        String server_response=null;
        // Filled off the main thread; they replace the view's lists in onPostExecute.
        ArrayList<String> app_names=new ArrayList<String>(), package_names=new ArrayList<String>();
        ArrayList<Bitmap> app_icons=new ArrayList<Bitmap>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before the worker starts, so the worker sees one fixed value
            // even if the shared field changes meanwhile.
            server_response=Ads_init.getMoreapps_response();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

               if(server_response!=null)
                {
                   JSONObject object=new JSONObject(server_response);
                   JSONArray array=object.optJSONArray("data");
                   // Icons are downloaded one after another, in the order of the data array.
                   for(int i=0;i<array.length();i++)
                   {
                       JSONObject jsonObject=array.getJSONObject(i);
                       String  uri=jsonObject.optString("App_Icon");
                       URL url = new URL(uri);
                       HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                       connection.setDoInput(true);
                       connection.connect();
                       InputStream input = connection.getInputStream();
                       // decodeStream returns null for data it cannot decode; that null is still
                       // added, and the cell's image is left empty.
                       app_icons.add(BitmapFactory.decodeStream(input));
                       // The name and package follow the icon, so an IOException part way through
                       // leaves the three lists the same length.
                       app_names.add(jsonObject.optString("App_Name"));
                       package_names.add(jsonObject.optString("Package_Name"));
                       input.close();
                       connection.disconnect();
                   }
                }
                else
                {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
                    // visibility of ll is left unchanged.
                    cancel(true);
                }
            } catch (JSONException | IOException e) {
                // The catch sits outside the loop, so a failure on one record stops the rest. With
                // five records and an IOException while fetching the third icon, two apps are kept
                // and shown.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(app_icons.size()>0)
            {
                // Swapping the view's own lists along with the adapter keeps the click listener's
                // positions pointing at the same apps the grid shows.
                MoreAppAd.this.app_icons=app_icons;
                MoreAppAd.this.app_names=app_names;
                MoreAppAd.this.package_names=package_names;
                gridView.setAdapter(new ImageAdapter(getContext(),app_icons,app_names));
                ll.setVisibility(VISIBLE);
            }
            else
            {
                ll.setVisibility(INVISIBLE);
            }
        }
    }


    class MoreAppsAsyncTask extends AsyncTask<String,String,Void>
    {
        String response=null;
        @Override
        protected Void doInBackground(String... params) {
            try {
                String package_name = params[0];
                HttpClient httpclient = new DefaultHttpClient();
                // Same request as the MoreApps fetch in Ads_init; a failure leaves response null.
                HttpGet httpget = new HttpGet(System.getProperty("ads.server", "https://api.backendless.com") + "/v1/data/MoreApps?sortBy=Order%20asc&where=Package_Name!%3D%27" + package_name + "%27");
                httpget.addHeader("application-id", "YOUR_APPLICATION_ID");
                httpget.addHeader("secret-key", "YOUR_SECRET_KEY");
                httpget.addHeader("application-type", "REST");
                HttpResponse httpResponse = httpclient.execute(httpget);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(httpResponse.getEntity());
                    Log.i("Interstitial response", response);
                } else {
                    Log.i("Interstitial response", "Failed to get Interstitial response");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Storing null after a failure also clears any earlier data, and the IconsAsyncTask
            // started next then cancels itself.
            Ads_init.setMoreapps_response(response);
            // Parsing starts only after the fetched response has been stored in the shared field,
            // because IconsAsyncTask reads it in onPreExecute.
            new IconsAsyncTask().execute();
        }
    }
}
