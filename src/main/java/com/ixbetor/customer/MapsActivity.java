/*
 * Lets the user pick a location on a Google map for one service category and then opens the
 * request wizard for it. The category JSON arrives as an intent extra. The map keeps a fixed
 * marker at its centre. Each time the camera stops, getNearestSubRegion finds the closest
 * configured neighborhood that supports the category, its name is written into the search box and
 * the OK button is enabled. Typing in the search box drives MapSearchAdapter, and picking a result
 * moves the camera. The fields nearestNeighborhood, ignoreCameraChange and myLat/myLng are shared
 * between the map callbacks, the button handlers and the search code. OK passes the category's
 * servicesConfig, or services fetched from the API, on to AddRequestWizardActivity, then finishes
 * this activity.
 */
package com.ixbetor.customer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.LocationHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import eu.amirs.JSON;

/**
 * Receives map readiness from the SupportMapFragment and search picks from MapSearchAdapter; mMap
 * stays null until onMapReady runs.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback,MapSearchAdapter.OnLocationSelectedListener {
    @BindView(R.id.search_clear_button) View clearButton;

    SupportMapFragment mapFragment;
    GoogleMap mMap;
    @BindView(R.id.location_marker) ImageView locationMarker;
    @BindView(R.id.my_location_button) PrimaryButton mylocationButton;
    @BindView(R.id.search_input) AMEditText searchInput;
    @BindView(R.id.dummyTextEdit) EditText dummyTextEdit;
    @BindView(R.id.search_result_recyclerview) RecyclerView searchResultRecyclerView;
    @BindView(R.id.search_wrapper) RelativeLayout searchWrapper;
    @BindView(R.id.ok_button) PrimaryButton okButton;

    /**
     * Last position returned by goToMyLocation; both stay 0 until a lookup succeeds, and the
     * camera-idle handler measures the camera's distance from them.
     */
    double myLat,myLng;
    /**
     * Starts true so the first camera idle after the startup move does not resolve a neighborhood;
     * the animated default move sets it again, and every idle callback clears it at its end.
     */
    boolean ignoreCameraChange = true;
    /**
     * Parsed from the "serviceCategory" extra; the code reads its displayName, name and
     * servicesConfig keys.
     */
    JSON selectedServiceCategory;
    private static String OUT_OF_REACH = "خارج از محدوده خدمات";
    /**
     * The constant, a space, then the category's displayName; clearSearchInputIfOutOfReach
     * compares the search text against this exact string.
     */
    private String outOfReachText;
    MapSearchAdapter mapSearchAdapter;
    /**
     * Neighborhood JSON from the app config with townDisplayName added; null means none is
     * resolved or the camera is out of range, and okClicked does nothing then.
     */
    JSON nearestNeighborhood;
    /**
     * Kept as a field because onMapReady reads the latitude and longitude extras after onCreate
     * has returned.
     */
    Intent fetchedIntent;

    @Override protected int getContentLayoutId() {return R.layout.activity_maps;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Play Services is checked before super.onCreate; if it is unavailable, the user is
        // prompted and the activity is finished.
        if(!UtilityHelper.checkPlayServices(this)){
            UtilityHelper.checkPlayServicesAndAskToUpdate(this);
            finish();
        }
        super.onCreate(savedInstanceState);

        setStatusBarTranslucent(true);

        fetchedIntent = getIntent();
        // A missing extra becomes an empty string here; the activity closes whenever the parsed
        // result is null.
        selectedServiceCategory = JSON.create(fetchedIntent.getExtras().getString("serviceCategory", ""));
        if(selectedServiceCategory.isNull()){
            finish();
            return;
        }

        // For a category whose displayName is "X", this gives OUT_OF_REACH + " X".
        outOfReachText = OUT_OF_REACH + " " + selectedServiceCategory.key("displayName").stringValue();

        mapSearchAdapter = new MapSearchAdapter();
        mapSearchAdapter.setOnLocationSelectedListener(this);

        searchResultRecyclerView.setAdapter(mapSearchAdapter);
        searchResultRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchInput.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before the edit, so afterTextChanged can tell whether the
            // separator was already there.
            String before;
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {before = charSequence.toString();}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchResultRecyclerView.setVisibility(View.VISIBLE);
                    mapSearchAdapter.notifyDataSetChanged();
                    String toSearch = editable.toString();
                    String townName = null;

                    // Input of the form "town، neighborhood" searches within that town
                    if(toSearch.contains("،")) {
                        // "A، B" gives townName "A" and search "B". Typing "،" after "A" splits
                        // "A،" into one part, because Java's split drops trailing empty strings;
                        // since before had no separator, the search continues with "A،". If before
                        // already held a separator, the field is cleared instead, and the watcher
                        // fires again with empty text.
                        String[] splitted = toSearch.split("،");
                        if(splitted.length > 1) {
                            townName = splitted[0].trim();
                            toSearch = splitted[1].trim();
                        } else {
                            if(before.contains("،"))searchInput.setText("");
                        }
                    }
                    // townName stays null when the input has no separator; the adapter returns how
                    // many results it found.
                    int resultCount = mapSearchAdapter.refresh(toSearch, townName, selectedServiceCategory.key("name").stringValue());
                    // The list is capped at 225dp, which is five rows of 45dp. For example, 3
                    // results animate to 135dp and 0 results to 0dp.
                    if(resultCount > 5){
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
        // OK starts disabled and stays so until a neighborhood is resolved.
        disableOkButton();
        // Focus goes to the hidden dummy field so the search box does not take focus and raise the
        // keyboard at start-up.
        dummyTextEdit.requestFocus();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // All map listeners are installed in onMapReady, which this call triggers.
        mapFragment.getMapAsync(this);
    }
    /**
     * Clearing the text fires the watcher, which hides the list. The animated default move sets
     * ignoreCameraChange, so the idle after it leaves OK disabled.
     */
    @OnClick(R.id.search_clear_button) public void resetView(){
        searchInput.setText("");
        goToDefaultLocation(true);
        dummyTextEdit.requestFocus();
        cancelFocus();
    }
    /**
     * Only the out-of-reach message is cleared, not a real neighborhood name. Returning false
     * leaves the touch for the EditText to handle as usual.
     */
    @OnTouch(R.id.search_input) public boolean clearSearchInputIfOutOfReach(){
        if(searchInput.text().equals(outOfReachText))
            searchInput.setText("");
        return false;
    }
    @OnClick(R.id.cancel_button) public void cancel_clicked(){
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED,returnIntent);
        finish();
    }
    /**
     * Shows a spinner while LocationHelper works. A zero in either coordinate counts as failure.
     * On success the camera zooms to 15, the position is stored, and enableOkButton may resolve a
     * neighborhood from the camera target as it stands before the animation ends.
     */
    @OnClick(R.id.my_location_button) public void goToMyLocation(){
        mylocationButton.showLoading();
        LocationHelper lh = new LocationHelper(this);
        lh.getLocation(new LocationHelper.LocationHelperInterface() {
            @Override
            public void LocationHelperOnResult(double lat, double lng) {
                mylocationButton.hideLoading();
                if(lat != 0 && lng != 0) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),15.0f));
                    myLat = lat;
                    myLng = lng;
                    enableOkButton();
                }
                else {
                    AlertView.show(AlertView.TYPE_FAIL,"خطا در دریافت موقعیت",getActivity());
                    mylocationButton.hideLoading();
                }
            }
        });
    }
    /**
     * Does nothing without a resolved neighborhood. A category that carries servicesConfig is
     * forwarded at once; otherwise the services for that neighborhood are fetched first.
     */
    @OnClick(R.id.ok_button) public void okClicked(){
        if(nearestNeighborhood == null) return;
        if (!selectedServiceCategory.key("servicesConfig").isNull()){
            Intent i = new Intent(MapsActivity.this,AddRequestWizardActivity.class);
            i.putExtra("serviceCategory",selectedServiceCategory.key("name").stringValue());
            i.putExtra("availableServices",selectedServiceCategory.key("servicesConfig").toString());
            // The coordinates sent are the camera target under the centre marker, not a
            // neighborhood point.
            i.putExtra("lat",mMap.getCameraPosition().target.latitude);
            i.putExtra("lng",mMap.getCameraPosition().target.longitude);
            // addressPrefix has the form "town، neighborhood", the same shape the search box
            // shows.
            i.putExtra("addressPrefix", nearestNeighborhood.key("townDisplayName").toString() + "، " + nearestNeighborhood.key("displayName").toString());
            i.putExtra("selectedRegion", nearestNeighborhood.key("name").stringValue());
            startActivity(i);
            finish();
        } else {
            okButton.showLoading();
            // The whole view tree is disabled during the request so nothing can be tapped again.
            // It is re-enabled in the callback before success is checked.
            UtilityHelper.enableDisableViewGroup(okButton.getRootView(),false);
            APIHelper.getInstance().categoryServices(nearestNeighborhood.key("name").stringValue(), selectedServiceCategory.key("name").stringValue(), new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(final boolean success, final String message, final JSON data) {
                    // The result is handled inside runOnUiThread, so view updates and the activity
                    // launch run on the UI thread.
                    MapsActivity.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            UtilityHelper.enableDisableViewGroup(okButton.getRootView(),true);
                            okButton.hideLoading();
                            if(success && data != null){
                                Intent i = new Intent(MapsActivity.this,AddRequestWizardActivity.class);
                                i.putExtra("serviceCategory",selectedServiceCategory.key("name").stringValue());
                                i.putExtra("availableServices",data.toString());
                                i.putExtra("lat",mMap.getCameraPosition().target.latitude);
                                i.putExtra("lng",mMap.getCameraPosition().target.longitude);
                                i.putExtra("addressPrefix", nearestNeighborhood.key("townDisplayName").toString() + "، " + nearestNeighborhood.key("displayName").toString());
                                i.putExtra("selectedRegion", nearestNeighborhood.key("name").stringValue());
                                startActivity(i);
                                finish();
                            } else {
                                // On failure the message from the API is shown and the user stays
                                // on the map.
                                AlertView.show(AlertView.TYPE_FAIL,message,MapsActivity.this);
                            }
                        }
                    });

                }
            });
        }
    }
    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        // Hides the keyboard and drops search focus whenever the activity comes back to the
        // foreground.
        cancelFocus();
    }

    /**
     * Moves to fixed coordinates at zoom 12. Only the animated branch sets ignoreCameraChange; the
     * instant move from onMapReady relies on the field's initial true.
     */
    public void goToDefaultLocation(boolean animate) {
        if(animate) {
            ignoreCameraChange = true;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.710116, 51.421442),12.0f));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.710116, 51.421442),12.0f));
        }
        cancelFocus();
        disableOkButton();
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        Bundle b = fetchedIntent.getExtras();

        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Equal top and bottom padding of 93dp keeps the camera target at the vertical middle of
        // the screen, where the marker sits.
        mMap.setPadding(0,UtilityHelper.dpToPx(93),0,UtilityHelper.dpToPx(93));
        mMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.map_style)));


        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                UtilityHelper.notifyIdle();
                // Distance is in LocationHelper.distance units; while myLat/myLng are still 0 it
                // is measured from coordinate 0,0.
                double dist = LocationHelper.distance(myLat, myLng, mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                // Already at the user's location: the my-location button is greyed out and inactive
                if(dist < 0.05){
                    mylocationButton.setPrimaryBackgroundColor(Color.parseColor("#999999"));
                    // This replaces the click listener ButterKnife bound through @OnClick with an
                    // empty one, so taps do nothing while the camera is already on the user's
                    // position.
                    mylocationButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {

                        }
                    });

                } else {
                    mylocationButton.setPrimaryBackgroundColor(getResources().getColor(R.color.darkGray));
                    mylocationButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            goToMyLocation();
                        }
                    });
                }

                // The marker grows to 60dp at rest, against 52dp while the camera is moving.
                AnimationHelper.animateView(locationMarker,Skill.SineEaseInOut,"height",150, UtilityHelper.dpToPx(60));
                // Resolution is skipped for the one idle that follows a default-location move, and
                // the flag is reset at the end of this method.
                if(!ignoreCameraChange) {
                    nearestNeighborhood = getNearestSubRegion(selectedServiceCategory.key("name").stringValue(), mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                    cancelFocus();
                    if(nearestNeighborhood == null){
                        // Setting the text fires the TextWatcher, which searches and shows the
                        // list, so the list is hidden again. OK gets the disabled color and no
                        // listener.
                        searchInput.setText(outOfReachText);
                        searchResultRecyclerView.setVisibility(View.INVISIBLE);
                        okButton.setPrimaryBackgroundColor(Color.parseColor("#afd8f9"));
                        okButton.setOnClickListener(null);
                    } else {
                        enableOkButton();
                        // As in the out-of-range branch, setText runs a search that shows the
                        // list, so the list is hidden straight after.
                        searchInput.setText(nearestNeighborhood.key("townDisplayName").stringValue() + "، " + nearestNeighborhood.key("displayName").stringValue());
                        searchResultRecyclerView.setVisibility(View.INVISIBLE);
                    }
                }
                ignoreCameraChange = false;
            }
        });
        // Any camera motion disables OK and lowers the marker; the next idle decides again whether
        // OK is enabled.
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override public void onCameraMoveStarted(int i) {
                UtilityHelper.notifyBusy();
                disableOkButton();
                AnimationHelper.animateView(locationMarker,Skill.SineEaseInOut,"height",150, UtilityHelper.dpToPx(52));
            }
        });

        mMap.getUiSettings().setCompassEnabled(false);

        // Missing extras read as 0. A zero in either coordinate falls back to the default
        // location, followed by a my-location lookup.
        LatLng fetchedLocation = new LatLng(b.getDouble("latitude"),b.getDouble("longitude"));
        if(fetchedLocation.latitude != 0 && fetchedLocation.longitude !=0) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fetchedLocation,15.0f));
            // Clearing the flag lets enableOkButton resolve a neighborhood from the current target
            // at once, before the animation finishes.
            ignoreCameraChange = false;
            enableOkButton();
        } else {
            goToDefaultLocation(false);
            goToMyLocation();
        }

        // On the default-location path ignoreCameraChange is still true and nothing is resolved,
        // so this call returns early.
        enableOkButton();

        // The my-location layer and button are shown only when fine or coarse location permission
        // is held.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mylocationButton.setVisibility(View.VISIBLE);
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * The permissions are checked again whatever the requestCode was, and a granted permission
     * starts a location lookup.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mylocationButton.setVisibility(View.VISIBLE);
            mMap.setMyLocationEnabled(true);
            goToMyLocation();
        }
    }

    /**
     * The hidden field takes focus first, so clearing the search box's focus does not move it to
     * another input.
     */
    public void cancelFocus(){
        dummyTextEdit.requestFocus();
        UtilityHelper.hideSoftKeyboard(this);
        searchInput.clearFocus();
    }
    /**
     * An empty listener, rather than null, keeps clicks on the button from reaching the
     * ButterKnife binding.
     */
    public void disableOkButton(){
        okButton.setPrimaryBackgroundColor(Color.parseColor("#afd8f9"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

            }
        });
    }
    /**
     * Resolves a neighborhood on demand when none is held, unless ignoreCameraChange is set. The
     * button stays disabled when the camera target is out of range.
     */
    public void enableOkButton(){
        if(nearestNeighborhood == null){
            if(ignoreCameraChange) return;
            else {
                nearestNeighborhood = getNearestSubRegion(selectedServiceCategory.key("name").stringValue(), mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                if(nearestNeighborhood == null) return;
            }
        }
        okButton.setPrimaryBackgroundColor(Color.parseColor("#63B9F8"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                okClicked();
            }
        });
    }

    /**
     * Called by MapSearchAdapter. setText fires a new search, so the list is hidden again.
     * enableOkButton runs against the old camera target, and the move-started and idle handlers
     * re-evaluate OK once the animation starts and stops.
     */
    @Override public void onLocationSelected(Double lat, Double lng, String displayName) {
        this.searchInput.setText(displayName);
        this.searchResultRecyclerView.setVisibility(View.INVISIBLE);
        dummyTextEdit.requestFocus();
        cancelFocus();
        enableOkButton();
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 15.0f));
    }

    /**
     * Scans every neighborhood of every configured town and skips those whose serviceCategoryNames
     * do not include the category. For each remaining neighborhood it measures the distance to
     * each of its points and keeps the closest. Because the comparison is strict, the earlier
     * point wins a tie. The winning neighborhood gets the town's displayName written into it as
     * townDisplayName. With no matching neighborhoods, result stays null and minDist stays -1.
     */
    public static JSON getNearestSubRegion(String selectedServiceCategory, double lat,double lng){
        double minDist = -1;
        JSON result = null;
        JSON towns = DataManagement.getInstance().getAppGeneralConfig().key("towns");
        for(int t = 0;t<towns.count();t++){
            JSON town = towns.index(t);

            JSON neighborhoods = town.key("neighborhoods");
            for (int i = 0; i < neighborhoods.count(); i++) {
                JSON neighborhood = neighborhoods.index(i);

                JSON supportedServiceCategoryNamesInNeighborhood = neighborhood.key("serviceCategoryNames");

                boolean neighborhoodSupportsCategory = false;

                for (int p = 0; p < supportedServiceCategoryNamesInNeighborhood.count(); p++) {
                    if(supportedServiceCategoryNamesInNeighborhood.index(p).stringValue().equals(selectedServiceCategory)) {
                        neighborhoodSupportsCategory = true;
                        break;
                    }
                }
                if(!neighborhoodSupportsCategory) continue;

                JSON points = neighborhood.key("points");
                for (int p = 0; p < points.count(); p++) {
                    JSON point = points.index(p);
                    // Each point is a two-element array, with index 0 read as latitude and index 1
                    // as longitude.
                    double dist = LocationHelper.distance(lat, lng, point.index(0).doubleValue(), point.index(1).doubleValue());
                    if (dist < minDist || minDist == -1) {
                        minDist = dist;
                        neighborhood.addEditWithKey("townDisplayName", town.key("displayName").stringValue());
                        result = neighborhood;
                    }
                }
            }
        }

        // Too far from every supported neighborhood: out of service area
        if(minDist > DataManagement.getInstance().getAppGeneralConfig().key("minDistanceForSupportRegionInKM").doubleValue()) result = null;
        return result;
    }
}
