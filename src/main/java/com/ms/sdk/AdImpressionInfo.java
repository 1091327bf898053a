package com.ms.sdk;

public class AdImpressionInfo {
    /**
     * Boxed Double, so setPrice can store null even though the field starts at 0.0.
     */
    private Double price = 0.0;
    private String label = "";
    private String network = "";
    private String placement = "";
    private String region = "";
    private String language = "";
    private String currency = "";
    private String extraInfo = "";
    private String platform = "";
    /**
     * A primitive double that defaults to 0.0 until setRevenue is called.
     */
    private double revenue;
    private String mediation = "";
    private String requestId = "";
    private String adFormat = "";
    private String adUnitId = "";
    private String networkName = "";
    private String country = "";
    private String instanceName = "";
    /**
     * Only this initializer assigns precision, so getPrecision returns an empty string.
     */
    private String precision = "";

    public Double getPrice() {
        return price;
    }

    public String getPlacement() {
        return placement;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Matches the first letter case-insensitively by checking its case and then comparing against
     * the matching upper or lower letter. For example, "Rx" and "rx" both give "2", and "ix" gives
     * "1". A region starting with any other character, such as "EU", is returned unchanged. Null
     * and empty regions are returned as they are.
     */
    public String getNormalizedRegion(){
        String r = region;
        if(r != null && !r.isEmpty()){
            char c = r.charAt(0);
            if(Character.isUpperCase(c)){
                if(region.startsWith("I")){
                    r = "1";
                }else if(region.startsWith("R")){
                    r = "2";
                }
            }else if(Character.isLowerCase(c)){
                if(region.startsWith("i")){
                    r = "1";
                }else if(region.startsWith("r")){
                    r = "2";
                }
            }
        }
        return r;
    }

    public String getNetwork() {
        return network;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguage() {
        return language;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPlacement(String placement) {
        // Lowercases using the default locale. A null placement throws NullPointerException.
        this.placement = placement.toLowerCase();
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** Revenue of the impression in USD. */
    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    /** The mediation that served the ad: "admob", "max", "ironsource" or "unknown". */
    public String getMediation() {
        return mediation;
    }

    public void setMediation(String mediation) {
        this.mediation = mediation;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The ad network that filled the impression. */
    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getPrecision() {
        return precision;
    }
}
