/*
 * Part of the map SDK stand-in (com.mapabc.mapapi): the small city table the geocoder and the POI
 * search use in place of the vendor's servers. Name, city code, centre latitude and longitude.
 */
package com.mapabc.mapapi.core;

public final class Cities {
    public static final String[][] TABLE = {
            {"北京市", "010", "39.9042", "116.4074"},
            {"上海市", "021", "31.2304", "121.4737"},
            {"广州市", "020", "23.1291", "113.2644"},
            {"深圳市", "0755", "22.5431", "114.0579"},
            {"天津市", "022", "39.3434", "117.3616"},
            {"重庆市", "023", "29.5630", "106.5516"},
            {"成都市", "028", "30.5728", "104.0668"},
            {"杭州市", "0571", "30.2741", "120.1551"},
            {"南京市", "025", "32.0603", "118.7969"},
            {"武汉市", "027", "30.5928", "114.3055"},
            {"西安市", "029", "34.3416", "108.9398"},
    };

    /** Cities farther than this from every centre are not named. */
    public static final double MAX_DISTANCE_DEGREES = 1.0;

    private Cities() {
    }

    /** The row of the city nearest to the point, or null when none is within reach. */
    public static String[] nearest(double latitude, double longitude) {
        String[] best = null;
        double bestDistance = MAX_DISTANCE_DEGREES;
        for (String[] city : TABLE) {
            double dLat = latitude - Double.parseDouble(city[2]);
            double dLon = longitude - Double.parseDouble(city[3]);
            double distance = Math.sqrt(dLat * dLat + dLon * dLon);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    /** The row whose code equals the argument or whose name contains it (or the reverse). */
    public static String[] find(String city) {
        if (city == null || city.length() == 0) {
            return null;
        }
        for (String[] row : TABLE) {
            if (row[1].equals(city) || row[0].contains(city) || city.contains(row[0])) {
                return row;
            }
        }
        return null;
    }
}
