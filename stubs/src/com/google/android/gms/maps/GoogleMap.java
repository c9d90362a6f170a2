/*
 * Stand-in for Google Maps' GoogleMap, written from the app's callers. A renderer the build cannot
 * have, so this map draws nothing: it keeps its markers, polygons, polylines, camera position,
 * UiSettings and camera listeners.
 * - moveCamera/animateCamera set the camera at once, then post to the main looper
 *   OnCameraMoveStartedListener(REASON_API_ANIMATION) followed by OnCameraIdleListener.
 * - setMyLocationEnabled(true) throws SecurityException, as the real one does, unless the context
 *   holds ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION.
 * Stand-in only, for runs and tests: dragTo(LatLng) moves the camera as a user's drag would
 * (refused while scroll gestures are off); getMarkers(), getPolygons(), getPolylines() and
 * isMyLocationEnabled() read the map's state; the public constructor makes a map without a
 * fragment.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private boolean myLocationEnabled;

    /** Made by SupportMapFragment; public so a test can make a map of its own. */
    public GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
        postMove(OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
        postMove(OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    /**
     * Stand-in only: a user's drag of the map to target (zoom kept). Move-started with
     * REASON_GESTURE fires now, the camera moves, and camera-idle is posted to the main looper.
     * Returns false, and does nothing, while scroll gestures are disabled.
     */
    public boolean dragTo(LatLng target) {
        if (!uiSettings.isScrollGesturesEnabled()) {
            return false;
        }
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        cameraPosition = new CameraPosition(target, cameraPosition.zoom);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
        return true;
    }

    /** Stand-in only. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Stand-in only. */
    public List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    /** Stand-in only. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private void apply(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
        cameraPosition = new CameraPosition(update.target, zoom);
    }

    private void postMove(final int reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (moveStartedListener != null) {
                    moveStartedListener.onCameraMoveStarted(reason);
                }
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }
}
