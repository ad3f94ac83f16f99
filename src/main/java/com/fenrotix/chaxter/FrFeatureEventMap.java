/*
 * Fetches featured events from the web service and shows them as coloured markers on a map, plus a
 * marker at the device's last GPS fix. onCreateView sets up the map through initilizeMap, then
 * reads filter values from the arguments or, when there are none, from the "Event" preferences.
 * onStart clears alEvents and starts GetAllFeaturedEvents when online. The task turns each
 * response row into an Event, appends it to alEvents and calls setMarker, which redraws the map.
 * hashMarkerInfo links each marker id to its Event and is shared by the info window adapter and
 * the info window click handler, which opens ActEventDetail with the event as JSON.
 */
package com.fenrotix.chaxter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class FrFeatureEventMap extends Fragment {
    View v;
    private TextView lblMessage;
    /**
     * Events from the latest fetch. onStart empties it before each fetch, onPostExecute appends to
     * it and setMarker reads it.
     */
    private ArrayList<Event> alEvents;
    private GoogleMap googleMap;
    private SharedPreferences mSetting;
    /**
     * Filter values, each "" when the argument or preference key is absent; interestXml stays null
     * until a non-empty interest list is found.
     */
    private String strDate, maxDistance, minDestance, interestXml;
    private LocationManager locationManager;
    /**
     * Last GPS fix found by initilizeMap. It stays null when there is no fix or the location
     * permissions are missing, and setMarker then draws no own-position marker.
     */
    private LatLng ownPosition;
    /**
     * Maps Marker.getId() to the event drawn by that marker. setMarker rebuilds it, and the
     * own-position marker never gets an entry, so a lookup for it gives null.
     */
    HashMap<String, Event> hashMarkerInfo;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        try {
            // With a null parent, the root's layout_ parameters have no container to apply to.
            v = inflater.inflate(R.layout.fr_map, null);
            lblMessage = (TextView) v.findViewById(R.id.lblMessage);
            alEvents = new ArrayList<Event>();
            hashMarkerInfo = new HashMap<>();
            initilizeMap();
            if (getArguments() != null) {
                strDate = getArguments().getString("fromdate", "");
                maxDistance = getArguments().getString("maxDistance", "");
                minDestance = getArguments().getString("minDistance", "");
                interestXml = getArguments().getString(SAHelper.KEY_Interest, "");
                // Clearing leaves an empty bundle, not null. If onCreateView runs again, this
                // branch is taken once more and every getString returns its "" default, so
                // initFilter is not reached.
                getArguments().clear();
            } else {
                // Without arguments, the filter comes from the values last saved in preferences.
                this.initFilter();
            }
        } catch (Exception ex) {
            // A setup failure is only logged, and the partly built view is still returned.
            ex.printStackTrace();
        }
        return v;
    }

    private void initilizeMap() {
        // The guard keeps an existing map, so repeated calls do not reconfigure it or add another
        // own-position marker.
        if (googleMap == null) {
            // getMap can return null when the map cannot be created, which the check below
            // handles.
            googleMap = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            if (googleMap == null) {
                Toast.makeText(getActivity(),
                        "Unable to generate map, please try again later.",
                        Toast.LENGTH_SHORT).show();
                // Returning here skips the map settings and the location lookup.
                return;
            }
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            Location mLocation = null;
            // From Android M, location permissions are granted at run time. Both coarse and fine
            // must be granted before the last fix is read; otherwise a toast is shown and the
            // camera keeps its default position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                     // This reads only the GPS provider's cached fix, which is null when that
                     // provider has none.
                     mLocation = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else {
                    Toast.makeText(getActivity(), "This feature will be available on your handset pretty soon.", Toast.LENGTH_LONG).show();

                }
            } else {
                mLocation = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The fix is used only when it exists and both coordinates are non-zero. For example,
            // latitude 0 with longitude 12 is skipped, leaving ownPosition null.
            if (mLocation != null && mLocation.getLatitude() != 0 && mLocation.getLongitude() != 0) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(mLocation.getLatitude(),mLocation.getLongitude())).zoom(20).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                LatLng pos = new LatLng(mLocation.getLatitude()
                        , mLocation.getLongitude());
                // Stored so that setMarker can draw this marker again after it clears the map.
                ownPosition = pos;
                this.googleMap.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.pos)));
            }
            if (googleMap == null) {
                Toast.makeText(getActivity(),
                        "Unable to generate map, please try again later.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    private boolean checkPermission(String permission){
        // checkCallingOrSelfPermission checks the app's own process; only PERMISSION_GRANTED
        // counts as true.
        int res = getActivity().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);

    }
    /**
     * Fallback filter read from the "Event" preferences. Selected
     * interests are stored as a Gson JSON list of Interest and converted to XML. When that key is
     * missing or empty, interestXml keeps its previous value, which is null on first use.
     */
    private void initFilter() {
        this.mSetting = getActivity().getSharedPreferences(
                "Event", Context.MODE_PRIVATE);
        this.strDate = this.mSetting.getString("fromdate", "");
        String SelectedinterestJson = mSetting.getString(SAHelper.KEY_Interest, "");
        if (!SelectedinterestJson.equals("")) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Interest>, so Gson
            // builds Interest objects instead of plain maps.
            Type type = new TypeToken<ArrayList<Interest>>() {
            }.getType();
            ArrayList<Interest> alInterests = new Gson().fromJson(
                    SelectedinterestJson, type);
            interestXml = SAHelper.getinterestXml(alInterests);
        }
        // Distances stay strings, "" when never saved.
        this.minDestance = this.mSetting.getString("minDistance", "");
        this.maxDistance = this.mSetting.getString("maxDistance", "");
    }
    @Override
    public void onStart() {
        // Offline, only a toast is shown: alEvents and the markers from an earlier run stay as
        // they were.
        if (SAHelper.isConnectingToInternet(getActivity())) {
            // Clearing first keeps events from accumulating, because onStart runs, and fetches
            // again, each time the fragment becomes visible.
            this.alEvents.clear();
            new GetAllFeaturedEvents().execute();
        }else
        {
            Toast.makeText(getActivity(), this.getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
        }
        super.onStart();
    }

    public void setMarker() {
        // This clears every marker; the own-position marker from initilizeMap is added again.
        this.googleMap.clear();
        hashMarkerInfo.clear();
        if (ownPosition != null) {
            this.googleMap.addMarker(new MarkerOptions().position(ownPosition).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.pos)));
        }
        try {
            for (int i = 0; i < this.alEvents.size(); i++) {
                // Coordinates are stored as strings. A missing value parses as 0 (see
                // onPostExecute), and text that does not parse throws into the catch below, so
                // later events get no marker and the info window adapter is not set.
                float Latitude = Float.parseFloat(this.alEvents.get(i).getLatitude());
                float Longitude = Float.parseFloat(this.alEvents.get(i).getLongitude());
                MarkerOptions markerOption = new MarkerOptions().position(new LatLng(Latitude,Longitude)).title(this.alEvents.get(i).getName());
                // Featured events are blue regardless of group. Every event built in onPostExecute
                // has the feature flag set, so the group colours apply only to events with the
                // flag cleared.
                if(alEvents.get(i).isFeature())
                {
                    markerOption.icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                }
                else if(alEvents.get(i).getEventGroups().toUpperCase().equals("TODAY")){
                    markerOption.icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }
                else if(alEvents.get(i).getEventGroups().toUpperCase().equals("TOMORROW")){
                    markerOption.icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                }
                else
                {
                    markerOption.icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
                }
                Marker marker=this.googleMap.addMarker(markerOption);
                // This link lets the info window adapter and the click handler below find the
                // event behind a marker.
                hashMarkerInfo.put(marker.getId(),this.alEvents.get(i));
                // Each pass replaces the previous listener. Returning true consumes the click, so
                // the map's default handling is replaced by this zoom to 12 on the marker and the
                // opening of its info window.
                this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker arg0) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(arg0.getPosition().latitude,arg0.getPosition().longitude)).zoom(12).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        arg0.showInfoWindow();
                        return true;
                    }
                });
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Intent intent=new Intent(getActivity(),ActEventDetail.class);
                        // The event travels as a JSON string under "event". For the own-position
                        // marker the lookup is null and Gson writes "null".
                        intent.putExtra("event",new Gson().toJson(hashMarkerInfo.get(marker.getId())));
                        startActivity(intent);
                    }
                });

            }
            // The adapter gets this same map instance, so it sees the entries put above.
            googleMap.setInfoWindowAdapter(new MapInfoWindow(getActivity(),hashMarkerInfo));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class GetAllFeaturedEvents extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            // Every branch of onPostExecute, including the catch, hides this dialog again.
            SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            SoapObject mSoapObject;
            // Runs on the background thread, so no views are touched here, and a null result is
            // handled in onPostExecute.
            mSoapObject = WebHelper.GetAllFeaturedEvents(User.USERID, SAHelper.getCurrentDate(), 1, 10, "FrFeatureEventMap");
            return mSoapObject;
        }

        @Override
        protected void onPostExecute(SoapObject response) {
            super.onPostExecute(response);
            SoapObject diffgram,NewDataSet, mSoapObject;
            try {
                if (response != null) {
                    // The response holds a diffgram at property 0. Its property 1 holds, at index
                    // 0, the data set whose children are the event rows.
                    diffgram = (SoapObject) response.getProperty(0);
                    if(diffgram!=null) {
                        Log.i("response", diffgram.toString());
                        NewDataSet = (SoapObject) ((SoapObject) diffgram.getProperty(1)).getProperty(0);
                        for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
                            // A child that is not a SoapObject throws ClassCastException into the
                            // outer catch.
                            mSoapObject = (SoapObject) NewDataSet.getProperty(i);
                            Log.i(""+i, mSoapObject.toString());
                            if (mSoapObject instanceof  SoapObject) {
                                if (mSoapObject instanceof SoapObject) {
                                    Event mEvent = new Event();
                                    // The flag makes setMarker draw every event from this task in
                                    // blue.
                                    mEvent.setFeature(true);
                                    // getPropertySafelyAsString returns the given default when the
                                    // field is absent, so missing text fields become "".
                                    mEvent.setID(mSoapObject.getPropertySafelyAsString("EventID", ""));
                                    mEvent.setIsTwentyFourHourDifference(
                                            mSoapObject.getPropertySafelyAsString("IsTwentyFourHourDifference", ""));
                                    mEvent.setCreatedby(mSoapObject.getPropertySafelyAsString("Createdby", ""));
                                    mEvent.setStartMMDD(mSoapObject.getPropertySafelyAsString("StartMMDD", ""));
                                    mEvent.setEndMMDD(mSoapObject.getPropertySafelyAsString("EndMMDD", ""));
                                    mEvent.setName(mSoapObject.getPropertySafelyAsString("Name", ""));
                                    mEvent.setLocation(mSoapObject.getPropertySafelyAsString("Location", ""));
                                    mEvent.setEventDate(mSoapObject.getPropertySafelyAsString("TimeStampForEvent", ""));
                                    mEvent.setEventDate(mSoapObject.getPropertySafelyAsString("TimeStampForEvent", ""));
                                    mEvent.setEventTime(mSoapObject.getPropertySafelyAsString("EventDateTime", ""));
                                    mEvent.setEventEndTime(mSoapObject.getPropertySafelyAsString("EventEnd", ""));
                                    mEvent.setDescription(mSoapObject.getPropertySafelyAsString("Description", ""));
                                    mEvent.setEventType(mSoapObject.getPropertySafelyAsString("EventType", ""));
                                    mEvent.setInterestsXML(mSoapObject.getPropertySafelyAsString("Interests", ""));
                                    mEvent.setBackgroundColor(mSoapObject.getPropertySafelyAsString("BackgroundColor", ""));
                                    mEvent.setAdURL(mSoapObject.getPropertySafelyAsString("AdURL", ""));
                                    mEvent.setAdPhoto(mSoapObject.getPropertySafelyAsString("AdPhoto", ""));
                                    mEvent.setAdType(mSoapObject.getPropertySafelyAsString("AdType", ""));
                                    mEvent.setAgeFrom(mSoapObject.getPropertySafelyAsString("AgeFrom", ""));
                                    mEvent.setAgeUpto(mSoapObject.getPropertySafelyAsString("AgeUpto", ""));
                                    mEvent.setEventImageID(mSoapObject.getPropertySafelyAsString("EventImageID", ""));
                                    mEvent.setAllowedGender(mSoapObject.getPropertySafelyAsString("AllowedGender", ""));
                                    mEvent.setCreatedByName(mSoapObject.getPropertySafelyAsString("CreatedByName", ""));
                                    // The coordinates default to "0" rather than "", so parseFloat
                                    // in setMarker places a row that has no coordinates at 0,0
                                    // instead of failing.
                                    mEvent.setLatitude(mSoapObject.getPropertySafelyAsString("Latitude", "0"));
                                    mEvent.setLongitude(mSoapObject.getPropertySafelyAsString("Longitude", "0"));
                                    mEvent.setTotalAttending(mSoapObject.getPropertySafelyAsString("TotalAttending", "0"));
                                    mEvent.setComments(mSoapObject.getPropertySafelyAsString("Comments", ""));
                                    // Only "1" means going; any other value, including a missing
                                    // one, gives false.
                                    mEvent.setGoing(mSoapObject.getPropertySafelyAsString("IsGoing", "0").equals("1") ? true : false);
                                    mEvent.setEventGroups(mSoapObject.getPropertySafelyAsString("EventGroups",""));
                                    alEvents.add(mEvent);
                                }
                            }
                        }
                        // Markers are drawn once, after all rows are in alEvents.
                        setMarker();
                        SAHelper.hideProgreess();
                    }else {
                        SAHelper.hideProgreess();
                        // setMarker is not called here, so the map keeps whatever it showed
                        // before.
                        Toast.makeText(getActivity(), "No more events.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    SAHelper.hideProgreess();
                    // A null response, such as a failed call, is reported through showError with
                    // code "1".
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
                // Rows added before the failure stay in alEvents, but no markers are drawn for
                // this fetch.
                SAHelper.hideProgreess();
                e.printStackTrace();
            }
        }
    }
}
