/*
 * Builds a GoogleMap whose delegate is a java.lang.reflect.Proxy answered by onMap, so the app's
 * map code runs against an in-memory camera and marker list. The constructor first hands proxies
 * to CameraUpdateFactory and BitmapDescriptorFactory; each camera update the app builds then
 * arrives at onMap as a wrapped array of the factory method's name and arguments, which apply
 * turns into a new camera. Projections and visible regions are worked out from the current camera
 * over a fixed 480 by 800 pixel view. Listeners the app sets are kept by setter name and fired
 * after each camera move.
 */
package com.belbetia.belbetia_app.host;

import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.belbetia.belbetia_app.ui.common.fragments.BaseMapFragment;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Google Maps host, which can't run here: a map of a fixed size in pixels that keeps a
 * camera, answers projections and visible regions from it, moves it on camera updates (then reports
 * the camera idle, as a settled map does) and keeps the markers the app adds. It draws nothing.
 */
public class MapHost {

    /**
     * The map's pixel size, shared by visibleRegion, toScreen, fromScreen and the bounds zoom in
     * apply.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    private CameraPosition camera;
    /**
     * Keyed by the delegate's setter name, such as "setOnCameraIdleListener"; a later call to the
     * same setter replaces the earlier listener.
     */
    private final Map<String, Object> listeners = new HashMap<>();
    /**
     * One map per added marker; its keys are the MarkerOptions getter names without "get" or "is",
     * so the marker proxy's generic getters and setters read and write the same entries.
     */
    private final List<Map<String, Object>> markers = new ArrayList<>();
    public final GoogleMap map;

    public MapHost(LatLng target, float zoom) {
        // Every CameraUpdateFactory call becomes a wrapped {method name, arguments} pair, which
        // onMap unwraps and apply reads.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class,
                (p, m, a) -> ObjectWrapper.wrap(new Object[] {m.getName(), a})));
        BitmapDescriptorFactory.zza(proxy(zze.class, (p, m, a) -> ObjectWrapper.wrap(m.getName())));
        camera = new CameraPosition(target, zoom, 0, 0);
        // Must follow the camera set above, since the map may read it as soon as it exists.
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMap));
    }

    /**
     * Serves the activity's map fragments: each gets the map once its view exists, as the Maps
     * host answers getMapAsync once the map is laid out.
     */
    public void attach(FragmentActivity activity) {
        // Fragments whose view already exists get the map now; the rest are served by the callback
        // below once their view is created.
        for (BaseMapFragment fragment : mapFragments(activity.getSupportFragmentManager(), new ArrayList<>())) {
            if (fragment.getView() != null) {
                fragment.onMapReady(map);
            }
        }
        // The true flag extends the callback to child fragments, so nested map fragments are
        // served too.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager manager, Fragment fragment,
                            android.view.View view, android.os.Bundle state) {
                        if (fragment instanceof BaseMapFragment) {
                            ((BaseMapFragment) fragment).onMapReady(map);
                        }
                    }
                }, true);
    }

    /** The user moves the map: the camera goes to the target, then settles. */
    public void moveTo(LatLng target, float zoom) {
        camera = new CameraPosition(target, zoom, 0, 0);
        fire("setOnCameraIdleListener", "onCameraIdle");
    }

    public VisibleRegion visibleRegion() {
        // The world is 256 * 2^zoom pixels wide over 360 degrees. At zoom 10 that is 262144
        // pixels, about 0.0013733 degrees per pixel, so halfLng is 240 * 0.0013733 = 0.3296; at
        // latitude 52, halfLat is 400 * 0.0013733 * 0.6157 = 0.3382.
        double degreesPerPixel = 360.0 / (256 * Math.pow(2, camera.zoom));
        double halfLng = WIDTH / 2.0 * degreesPerPixel;
        double halfLat = HEIGHT / 2.0 * degreesPerPixel * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng sw = new LatLng(camera.target.latitude - halfLat, camera.target.longitude - halfLng);
        LatLng ne = new LatLng(camera.target.latitude + halfLat, camera.target.longitude + halfLng);
        // Corners in VisibleRegion's order: near left (south-west), near right (south-east), far
        // left (north-west), far right (north-east).
        return new VisibleRegion(new LatLng(sw.latitude, sw.longitude), new LatLng(sw.latitude, ne.longitude),
                new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne));
    }

    /** The markers on the map now: their options (position, title, ...) as the app set them. */
    public List<Map<String, Object>> markers() {
        // The live list: markers added or removed later show up in it.
        return markers;
    }

    private Object onMap(Object self, Method method, Object[] args) {
        String name = method.getName();
        // Any "setOn..." setter or the info window adapter is only stored; a null argument is
        // stored too, and fire then skips it.
        if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter")) {
            listeners.put(name, args[0]);
            return null;
        }
        switch (name) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // args[0] is the wrapped pair made by the camera update factory proxy from the
                // constructor.
                apply((Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                // The animate variants carry a callback last; a non-null one gets onFinish before
                // the idle listener runs.
                if (args.length > 1 && args[args.length - 1] != null) {
                    call(args[args.length - 1], "onFinish");
                }
                fire("setOnCameraIdleListener", "onCameraIdle");
                return null;
            case "getProjection":
                // A new projection per call, so it always reflects the camera at the moment its
                // methods are called.
                return proxy(com.google.android.gms.maps.internal.IProjectionDelegate.class, (p, m, a) -> {
                    if (m.getName().equals("getVisibleRegion")) return visibleRegion();
                    if (m.getName().equals("toScreenLocation")) return ObjectWrapper.wrap(toScreen((LatLng) a[0]));
                    if (m.getName().equals("fromScreenLocation")) return fromScreen((Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    return null;
                });
            case "addMarker":
                return addMarker((MarkerOptions) args[0]);
            case "clear":
                markers.clear();
                return null;
            default:
                // Other delegate calls get zero, false, null or a proxy of the same kind for
                // interface results.
                return defaultValue(method.getReturnType());
        }
    }

    private void apply(Object[] update) {
        String kind = (String) update[0];
        Object[] a = (Object[]) update[1];
        switch (kind) {
            case "newCameraPosition":
                camera = (CameraPosition) a[0];
                break;
            case "newLatLng":
                camera = new CameraPosition((LatLng) a[0], camera.zoom, 0, 0);
                break;
            case "newLatLngZoom":
                camera = new CameraPosition((LatLng) a[0], (Float) a[1], 0, 0);
                break;
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize": {
                LatLngBounds bounds = (LatLngBounds) a[0];
                // Clamping keeps bounds with no width from dividing by zero; only the longitude
                // span is fitted to the width, with height and padding ignored.
                double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
                // Inverse of visibleRegion's scale: a span of 0.6592 degrees gives 360 * 480 /
                // (256 * 0.6592) = 1024, so zoom 10.
                float zoom = (float) (Math.log(360.0 * WIDTH / (256 * span)) / Math.log(2));
                camera = new CameraPosition(bounds.getCenter(), zoom, 0, 0);
                break;
            }
            case "zoomIn":
            case "zoomOut":
                // Steps one level either way with no lower or upper limit.
                camera = new CameraPosition(camera.target, camera.zoom + (kind.equals("zoomIn") ? 1 : -1), 0, 0);
                break;
            default:
                break;
        }
    }

    private Object addMarker(MarkerOptions options) {
        Map<String, Object> marker = new HashMap<>();
        marker.put("Position", options.getPosition());
        marker.put("Title", options.getTitle());
        marker.put("Snippet", options.getSnippet());
        marker.put("Visible", options.isVisible());
        marker.put("Alpha", options.getAlpha());
        marker.put("ZIndex", options.getZIndex());
        // The list size at the time of adding, so markers get m0, m1, and so on.
        marker.put("Id", "m" + markers.size());
        markers.add(marker);
        return proxy(zzt.class, (p, m, a) -> {
            String name = m.getName();
            if (name.equals("remove")) {
                markers.remove(marker);
            } else if (name.equals("zzj")) {
                // With no arguments it answers an identity hash, with one argument whether that
                // argument is this same proxy.
                return a == null || a.length == 0 ? System.identityHashCode(p) : (Object) (a[0] == p);
            } else if (name.equals("zze")) {
                // The value given to zze is kept under "Tag" and returned by zzk.
                marker.put("Tag", a[0]);
            } else if (name.equals("zzk")) {
                return marker.get("Tag");
            } else if (name.startsWith("set") && a != null && a.length == 1) {
                marker.put(name.substring(3), a[0]);
            } else if (name.startsWith("get") || name.startsWith("is")) {
                // "isVisible" reads "Visible" and "getTitle" reads "Title"; a missing entry falls
                // back to the return type's default.
                Object value = marker.get(name.substring(name.startsWith("is") ? 2 : 3));
                return value != null ? value : defaultValue(m.getReturnType());
            }
            return defaultValue(m.getReturnType());
        });
    }

    private Point toScreen(LatLng point) {
        VisibleRegion region = visibleRegion();
        // x grows with longitude from the west edge, y grows southward from the north edge; the
        // camera target maps to (240, 400).
        double x = (point.longitude - region.farLeft.longitude) / (region.farRight.longitude - region.farLeft.longitude) * WIDTH;
        double y = (region.farLeft.latitude - point.latitude) / (region.farLeft.latitude - region.nearLeft.latitude) * HEIGHT;
        return new Point((int) x, (int) y);
    }

    private LatLng fromScreen(Point point) {
        VisibleRegion region = visibleRegion();
        // The inverse of toScreen, without its rounding toward zero to whole pixels.
        return new LatLng(region.farLeft.latitude - point.y * (region.farLeft.latitude - region.nearLeft.latitude) / HEIGHT,
                region.farLeft.longitude + point.x * (region.farRight.longitude - region.farLeft.longitude) / WIDTH);
    }

    private void fire(String setter, String callback) {
        Object listener = listeners.get(setter);
        if (listener != null) {
            call(listener, callback);
        }
    }

    /**
     * Calls the first public no-argument method of that name; when none exists nothing happens,
     * and an exception it throws comes back wrapped in a RuntimeException.
     */
    private static void call(Object target, String name) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 0) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    /**
     * Walks child fragment managers only of added fragments; the null check guards entries the
     * manager's list may hold as null.
     */
    private static List<BaseMapFragment> mapFragments(FragmentManager manager, List<BaseMapFragment> found) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseMapFragment) {
                found.add((BaseMapFragment) fragment);
            }
            if (fragment != null && fragment.isAdded()) {
                mapFragments(fragment.getChildFragmentManager(), found);
            }
        }
        return found;
    }

    /**
     * Lets the lambdas passed to proxy declare any Throwable, as InvocationHandler does.
     */
    private interface Handler {
        Object handle(Object proxy, Method method, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        InvocationHandler invocation = (p, m, a) -> {
            // Object's methods are answered by identity, so each proxy equals only itself and can
            // be a hash key; toString gives the type's simple name.
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return type.getSimpleName() + "@host";
                }
            }
            // asBinder answers null before the type's handler is asked.
            if (m.getName().equals("asBinder")) {
                return null;
            }
            return handler.handle(p, m, a);
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, invocation);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        // Interface results other than IObjectWrapper get a proxy that answers defaults in turn;
        // IObjectWrapper and class types get null.
        if (type.isInterface() && type != IObjectWrapper.class) {
            return proxy(type, (p, m, a) -> defaultValue(m.getReturnType()));
        }
        return null;
    }
}
