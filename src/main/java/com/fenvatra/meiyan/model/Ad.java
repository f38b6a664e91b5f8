package com.fenvatra.meiyan.model;

/*启动页广告model*/
public class Ad {

    private AdEntity dhyMap;

    public AdEntity getDhyMap() {
        return dhyMap;
    }

    public void setDhyMap(AdEntity dhyMap) {
        this.dhyMap = dhyMap;
    }

    public static class AdEntity {

        private String adImage;
        private String adTitle;
        private String adUrl;

        public String getAdImage() {
            return adImage;
        }

        public void setAdImage(String adImage) {
            this.adImage = adImage;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }
    }
}
