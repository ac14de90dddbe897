/*
 * Shows a map that follows the service provider's live position for one customer request, found by
 * the requestCode extra. onCreate looks the request up in DataManagement. If it is not cached yet,
 * onCreate tries once more after 4.5 seconds, and the request-list broadcast can also supply it.
 * initView paints the status banner and checks every second until onMapReady has stored the map.
 * It then places the destination markers and opens the socket once. The socket authenticates with
 * the user's access token and asks for the provider's location, and each proLocation event
 * replaces the provider marker and recenters the camera.
 */
package com.ixbetor.customer;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixbetor.espardframework.IxbetorConfig;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.amirs.JSON;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

public class ProsLocationActivity extends BaseActivity implements OnMapReadyCallback, IxbetorNavbar.IxbetorNavbarInterface, DataManagement.DataManagementListenerInterface {

    // Properties
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    /**
     * Circle icon at the destination; removed and added again on each initView, so repeated calls
     * never stack circles.
     */
    private Marker circleMarker;
    /**
     * Service icon drawn just above the destination; stays null when the asset could not be
     * decoded.
     */
    private Marker destinationMarker;
    /**
     * True from a camera animation started by recenterCamera until the next camera idle, which
     * hides the button spinner and clears it.
     */
    boolean buttonIsLoading = false;
    /**
     * Provider's latest position; null until the first proLocation event, and recenterCamera picks
     * its case from it.
     */
    private Marker mLastMarker;
    Socket mSocket;
    /**
     * Request taken from the DataManagement list; it can be a null JSON until the list has loaded.
     */
    private JSON requestInfo;
    /**
     * Sent with getProLocationForUserRequest after authentication; initView sets it before it
     * calls prepareSocket.
     */
    private String mRequestId;
    private static final String TAG = "ProsLocationActivity";
    /**
     * Set at the start of prepareSocket, so later initView calls (from the retry, the broadcast or
     * the map check) never open a second socket.
     */
    boolean preparedSocket = false;


    @BindView(R.id.title_container)
    RelativeLayout titleContainer;

    @BindView(R.id.title_text)
    AMTextView titleText;

    @BindView(R.id.location_button)
    PrimaryButton locationButton;

    // Layout
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pros_location;
    }

    // Init
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only marks the activity as closing, so the rest of onCreate still runs; initView
        // then returns early because isFinishing is true.
        if(getExtra("requestCode") == null) {
            finish();
        }

        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
        // Without Play Services the map is hidden, and any result from the update dialog closes
        // the screen.
        if(!UtilityHelper.checkPlayServices(this))
        {
            mMapFragment.getView().setVisibility(View.INVISIBLE);
            UtilityHelper.checkPlayServicesAndAskToUpdate(this, new PickerDialogController.PickerDialogResult() {
                @Override
                public void onFinish(JSON userSelectedData) {
                    finish();
                }
            });
        }
        // onMapReady fills mMap later; initView checks for it once a second until it is set.
        mMapFragment.getMapAsync(this);


        // The request may not be cached yet. onResume starts a list fetch, and the result also
        // arrives through onMessageReceive. Paired with unregisterListener in onDestroy.
        DataManagement.getInstance().registerListener(this);
        requestInfo = DataManagement.getInstance().getUserRequestInfoWithRequestCode((String) getExtra("requestCode"));


        // A missing request is a JSON whose isNull is true. It is looked up once more after 4.5
        // seconds; if it is still missing, a failure alert is shown and the screen closes 1.5
        // seconds later.
        if(requestInfo.isNull()) {
            UtilityHelper.delay(4.5, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    // Nothing more is done once the user has left.
                    if(isFinishing()) {
                        return;
                    }
                    requestInfo = DataManagement.getInstance().getUserRequestInfoWithRequestCode((String) getExtra("requestCode"));

                    if(requestInfo.isNull()) {
                        AlertView.show(AlertView.TYPE_FAIL, "اطلاعات سفارش موجود نیست", getActivity());
                        UtilityHelper.delay(1.5, new UtilityHelper.DelayCallback() {
                            @Override
                            public void afterDelay() {
                                finish();
                            }
                        });

                    } else {
                        initView();
                    }
                }
            });

        } else {
            initView();
        }

    }

    private void initView() {

        // Nothing is drawn without the request, or once the screen is closing; this also ends the
        // map poll below, so no socket is opened after onDestroy.
        if(requestInfo == null || requestInfo.isNull() || isFinishing()) {
            return;
        }

        mRequestId = requestInfo.key("id").stringValue();
        titleText.setText(requestInfo.key("statusDisplayText").stringValue());
        // statusColor must be a string that Color.parseColor accepts, such as #RRGGBB; any alpha
        // it carries is replaced below.
        int color = Color.parseColor(requestInfo.key("statusColor").stringValue());


        // Alpha 204 of 255 is 80% opacity: #FF3300 becomes 0xCCFF3300.
        int transparentColor = Color.argb(204, Color.red(color), Color.green(color), Color.blue(color));
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(UtilityHelper.dpToPx(8));
        shape.setColor(transparentColor);
        titleContainer.setBackgroundDrawable(shape);

        titleContainer.setVisibility(View.VISIBLE);

        // Map not ready: banner setup runs again each second until mMap is set, and only then are
        // markers drawn and the socket opened.
        if(mMap == null) {
            UtilityHelper.delay(1.0, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    initView();
                }
            });
        } else {

            // The same flag also decides how recenterCamera frames the camera.
            if (requestInfo.key("showDestinationMarker").booleanValue()) {

                if (circleMarker != null)
                    circleMarker.remove();
                if (destinationMarker != null)
                    destinationMarker.remove();

                circleMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(requestInfo.key("destinationAccurateLocation").key("latitude").doubleValue(), requestInfo.key("destinationAccurateLocation").key("longitude").doubleValue()))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.circle_in_map)));


                AssetManager assetManager = getAssets();

                InputStream istr = null;
                try {
                    // The icon path comes from the request's first service and is read from
                    // static-images/ in the app assets. A failed open leaves istr null, and
                    // decodeStream then returns null, which skips the icon marker.
                    istr = assetManager.open("static-images/" + requestInfo.key("services").index(0).key("iconPath").stringValue());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap buildingIcon = BitmapFactory.decodeStream(istr);
                if (istr != null) {
                    try {
                        istr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Without the icon (a missing asset) only the circle marks the destination.
                if (buildingIcon != null) {
                    // Scaled to 35dp square. An anchor y of 1.25 places the anchor a quarter of
                    // the icon's height below its bottom edge, so the icon floats just above the
                    // circle at the same point.
                    Bitmap buildingIconResized = Bitmap.createScaledBitmap(buildingIcon, UtilityHelper.dpToPx(35), UtilityHelper.dpToPx(35), true);

                    destinationMarker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(requestInfo.key("destinationAccurateLocation").key("latitude").doubleValue(), requestInfo.key("destinationAccurateLocation").key("longitude").doubleValue()))
                            .icon(BitmapDescriptorFactory.fromBitmap(buildingIconResized)).anchor(0.5f, 1.25f));
                }

            }

            if(!preparedSocket) {
                prepareSocket();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // DataManagement may refresh the request list here; a change comes back as
        // customerRequestListChanged in onMessageReceive.
        DataManagement.getInstance().fetchCustomerRequestListIfNeeded(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends list broadcasts, which would otherwise call initView on a destroyed screen, and
        // closes the socket if one was opened.
        DataManagement.getInstance().unregisterListener(this);
        if(mSocket != null)
            mSocket.disconnect();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.map_style)));
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Top 125dp and bottom 100dp are kept clear, and every later camera move, including the
        // bounds fit, frames the area between them.
        mMap.setPadding(0, UtilityHelper.dpToPx(125), 0, UtilityHelper.dpToPx(100));
        // Fixed starting view at zoom 12 until recenterCamera moves the camera.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.710116, 51.421442), 12));
        // A user pan also ends in camera idle; the flag is then already false and nothing changes.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if(buttonIsLoading) {
                    locationButton.hideLoading();
                    buttonIsLoading = false;
                }
            }
        });

        // Moves the camera only if requestInfo already has a destination or a provider marker
        // exists.
        recenterCamera();

    }


    // Socket
    private void prepareSocket() {
        preparedSocket = true;

        IO.Options options = new IO.Options();
        // Reconnects by itself after a drop; the connection attempt times out after 20000 ms.
        options.reconnection = true;
        options.timeout = 20000;

        try {
            mSocket = IO.socket(IxbetorConfig.SOCKETURL, options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Handshake order: connect, then authenticate with the token, then authenticated, then the
        // location query, after which proLocation events arrive. All listeners are added before
        // connect so no event is missed.
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Socket connected.");
                // on connected event, send authenticate event with the access token.
                mSocket.emit("authenticate", DataManagement.getInstance().getUserAccessToken());
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Socket disconnected.");
            }
        });

        mSocket.on("unauthorized", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Socket: unauthorized, " + args.toString());
                // When the token is rejected, DataManagement refetches the general app config;
                // this handler sends nothing on the socket.
                DataManagement.getInstance().fetchGeneralAppConfig(null);
            }
        });

        mSocket.on("authenticated", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Socket: authenticated," + args.toString());
                mSocket.emit("getProLocationForUserRequest", mRequestId);
            }
        });

        mSocket.on("proLocation", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Socket callbacks run off the UI thread, so the payload is parsed here and the
                // map is changed inside runOnUiThread. Only the first entry of proLocations is
                // used.
                final JSON json = JSON.create(args[0].toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Removing the old marker first keeps a single provider marker on the map.
                        if (mLastMarker != null) {
                            mLastMarker.remove();
                        }

                        BitmapFactory.decodeResource(getResources(), R.mipmap.man_in_map);

                        mLastMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(json.key("proLocations").index(0).key("latitude").doubleValue(), json.key("proLocations").index(0).key("longitude").doubleValue())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.man_in_map)));

                        recenterCamera();



                    }
                });

            }
        });

        mSocket.connect();

    }

    // Actions
    @OnClick (R.id.ok_button)
    public void okButtonAction() {
        finish();
    }

    @Override
    public void onBackButtonAction() {
        finish();
    }


    @OnClick (R.id.location_button)
    public void locationButtonClicked() {
        recenterCamera();
    }

    /**
     * With a destination and a known pro, fit both points. With a destination only, zoom 12 on the
     * destination. Without a destination, zoom 12 on the pro, or do nothing if the pro is not
     * known yet. Nothing moves before the map is ready.
     */
    public void recenterCamera() {
        if (requestInfo.key("showDestinationMarker").booleanValue()) {


            if(mLastMarker != null) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(new LatLng(requestInfo.key("destinationAccurateLocation").key("latitude").doubleValue(), requestInfo.key("destinationAccurateLocation").key("longitude").doubleValue()));
                boundsBuilder.include(mLastMarker.getPosition());
                LatLngBounds bounds = boundsBuilder.build();
                if(mMap != null) {
                    // Bounds padding of 0 still leaves a margin, because the map padding set in
                    // onMapReady applies.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                    // The flag is set only when an animation really starts, so onCameraIdle hides
                    // only spinners this method showed.
                    buttonIsLoading = true;
                    locationButton.showLoading();
                }


            } else if(mMap != null) {

                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(requestInfo.key("destinationAccurateLocation").key("latitude").doubleValue(), requestInfo.key("destinationAccurateLocation").key("longitude").doubleValue()), 12));
                buttonIsLoading = true;
                locationButton.showLoading();
            }
        } else {
            if(mLastMarker != null && mMap != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLastMarker.getPosition(), 12));
                buttonIsLoading = true;
                locationButton.showLoading();
            }
        }
    }



    // Events
    @Override
    public void onMessageReceive(DataManagement.DataManagementBroadCastName broadCastName) {
        // Other broadcasts are ignored. As in the retry, the request is taken from the list again
        // and drawn only when it is there.
        if(broadCastName == DataManagement.DataManagementBroadCastName.customerRequestListChanged) {
            JSON listed = DataManagement.getInstance().getUserRequestInfoWithRequestCode((String) getExtra("requestCode"));
            if(!listed.isNull()) {
                requestInfo = listed;
                // initView redraws the banner and destination markers; preparedSocket stops a
                // second socket.
                initView();
            }
        }
    }


}
