package server;

import org.json.JSONObject;

/**
 * Stand-in for the map service's reverse geocoder that HomeFragment asks (string resource
 * geocoder_url): GET /ws/geocoder/v1/?location=LAT,LNG&key=... answers
 * {"status":0,"result":{"address_component":{"nation","province","city"}}} for the nearest city of a
 * small table; a point more than 100 km from all of them gets empty names. A location that can't be
 * read answers status 310.
 */
final class GeocoderApi {

    /** Name of the city, its province, latitude, longitude. */
    private static final Object[][] CITIES = {
            {"北京市", "北京市", 39.9042, 116.4074},
            {"上海市", "上海市", 31.2304, 121.4737},
            {"广州市", "广东省", 23.1291, 113.2644},
            {"深圳市", "广东省", 22.5431, 114.0579},
            {"杭州市", "浙江省", 30.2741, 120.1551},
            {"成都市", "四川省", 30.5728, 104.0668},
            {"武汉市", "湖北省", 30.5928, 114.3055},
            {"西安市", "陕西省", 34.3416, 108.9398},
    };
    private static final double MAX_KM = 100;

    static void register(Routes routes) {
        routes.raw("/ws/geocoder/v1/", req -> {
            String[] at = req.param("location").split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(at[0]);
                lng = Double.parseDouble(at[1]);
            } catch (RuntimeException e) {
                return new JSONObject().put("status", 310).put("message", "请求参数信息有误").toString();
            }
            Object[] nearest = null;
            double best = MAX_KM;
            for (Object[] city : CITIES) {
                double km = km(lat, lng, (Double) city[2], (Double) city[3]);
                if (km <= best) {
                    best = km;
                    nearest = city;
                }
            }
            JSONObject place = new JSONObject().put("nation", nearest == null ? "" : "中国")
                    .put("province", nearest == null ? "" : nearest[1]).put("city", nearest == null ? "" : nearest[0]);
            return new JSONObject().put("status", 0)
                    .put("result", new JSONObject().put("address_component", place)).toString();
        });
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
