package co.belrabex.hypersnapsdk.objects;

import java.util.HashMap;

/**
 * A document capture's config: which side of the document is taken, the module it is for, where
 * its picture goes for OCR and the fields sent along, and whether a picture may come from the
 * gallery instead of the camera.
 */
public class HVDocConfig extends HVBaseConfig {
    public String ocrEndpoint;
    private String documentSide;
    private String suffixModuleId;
    private HashMap<String, String> ocrParams = new HashMap<>();
    private boolean shouldAllowGallery;
    private int pageCount = 1;

    /** How many pages (pictures) the document has; the review shows them all. */
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getDocumentSide() {
        return documentSide;
    }

    public void setDocumentSide(String documentSide) {
        this.documentSide = documentSide;
    }

    public String getSuffixModuleId() {
        return suffixModuleId;
    }

    public void setSuffixModuleId(String suffixModuleId) {
        this.suffixModuleId = suffixModuleId;
    }

    public HashMap<String, String> getOcrParams() {
        return ocrParams;
    }

    public void setOcrParams(HashMap<String, String> ocrParams) {
        this.ocrParams = ocrParams;
    }

    public boolean isShouldAllowGallery() {
        return shouldAllowGallery;
    }

    public void setShouldAllowGallery(boolean shouldAllowGallery) {
        this.shouldAllowGallery = shouldAllowGallery;
    }

    @Override
    public String toString() {
        return "HVDocConfig{documentSide='" + documentSide + "', suffixModuleId='" + suffixModuleId
                + "', ocrEndpoint='" + ocrEndpoint + "', ocrParams=" + ocrParams
                + ", shouldAllowGallery=" + shouldAllowGallery + "}";
    }
}
