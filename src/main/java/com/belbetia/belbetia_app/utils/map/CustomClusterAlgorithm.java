package com.belbetia.belbetia_app.utils.map;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.StaticCluster;

import java.util.HashSet;
import java.util.Set;

/**
 * The library's distance based clustering, except that from MapHelper.NO_CLUSTERING_LEVEL on
 * every item is a cluster of its own (markers are no longer grouped there).
 */
public class CustomClusterAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        if (zoom < MapHelper.NO_CLUSTERING_LEVEL) {
            return super.getClusters(zoom);
        }

        Set<StaticCluster<T>> clusters = new HashSet<>();
        for (T item : getItems()) {
            StaticCluster<T> cluster = new StaticCluster<>(item.getPosition());
            cluster.add(item);
            clusters.add(cluster);
        }
        return clusters;
    }
}
