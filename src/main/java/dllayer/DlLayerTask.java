package dllayer;

import conversion.ConversionTask;

/**
 * Posts encoded conversion data to the back end's DL endpoint, which answers the DL params.
 */
public class DlLayerTask extends ConversionTask {

    public DlLayerTask(String encodedParam) {
        super(encodedParam);
    }

    @Override
    public String getUrl() {
        return "https://stat.example/dllayer";
    }
}
