/*
 * Lets the user pick a point on a map shown in a WebView page and, once that point falls inside a
 * service sub-region, opens AddRequestWizardActivity with the point and region. The page reports
 * its center through WebAppInterface, whose setLat, setLng, drag and centerChanged callbacks write
 * lat and lng and switch the OK button between its enabled and disabled look. Typing in the search
 * box filters MapSearchAdapter, and picking a result moves the map by running JavaScript in the
 * page. The fields lat, lng, nearestNeighborhood, mapInitialized and ignoreCameraChange are shared
 * between UI actions and page callbacks; ignoreCameraChange makes the next centerChanged skip the
 * region lookup after a programmatic move. Without a usable serviceCategory extra the activity
 * finishes right away.
 */
package com.ixbetor.customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.ixbetor.customer.adapters.MapSearchAdapter;
import com.ixbetor.espardframework.easing.Skill;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.LocationHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

import eu.amirs.JSON;

import java.util.Locale;

public class MapsActivityCompatibility extends BaseActivity implements MapSearchAdapter.OnLocationSelectedListener {
    /**
     * Parsed from the serviceCategory extra; its name, displayName and servicesConfig keys are
     * read throughout.
     */
    JSON selectedServiceCategory;
    /**
     * Prefix of the text shown in the search box when the map center lies in no sub-region;
     * onCreate joins it with the category displayName.
     */
    private static String OUT_OF_REACH = "خارج از محدوده خدمات";
    @BindView(R.id.ok_button)
    PrimaryButton okButton;
    @BindView(R.id.search_result_recyclerview)
    RecyclerView searchResultRecyclerView;
    @BindView(R.id.dummyTextEdit)
    EditText dummyTextEdit;
    @BindView(R.id.search_wrapper)
    RelativeLayout searchWrapper;
    @BindView(R.id.search_clear_button)
    View clearButton;
    @BindView(R.id.my_location_button)
    PrimaryButton mylocationButton;
    @BindView(R.id.search_input)
    AMEditText searchInput;
    @BindView(R.id.location_marker)
    ImageView locationMarker;
    MapSearchAdapter mapSearchAdapter;
    /**
     * Set before a programmatic move so the centerChanged it causes neither looks up a region nor
     * rewrites the search box; centerChanged sets it back to false when it finishes.
     */
    boolean ignoreCameraChange = false;
    /**
     * Becomes true only when the page calls mapLoaded, and changes how onLocationSelected and
     * enableOkButton behave.
     */
    boolean mapInitialized=false;
    Intent fetchedIntent;
    WebView mWebView;
    /**
     * Map center as last reported by the page through setLat and setLng, or as set from a chosen
     * search result; sent to the wizard.
     */
    double lat;
    double lng;
    /**
     * Sub-region JSON containing the center, or null when the center is out of reach; okClicked
     * does nothing while it is null.
     */
    JSON nearestNeighborhood;
    private String outOfReachText;
    /**
     * Last device fix from goToMyLocation, 0 until one succeeds; centerChanged compares the map
     * center against it.
     */
    double myLat,myLng;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_maps_compatibility;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(true);

        UtilityHelper.checkPlayServicesAndAskToUpdate(this);

        fetchedIntent = getIntent();
        selectedServiceCategory = JSON.create(fetchedIntent.getExtras().getString("serviceCategory", ""));

        // Every later step reads the category, so the activity closes before the adapter or map is
        // set up.
        if (selectedServiceCategory.isNull()) {
            this.finish();
            return;
        }
        outOfReachText = OUT_OF_REACH+" "+selectedServiceCategory.key("displayName").stringValue();

        mapSearchAdapter = new MapSearchAdapter();
        mapSearchAdapter.setOnLocationSelectedListener(this);
        searchResultRecyclerView.setAdapter(mapSearchAdapter);
        searchResultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchInput.addTextChangedListener(new TextWatcher() {
            // Text before the edit, used to tell when a comma-separated entry has lost its part
            // after the comma.
            String before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchResultRecyclerView.setVisibility(View.VISIBLE);
                    mapSearchAdapter.notifyDataSetChanged();
                    String toSearch = s.toString();
                    String townName = null;
                    // "town، neighborhood" searches within the given town
                    if (toSearch.contains("،")) {
                        // Splitting "A، B" gives town "A" and search "B". "A،" splits into one
                        // part, so the text is searched as typed, unless the previous text also
                        // had the comma (for example "A، B" erased back to "A،"), in which case
                        // the box is cleared.
                        String[] splitted = toSearch.split("،");
                        if (splitted.length > 1) {
                            townName = splitted[0].trim();
                            toSearch = splitted[1].trim();
                        } else if (before.contains("،")) {
                            searchInput.setText("");
                        }
                    }
                    int resultCount = mapSearchAdapter.refresh(toSearch, townName, selectedServiceCategory.key("name").stringValue());
                    // The list height follows the result count at 45dp per row and is capped at
                    // 225dp; for example 3 results give 135dp and 8 results give 225dp.
                    if (resultCount > 5) {
                        AnimationHelper.animateView(searchResultRecyclerView, Skill.SineEaseInOut, "height", 250, UtilityHelper.dpToPx(225));
                    } else {
                        AnimationHelper.animateView(searchResultRecyclerView, Skill.SineEaseInOut, "height", 250, UtilityHelper.dpToPx(resultCount * 45));
                    }
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchResultRecyclerView.setVisibility(View.INVISIBLE);
                }
            }
        });
        initMap();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initMap() {
    // OK stays disabled until a location is known.
    disableOkButton();
        mWebView = (WebView) findViewById(R.id.web_view);
        // Finishing with RESULT_OK plus networkError lets the caller tell a page load failure
        // apart from a cancel.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the map page itself failing counts; a tile, image or script that fails
                // leaves the map working.
                if (!request.isForMainFrame()) {
                    return;
                }
                MapsActivityCompatibility.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.setVisibility(View.INVISIBLE);
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        returnIntent.putExtra("networkError",true);
                        MapsActivityCompatibility.this.finish();
                    }
                });

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm)
            {
                // Sends the page's console output to the log with its message, line number and
                // source.
                Log.d("CONTENT", String.format(Locale.US,"%s @ %d: %s",
                        cm.message(), cm.lineNumber(), cm.sourceId()));
                return true;
            }


        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page reaches WebAppInterface as the JavaScript object "Android"; WebView calls these
        // methods off the UI thread, so they switch to it before touching views.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        mWebView.loadUrl("https://app.mapsite.example/static/html/map.html");

    }

    /**
     * Runs the script by loading a javascript: URL, so no result comes back; the page must already
     * define mMap.
     */
    private void evaluateJs(String js){
        mWebView.loadUrl("javascript:"+js);
    }

    /**
     * panTo animates and setCenter jumps, and the zoom is set in a second call; for example lat
     * 35.7 yields "mMap.panTo({lat: 35.7, lng: ...})".
     */
    private void setToPoint(double lat, double lng, int zoom, boolean animate) {
        if (animate) {
            this.evaluateJs( "mMap.panTo({lat: "+lat+", lng: "+lng+"})");
        } else {
            this.evaluateJs( "mMap.setCenter({lat: "+lat+", lng: "+lng+"})");

        }
        this.evaluateJs("mMap.setZoom("+zoom+")");
    }

    @OnClick(R.id.cancel_button)
    public void cancel_clicked() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    @OnClick(R.id.search_clear_button)
    public void resetView() {
        // Clearing the text hides the result list through the watcher, then the animated move sets
        // ignoreCameraChange so the box is not refilled with a region name.
        searchInput.setText("");
        goToDefaultLocation(true);
    }
    @OnTouch(R.id.search_input)
    public boolean clearSearchInputIfOutOfReach(){
        // Touching the box while it shows the out-of-reach text empties it for typing; returning
        // false leaves the touch unconsumed, so the edit text still handles it.
        if (searchInput.text().equals(outOfReachText)) {
            searchInput.setText("");
        }
        return false;
    }

    @OnClick(R.id.my_location_button)
    public void goToMyLocation() {
        mylocationButton.showLoading();
        LocationHelper helper = new LocationHelper(this);
        helper.getLocation(new LocationHelper.LocationHelperInterface() {
            @Override
            public void LocationHelperOnResult(final double lat, final double lng) {
                mylocationButton.hideLoading();
                // LocationHelper reports failure as zero, so a fix with either coordinate equal to
                // 0 counts as failed.
                if (lat != 0 && lng != 0) {
                    setToPoint(lat, lng, 15, true);
                    myLat=lat;
                    myLng=lng;
                    enableOkButton();
                } else {
                    AlertView.show(AlertView.TYPE_FAIL, "خطا در دریافت موقعیت", getActivity());
                    mylocationButton.hideLoading();
                }
            }
        });
    }

    @OnClick(R.id.ok_button)
    public void okClicked() {
        if(nearestNeighborhood==null) return;
        // A category that carries servicesConfig passes it straight to the wizard; otherwise the
        // services for this region and category are fetched first and the returned JSON is passed.
        if (!selectedServiceCategory.key("servicesConfig").isNull()) {
            Intent i = new Intent(MapsActivityCompatibility.this, AddRequestWizardActivity.class);
            i.putExtra("serviceCategory", selectedServiceCategory.key("name").stringValue());
            i.putExtra("availableServices", selectedServiceCategory.key("servicesConfig").stringValue());
            // The address prefix is the town display name, the Arabic comma, then the region
            // display name.
            i.putExtra("addressPrefix",nearestNeighborhood.key("townDisplayName").toString()+"، "+nearestNeighborhood.key("displayName").toString());
            i.putExtra("lat", lat);
            i.putExtra("lng", lng);
            i.putExtra("selectedRegion", nearestNeighborhood.key("name").stringValue());
            startActivity(i);
            finish();
        } else {
            okButton.showLoading();
            // The whole screen is disabled while the request runs and re-enabled in the callback
            // before success is checked, so a failure leaves it usable.
            UtilityHelper.enableDisableViewGroup(okButton.getRootView(),false);
            APIHelper.getInstance().categoryServices(nearestNeighborhood.key("name").stringValue(), selectedServiceCategory.key("name").stringValue(), new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(final boolean success, final String message, final JSON data) {
                    // The API callback may arrive off the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilityHelper.enableDisableViewGroup(okButton.getRootView(),true);
                            okButton.hideLoading();
                            if (success && data != null) {
                                Intent i = new Intent(MapsActivityCompatibility.this, AddRequestWizardActivity.class);
                                i.putExtra("serviceCategory", selectedServiceCategory.key("name").stringValue());
                                i.putExtra("availableServices", data.toString());
                                i.putExtra("lat", lat);
                                i.putExtra("addressPrefix",nearestNeighborhood.key("townDisplayName").toString()+"، "+nearestNeighborhood.key("displayName").toString());

                                i.putExtra("lng", lng);
                                i.putExtra("selectedRegion", nearestNeighborhood.key("name").stringValue());
                                startActivity(i);
                                finish();
                            } else {
                                AlertView.show(AlertView.TYPE_FAIL, message, MapsActivityCompatibility.this);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Only the animated move sets ignoreCameraChange; both paths drop focus and disable OK until a
     * new location is chosen.
     */
    public void goToDefaultLocation(boolean animate){
        if (animate) {
            this.ignoreCameraChange = true;
            setToPoint(35.710116, 51.421442, 12, true);
        } else {
            setToPoint(35.710116, 51.421442, 12, false);
        }
        cancelFocus();
        disableOkButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are ignored and the permissions are checked again;
        // either fine or coarse access shows the button and starts locating.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mylocationButton.setVisibility(View.VISIBLE);
            goToMyLocation();
        }
    }

    public void cancelFocus(){
        // Focus moves to dummyTextEdit so the search input can lose it, and the keyboard is
        // hidden.
        dummyTextEdit.requestFocus();
        UtilityHelper.hideSoftKeyboard(this);
        searchInput.clearFocus();
    }
    /**
     * With a known region it enables at once. With none, it looks one up from lat and lng unless
     * ignoreCameraChange is set, and stays disabled if none is found; if ignoreCameraChange is set
     * it stays disabled once the map is loaded, and before that it enables anyway, since okClicked
     * still guards against null.
     */
    public void enableOkButton(){
        if(nearestNeighborhood==null){
            if (!ignoreCameraChange) {
                this.nearestNeighborhood = this.getNearestNeighborhood();
                if (this.nearestNeighborhood == null) {
                    return;
                }
            } else if(mapInitialized){
                return;
            }
        }
        okButton.setPrimaryBackgroundColor(Color.parseColor("#63B9F8"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapsActivityCompatibility.this.okClicked();
            }
        });
    }
    /**
     * Disabling means a lighter color and a listener that does nothing, which replaces the click
     * handler bound to okClicked.
     */
    public void disableOkButton(){
        okButton.setPrimaryBackgroundColor(Color.parseColor("#afd8f9"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onLocationSelected(Double lat, Double lng, String displayName) {
        searchInput.setText(displayName);
        searchResultRecyclerView.setVisibility(View.INVISIBLE);
        cancelFocus();
        if(!mapInitialized) {
            this.lat = lat;
            this.lng = lng;
            this.nearestNeighborhood = this.getNearestNeighborhood();
        } else {
            this.lat = lat;
            this.lng = lng;
        }
        setToPoint(lat, lng, 15, true);
        enableOkButton();
    }
    public JSON getNearestNeighborhood(){

        // Delegates to MapsActivity.getNearestSubRegion with the category name and current center;
        // callers read null as out of reach.
        return MapsActivity.getNearestSubRegion(selectedServiceCategory.key("name").stringValue(),lat,lng);

    }

     /**
      * Methods called from the page's JavaScript through the "Android" object.
      */
     class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Called by the web page once the map has loaded */
        @JavascriptInterface
        public void mapLoaded() {
            mapInitialized=true;
            Bundle extras = fetchedIntent.getExtras();
            // getDouble returns 0 for a missing key, which counts as no start point.
            final double latFromIntent=extras.getDouble("latitude");
            final double lngFromIntent=extras.getDouble("longitude");
            // The move waits 1.2 seconds after the page reports it has loaded.
            UtilityHelper.delay(1.2, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    MapsActivityCompatibility.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A start point with both coordinates nonzero is centered with region
                            // lookup on; otherwise the map shows the default location without
                            // animation and tries the device location.
                            if(!(latFromIntent==0d||lngFromIntent==0d)){
                                ignoreCameraChange=false;
                                setToPoint(latFromIntent, lngFromIntent, 15, true);
                            } else {
                                goToDefaultLocation(false);
                                MapsActivityCompatibility.this.goToMyLocation();
                            }

                            enableOkButton();
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                mylocationButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void setLat(double latitude) {
            // Stores the value only, without switching threads; the centerChanged and dragEnd
            // handlers read it later.
            lat = latitude;
        }
        @JavascriptInterface
        public void setLng(double longitude) {
            lng = longitude;
        }


        @JavascriptInterface
        public void dragStart(){
            MapsActivityCompatibility.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableOkButton();
                    AnimationHelper.animateView(MapsActivityCompatibility.this.locationMarker, Skill.SineEaseInOut, "height", 150, UtilityHelper.dpToPx(52));
                }
            });
        }
        @JavascriptInterface
        public void dragEnd(){
            MapsActivityCompatibility.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationHelper.animateView(MapsActivityCompatibility.this.locationMarker, Skill.SineEaseInOut, "height", 150, UtilityHelper.dpToPx(60));
                    if (!ignoreCameraChange) {
                        MapsActivityCompatibility.this.enableOkButton();
                    }
                }
            });
        }
        @JavascriptInterface
        public void centerChanged(){
            MapsActivityCompatibility.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the center is within 0.05, in LocationHelper.distance units, of the
                    // last device fix, the my-location button is greyed out and does nothing.
                    if(LocationHelper.distance(myLat,myLng,lat,lng)<0.05){
                        mylocationButton.setPrimaryBackgroundColor(Color.parseColor("#999999"));
                        mylocationButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        mylocationButton.setPrimaryBackgroundColor(getResources().getColor(R.color.darkGray));
                        mylocationButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToMyLocation();

                            }
                        });
                    }
                    // Restores the marker and may enable OK, as after a drag.
                    dragEnd();
                    if (!ignoreCameraChange) {
                        // Setting the search text also runs the TextWatcher, which refreshes and
                        // shows the result list, so the list is hidden again right after.
                        nearestNeighborhood = getNearestNeighborhood();

                        cancelFocus();
                        if (nearestNeighborhood == null) {
                            searchInput.setText(outOfReachText);
                            searchResultRecyclerView.setVisibility(View.INVISIBLE);
                            disableOkButton();
                            // ignoreCameraChange is already false on this path, so skipping the
                            // reset below changes nothing.
                            return;
                        } else {
                            enableOkButton();
                            searchInput.setText(nearestNeighborhood.key("townDisplayName").stringValue() + "، " + nearestNeighborhood.key("displayName").stringValue());
                            searchResultRecyclerView.setVisibility(View.INVISIBLE);
                        }

                    }
                    ignoreCameraChange = false;
                }
            });
        }
    }
}
