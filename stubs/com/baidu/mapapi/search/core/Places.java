// Small working replacement for the Baidu search SDK (not served): answers from the place list in places.txt beside it.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The place list, with the distance and keyword look-ups the search classes share. */
public class Places {
    private static List<PoiInfo> all;

    public static synchronized List<PoiInfo> all() {
        if (all == null) {
            all = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("/com/baidu/mapapi/search/places.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("#") || line.trim().isEmpty()) {
                        continue;
                    }
                    String[] f = line.split("\\|");
                    PoiInfo p = new PoiInfo();
                    p.uid = f[0];
                    p.name = f[1];
                    p.province = f[2];
                    p.city = f[3];
                    p.area = f[4];
                    p.address = f[5];
                    p.location = new LatLng(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
                    all.add(p);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return all;
    }

    /** Metres between two points (haversine). */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static List<PoiInfo> byDistance(final LatLng from) {
        List<PoiInfo> list = new ArrayList<>(all());
        Collections.sort(list, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(from, a.location), distance(from, b.location));
            }
        });
        return list;
    }

    /** Places in the city (a blank city matches all) whose name or address holds the keyword. */
    public static List<PoiInfo> search(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        String c = city == null ? "" : city.trim().replaceAll("市$", "");
        for (PoiInfo p : all()) {
            boolean inCity = c.isEmpty() || p.city.startsWith(c) || p.province.startsWith(c);
            if (inCity && keyword != null && !keyword.trim().isEmpty()
                    && (p.name.contains(keyword.trim()) || p.address.contains(keyword.trim()))) {
                found.add(p);
            }
        }
        return found;
    }

    public static PoiInfo byUid(String uid) {
        for (PoiInfo p : all()) {
            if (p.uid.equals(uid)) {
                return p;
            }
        }
        return null;
    }
}
