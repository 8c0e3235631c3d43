package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The plain pages and pictures under /web/ (agreements, rules, share page, ad pictures). */
final class WebPages {

    /** An 8x8 solid orange PNG standing for every ad picture. */
    private static final byte[] AD_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4P4MBK8IuOmglAAHgZcFKj34hAAAAAElFTkSuQmCC");

    static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
    }

    static byte[] serve(String name) {
        if (name.endsWith(".png")) {
            return AD_PNG;
        }
        String title = name.replace(".html", "");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
