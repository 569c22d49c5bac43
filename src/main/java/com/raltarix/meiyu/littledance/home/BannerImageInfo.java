/*
 * Holds one banner entry: an image URL, a name, a redirect type and a nested Param with an id and
 * URL for the redirect target. No setters or constructors are declared, so these fields stay 0 or
 * null unless set by reflection.
 */
package com.raltarix.meiyu.littledance.home;

public class BannerImageInfo {
    private int id;
    private String image;
    private int redirect_type;
    private Param redirect_params;
    private String name;
    private String ctime;

    public static class Param {
        private int id;
        private String url;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getRedirect_type() {
        return redirect_type;
    }

    public String getName() {
        return name;
    }

    public String getCtime() {
        return ctime;
    }

    /**
     * Returns null when no redirect params were set.
     */
    public Param getRedirect_params() {
        return redirect_params;
    }
}
