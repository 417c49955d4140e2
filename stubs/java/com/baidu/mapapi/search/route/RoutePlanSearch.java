package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt). A driving search answers later on the
 * main thread with one route going straight from node to node (start, the pass-by nodes in order,
 * end); a node without a location gives RESULT_NOT_FOUND.
 */
public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        List<LatLng> nodes = new ArrayList<LatLng>();
        nodes.add(option.from != null ? option.from.getLocation() : null);
        for (PlanNode n : option.passBy) {
            nodes.add(n != null ? n.getLocation() : null);
        }
        nodes.add(option.to != null ? option.to.getLocation() : null);
        if (nodes.contains(null)) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            DrivingRouteLine line = new DrivingRouteLine();
            for (int i = 0; i + 1 < nodes.size(); i++) {
                List<LatLng> points = new ArrayList<LatLng>();
                points.add(nodes.get(i));
                points.add(nodes.get(i + 1));
                line.getAllStep().add(new DrivingRouteLine.DrivingStep(points));
            }
            result.getRouteLines().add(line);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }
}
