/*
 * Shows events on a Google map as colored markers, fetched from a SOAP search service using filter
 * values taken from fragment arguments or from the "Event" preferences. onCreateView sets up the
 * map, centers the camera on the last GPS fix or a fixed fallback point, and loads the filter
 * values. onStart then clears earlier results and runs SearchEvents, whose onPostExecute parses
 * the response rows into alEvents and calls setMarker. setMarker adds one marker per event and
 * records it in hashMarkerInfo by marker id. That map is shared with the info window adapter and
 * with the info-window click handler, which opens the detail screen for the tapped event.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrotix.chaxter.adapter.MapInfoWindow;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * The fragment's layout must contain a SupportMapFragment with id map and a TextView with id
 * lblMessage, because both are looked up by id during onCreateView.
 */
public class FrEventMap extends Fragment {

    /**
     * Stays null until initilizeMap obtains the map; onStart checks it before clearing, and
     * setMarker uses it directly.
     */
    private GoogleMap googleMap;
    private LocationManager locationManager;
    /**
     * These filter strings go unchanged into WebHelper.SearchEvents; interestXml stays null on the
     * preferences path when no interest JSON is saved, but is "" on the arguments path.
     */
    private String interestXml, maxDistance, minDestance, strDate;
    private SharedPreferences mSetting;
    private ArrayList<Event> alEvents;
    private TextView lblMessage;
    /**
     * Keys are the ids returned by addMarker, so an event can be found from any marker the map
     * hands back in a callback; it is cleared together with alEvents in onStart.
     */
    HashMap<String, Event> hashMarkerInfo;
    View v;

    /**
     * Any exception during setup is only printed, and the inflated view is still returned, so the
     * fragment can show without a map.
     */
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        try {
            v = inflater.inflate(R.layout.fr_map, null);
            lblMessage = (TextView) v.findViewById(R.id.lblMessage);
            alEvents = new ArrayList<Event>();
            hashMarkerInfo = new HashMap<>();
            // The map lookup goes through getChildFragmentManager, so it has to run after the
            // layout holding the nested map fragment has been inflated.
            initilizeMap();
            // Filter values passed as fragment arguments take precedence over those saved in the
            // "Event" preferences.
            if (getArguments() != null) {

                strDate = getArguments().getString("fromdate", "");
                maxDistance = getArguments().getString("maxDistance", "");
                minDestance = getArguments().getString("minDistance", "");
                interestXml = getArguments().getString(SAHelper.KEY_Interest, "");

            } else {
                initFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Does work only while googleMap is null, so repeated calls do not re-create the map or move
     * the camera again.
     */
    private void initilizeMap() {

        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // When getMap yields null, the method returns early, which also leaves locationManager
            // unset.
            if (googleMap == null) {
                Toast.makeText(getActivity(), "Unable to generate map, please try again later.", Toast.LENGTH_SHORT).show();
                return;
            }
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            locationManager = (LocationManager) getActivity().getSystemService(Activity.LOCATION_SERVICE);
            Location mLocation = null;
            // From Android M on, location is read only if both coarse and fine permissions are
            // granted; otherwise mLocation stays null and the camera falls back to the fixed
            // coordinate below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission("android.permission.ACCESS_COARSE_LOCATION") && checkPermission("android.permission.ACCESS_FINE_LOCATION")) {
                    mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else {
                    Toast.makeText(getActivity(), "This feature will be available on your handset pretty soon.", Toast.LENGTH_LONG).show();
                }
            } else {
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // Removes any markers left on the map before the first camera move.
            googleMap.clear();
            if (mLocation != null) {
                // A fix at exactly 0,0 is treated as unusable, and in that case neither branch
                // moves the camera, so it keeps the map's default position.
                if (!(mLocation.getLatitude() == 0 && mLocation.getLongitude() == 0)) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())).zoom(4).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } else {
                // This fixed coordinate is used when no last GPS fix is available, with the same
                // zoom of 4 as the fix branch.
                LatLng pos = new LatLng(40.239916, -99.151924);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(pos.latitude, pos.longitude)).zoom(4).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            if (googleMap == null) {
                Toast.makeText(getActivity(), "Unable to generate map, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Returns true only when the result equals PERMISSION_GRANTED for this app's own process.
     */
    private boolean checkPermission(String Permission) {
        int res = getActivity().checkCallingOrSelfPermission(Permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * The interest selection is stored as a JSON list of Interest objects and converted to the XML
     * form the service expects through SAHelper.getinterestXml.
     */
    private void initFilter() {
        mSetting = getActivity().getSharedPreferences("Event", Activity.MODE_PRIVATE);
        strDate = mSetting.getString("fromdate", "");
        String SelectedinterestJson = mSetting.getString(SAHelper.KEY_Interest, "");
        if (!SelectedinterestJson.equals("")) {
            Type type = new TypeToken<ArrayList<Interest>>() {
            }.getType();
            ArrayList<Interest> alInterests = new Gson().fromJson(SelectedinterestJson, type);
            interestXml = SAHelper.getinterestXml(alInterests);
        }
        minDestance = mSetting.getString("minDistance", "");
        maxDistance = mSetting.getString("maxDistance", "");
    }


    /**
     * Each start clears the previous list, the id map and all markers before searching again, so
     * returning to the fragment does not stack duplicate markers.
     */
    @Override
    public void onStart() {
        if (SAHelper.isConnectingToInternet(getActivity())) {
            alEvents.clear();
            hashMarkerInfo.clear();
            if (googleMap != null) {
                googleMap.clear();
            }
            // A fresh task is created on every start, because an AsyncTask instance can be
            // executed only once.
            new SearchEvents().execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
        }
        super.onStart();
    }

    /**
     * Must run on the UI thread after alEvents is filled; SearchEvents.onPostExecute calls it, and
     * any exception stops marker creation for the remaining events.
     */
    public void setMarker() {

        try {

            float Latitude, Longitude;

            for (int i = 0; i < alEvents.size(); i++) {

                // A non-numeric coordinate throws NumberFormatException, which ends the loop
                // through the outer catch; the "0" defaults set during parsing place such an event
                // at 0,0 instead.
                Latitude = Float.parseFloat(alEvents.get(i).getLatitude());
                Longitude = Float.parseFloat(alEvents.get(i).getLongitude());


                MarkerOptions markerOption = new MarkerOptions().position(new LatLng(Latitude, Longitude)).title(alEvents.get(i).getName());

                // Featured events are always blue; otherwise the group picks the color, compared
                // case-insensitively, so "Today" gives red, "tomorrow" gives green and anything
                // else violet.
                if (alEvents.get(i).isFeature()) {
                    markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                } else {
                    if (alEvents.get(i).getEventGroups().toUpperCase().equals("TODAY"))
                        markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                    else if (alEvents.get(i).getEventGroups().toUpperCase().equals("TOMORROW"))
                        markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                    else
                        markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
                }


                Marker marker = googleMap.addMarker(markerOption);
                hashMarkerInfo.put(marker.getId(), alEvents.get(i));

                // Returning true below consumes the click, so the map's default handling is
                // skipped and this handler does its own move to zoom 12 and shows the info window
                // itself.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker clickedMarker) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(clickedMarker.getPosition().latitude, clickedMarker.getPosition().longitude)).zoom(12).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        clickedMarker.showInfoWindow();
                        return true;
                    }
                });

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Only markers recorded in hashMarkerInfo open the detail screen; the
                        // event is sent to ActEventDetail serialized as a Gson JSON string under
                        // the "event" extra.
                        if (hashMarkerInfo.get(marker.getId()) != null) {
                            Intent intent = new Intent(getActivity(), ActEventDetail.class);
                            Gson gson = new Gson();
                            intent.putExtra("event", gson.toJson(hashMarkerInfo.get(marker.getId())));
                            startActivity(intent);
                        }
                    }
                });
            }

            // The adapter receives the same map instance, so it can find the event for each marker
            // whose info window it draws.
            googleMap.setInfoWindowAdapter(new MapInfoWindow(getActivity(), hashMarkerInfo));
            // Showing the my-location layer requires location permission; on Android M and later
            // without it this throws, and the catch below absorbs it.
            googleMap.setMyLocationEnabled(true);

            // With a GPS fix, the camera is recentered on the user and zoomed to
            // calculateZoomLevel; with no fix the camera stays where initilizeMap put it.
            Location mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mLocation != null) {

                LatLng pos = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(pos));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(calculateZoomLevel()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the zoom at which the screen width spans at most 2000 of the scaled units by halving
     * the per-pixel scale and counting steps.
     */
    private int calculateZoomLevel() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        double equatorLength = 156542;
        double widthInPixels = width;
        double metersPerPixel = equatorLength / 256;
        int zoomLevel = 1;
        // For a width of 1080, 611.49 times 1080 is about 660409; eight halvings still leave about
        // 2580, and the ninth gives about 1290, so the loop stops and 10 is returned.
        while ((metersPerPixel * widthInPixels) > 2000) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }
        Log.i("MAPDEV", "zoom level = " + zoomLevel);
        return zoomLevel;
    }

    /**
     * Runs one search request off the UI thread and turns the response into markers on the UI
     * thread.
     */
    private class SearchEvents extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed in every path of onPostExecute.
            SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // Requests only page 1 with a page size of 20, so at most that many events reach the
            // map per start.
            SoapObject result = WebHelper.SearchEvents(User.USERID, strDate, 1, 20, minDestance, maxDistance, interestXml, "", "FrEventMap");
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // The rows sit at result, then property 0, then property 1, then property 0; a
                    // missing level or a wrong type throws and is absorbed by the catch.
                    SoapObject root = (SoapObject) result.getProperty(0);
                    if (root != null) {
                        Log.i("response", root.toString());
                        SoapObject table;
                        Event mEvent;
                        SoapObject NewDataSet = (SoapObject) ((SoapObject) root.getProperty(1)).getProperty(0);
                        // The loop stops one row early because the final row is not an event but
                        // carries the "message" status read after the loop.
                        for (int i = 0; i < NewDataSet.getPropertyCount() - 1; i++) {
                            table = (SoapObject) NewDataSet.getProperty(i);
                            Log.i(i + "", table.toString());
                            if (table instanceof SoapObject && table instanceof SoapObject) {
                                mEvent = new Event();
                                mEvent.setID(table.getPropertySafelyAsString("EventID", ""));
                                mEvent.setStartMMDD(table.getPropertySafelyAsString("StartMMDD", ""));
                                mEvent.setEndMMDD(table.getPropertySafelyAsString("EndMMDD", ""));
                                mEvent.setIsTwentyFourHourDifference(table.getPropertySafelyAsString("IsTwentyFourHourDifference", ""));
                                mEvent.setCreatedby(table.getPropertySafelyAsString("Createdby", ""));
                                mEvent.setName(table.getPropertySafelyAsString("Name", ""));
                                mEvent.setLocation(table.getPropertySafelyAsString("Location", ""));
                                mEvent.setEventDate(table.getPropertySafelyAsString("TimeStampForEvent", ""));
                                mEvent.setEventDate(table.getPropertySafelyAsString("TimeStampForEvent", ""));
                                mEvent.setEventTime(table.getPropertySafelyAsString("EventDateTime", ""));
                                mEvent.setEventEndTime(table.getPropertySafelyAsString("EventEnd", ""));
                                mEvent.setDescription(table.getPropertySafelyAsString("Description", ""));
                                mEvent.setEventType(table.getPropertySafelyAsString("EventType", ""));
                                mEvent.setInterestsXML(table.getPropertySafelyAsString("Interests", ""));
                                mEvent.setBackgroundColor(table.getPropertySafelyAsString("BackgroundColor", ""));
                                mEvent.setAdURL(table.getPropertySafelyAsString("AdURL", ""));
                                mEvent.setAdPhoto(table.getPropertySafelyAsString("AdPhoto", ""));
                                mEvent.setAdType(table.getPropertySafelyAsString("AdType", ""));
                                mEvent.setAgeFrom(table.getPropertySafelyAsString("AgeFrom", ""));
                                mEvent.setAgeUpto(table.getPropertySafelyAsString("AgeUpto", ""));
                                mEvent.setEventImageID(table.getPropertySafelyAsString("EventImageID", ""));
                                // Any value other than "0" marks the event as featured, so a
                                // missing field means not featured.
                                mEvent.setFeature(!table.getPropertySafelyAsString("IsFeatureEvent", "0").equals("0"));
                                mEvent.setAllowedGender(table.getPropertySafelyAsString("AllowedGender", ""));
                                mEvent.setCreatedByName(table.getPropertySafelyAsString("CreatedByName", ""));
                                mEvent.setLatitude(table.getPropertySafelyAsString("Latitude", "0"));
                                mEvent.setLongitude(table.getPropertySafelyAsString("Longitude", "0"));
                                mEvent.setTotalAttending(table.getPropertySafelyAsString("TotalAttending", "0"));
                                mEvent.setComments(table.getPropertySafelyAsString("Comments", ""));
                                // Going is true only for the exact value "1".
                                mEvent.setGoing(table.getPropertySafelyAsString("IsGoing", "0").equals("1"));
                                mEvent.setEventGroups(table.getPropertySafelyAsString("EventGroups", ""));
                                alEvents.add(mEvent);
                            }
                        }
                        table = ((SoapObject) NewDataSet.getProperty(NewDataSet.getPropertyCount() - 1));
                        Log.i("Raw Count", table.toString());
                        String message = table.getPropertySafelyAsString("message", "");
                        // A message of "1" hides the label; any other text, including an empty
                        // one, is shown as is.
                        if (!message.equals("1")) {
                            lblMessage.setText(message);
                            lblMessage.setVisibility(View.VISIBLE);
                        } else {
                            lblMessage.setVisibility(View.GONE);
                        }

                        // Markers are placed only after every row is parsed, so hashMarkerInfo and
                        // the map stay in step with alEvents.
                        setMarker();
                        SAHelper.hideProgreess();
                    } else {
                        SAHelper.hideProgreess();
                        Toast.makeText(getActivity(), "No more events.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called again after all branches so the dialog also closes when parsing throws.
            SAHelper.hideProgreess();
        }
    }

}
