/*
 * Shows the device's last known location on a map and, after the user confirms from the save menu,
 * sends it to the server as the farmer's registered location. onCreate creates the location client
 * and reads the farmer from the intent, then requestLocation gets the last location, stores it in
 * currentLocation and only then asks for the map, whose ready callback draws the position. Saving
 * passes through confirmSubmitLocation, showConfirmDialog and sendLocationToServer, which check
 * the network or the stored location before going on. A successful reply sets the
 * PREF_REGISTER_LOCATION preference, and later confirmations then use the update wording.
 */
package com.renvenix.vdcs.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import app.core.base.model.Farmer;
import com.renvenix.vdcs.R;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_RegisterLocation extends BaseActivity {

    Location currentLocation;
    AlertDialog.Builder dialogBuilder;
    Farmer farmer;
    com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;
    String requestName="RegisterLocation";
    private boolean submitting;

    String dialogMessage;
    String positiveLabel;
    /**
     * Centres the map on currentLocation with a 40-metre circle and a marker at zoom level 18. It
     * reads currentLocation, so it relies on requestLocation setting that field before calling
     * getMapAsync.
     */
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            LatLng latLng = new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude());
            CircleOptions latLngCircle = new CircleOptions();
            latLngCircle.center(latLng);
            latLngCircle.radius(40d);
            latLngCircle.strokeWidth(1.0f);
            latLngCircle.strokeColor(ContextCompat.getColor(Act_RegisterLocation.this,
                    R.color.blue));
            latLngCircle.fillColor(ContextCompat.getColor(Act_RegisterLocation.this,
                    R.color.blue_trans));
            googleMap.addCircle(latLngCircle);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title("I am here!");
            markerOptions.icon(BitmapDescriptorFactory
                    .defaultMarker(0.0f));

            // The second move sets the centre and zoom together, leaving the camera at zoom 18 on
            // the position.
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLng(latLng));
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(latLng, 18));
            googleMap.addMarker(markerOptions);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.maps_activity);
            setupToolbar(true);
            // initData has to run before requestLocation because it creates fusedLocationClient
            // and reads the farmer.
            initData();
            initListeners();
            initViews();
            requestLocation();
        } catch (Exception e) {
            // Exceptions thrown during setup are caught and passed to GlobalContext.onFailure.
            GlobalContext.getInstance().onFailure(e);
        }
    }

    private void requestLocation() {

        // Either fine or coarse permission is enough to go on. With neither, the method returns
        // and no location or map is loaded.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted
            return;
        }
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // getLastLocation can give null when no fix is cached. In that case no map
                        // is requested and currentLocation stays null, so sendLocationToServer
                        // later stops with a toast.
                        if (location != null) {
                            currentLocation = location;
                             Log.e("TAG", "LatLng:==>"+currentLocation.getLatitude() + "=="+currentLocation.getLongitude());

                            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map);

                            mapFragment.getMapAsync(mapReadyCallback);
                        }
                    }
                });
    }

    private void initViews() {

    }

    private void initListeners() {

    }

    /**
     * Sends the farmer id and coordinates to RegisterFarmerLocation. The payload is filled only
     * for user type 2; for other user types jReq stays empty. The reply is handled in onResult: a
     * failed call clears submitting, and a Data.Result of "true", with case ignored, records the
     * registration, shows a toast and closes the screen.
     */
    private void sendLocationToServer() {
        try {
            if(currentLocation==null) {
                GlobalContext.getInstance();
                GlobalContext.showToast(getResources().getString(R.string.msgLocationNotfound));
                return;
            }

            JSONObject jReq = new JSONObject();

            JSONObject jReqData = new JSONObject();
            JSONObject farmerGeo = new JSONObject();
            if (GlobalContext.getInstance().getUserType() == 2) {
                jReqData.put("MobileNo", farmer.getMobileNo());
                jReqData.put("FarmerId", farmer.getFarmerId());
                jReqData.put("SocietyId", getSocietyId());
                farmerGeo.put("FarmerId",farmer.getFarmerId());
                farmerGeo.put("Latitude",currentLocation.getLatitude());
                farmerGeo.put("Longitude",currentLocation.getLongitude());

                jReq.put("RequestData",jReqData);
                // FarmerGeoLocation is added after jReqData has been put into jReq. org.json keeps
                // the object reference, so the coordinates still appear in the request.
                jReqData.put("FarmerGeoLocation",farmerGeo);
            }
            callApi(jReq,true, "RegisterFarmerLocation",requestName, new ApiCallback() {
                @Override
                public void onSuccess(boolean isSuccess, JSONObject jResult) {

                }

                @Override
                public void onResult(boolean isSuccess, JSONObject jResult) {
                    try {

                        if (!isSuccess) {
                            submitting = false;
                            return;
                        }

                        JSONObject jData = jResult.getJSONObject("Data");

                        String result = jData.getString("Result");
                        // Any Result other than "true" leaves the screen open with no message. A
                        // missing Data or Result field ends in the JSONException catch below.
                        if (result.equalsIgnoreCase("true")) {
                            AppPreferences.putBooleanValue("PREF_REGISTER_LOCATION",true);
                            GlobalContext.getInstance();
                            GlobalContext.showToast(getResources().getString(R.string.msgLOCATION_UPDATE));
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error GetRegisterFarmerLocation=",
                    "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }

    }

    /**
     * Does nothing when offline. Otherwise it picks the first-registration or the update message
     * according to PREF_REGISTER_LOCATION and opens the confirmation dialog; both branches use the
     * same "yes" label.
     */
    private void confirmSubmitLocation() {
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {

                if(!AppPreferences.getBooleanValue("PREF_REGISTER_LOCATION")) {
                    dialogMessage=GlobalContext.getLocalizedString("LK_RegisterLocationMessage", this);
                    positiveLabel=GlobalContext.getLocalizedString("yes", this);
                }else{
                    dialogMessage=GlobalContext.getLocalizedString("LK_RegisterLocationUpdateMessage", this);
                    positiveLabel=GlobalContext.getLocalizedString("yes", this);
                }
                showConfirmDialog(1);
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error submitLocation=",
                    "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the save item starts the confirmation; every item is still passed on to the
        // superclass.
        if (id == R.id.action_save) {
            confirmSubmitLocation();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initData() {
        setToolbarTitle(GlobalContext.getLocalizedString("LK_RegisterLocation", this) + "");
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
        farmer = (Farmer) getIntent().getSerializableExtra("farmer");
    }

    /**
     * Builds a modal confirmation in which only type 1 gets a title, a message and button actions.
     * The positive button checks the network again before sending, because connectivity may have
     * changed since the dialog opened.
     */
    public void showConfirmDialog(int dailogType) {
        dialogBuilder = new AlertDialog.Builder(this);
        if(dailogType==1) {
            dialogBuilder.setTitle(GlobalContext.getLocalizedString("LK_RegisterLocation", this) + "");
            dialogBuilder.setMessage(dialogMessage+"");
        }
        dialogBuilder.setNegativeButton(GlobalContext.getLocalizedString("no", this)+"", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (dailogType==1) {
                    dialog.dismiss();
                }

            }
        });
        dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (dailogType==1) {
                    if(NetworkUtils.isNetworkAvailable(Act_RegisterLocation.this)) {
                        sendLocationToServer();
                    }
                }

            }
        });
        AlertDialog alert = dialogBuilder.create();
        // Neither the back key nor a touch outside closes the dialog, so the user has to pick one
        // of the two buttons.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

        alert.setContentView(R.layout.dialog_psutil);
        alert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        alert.show();
        // The message and buttons are looked up only after show, because AlertDialog creates those
        // views when it is shown; the fonts are then applied to them.
        TextView messageView = (TextView) alert.findViewById(android.R.id.message);
        Button positiveButton = (Button) alert.findViewById(android.R.id.button1);
        Button negativeButton = (Button) alert.findViewById(android.R.id.button2);

        GlobalContext.setTextViewFont(this, messageView);
        GlobalContext.setButtonFont(this, positiveButton);
        GlobalContext.setButtonFont(this, negativeButton);
    }
}
