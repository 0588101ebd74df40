package de.norrolio.signplus.client.businessModel;

/**
 * A global fraud signature: a check-stock image with its bank number and its source.
 */
public class SB_NCStockImage {

    private final String bankNo;
    private final String source;
    private final SB_CheckstockImage image;

    /**
     * All three values are fixed here and not checked for null.
     */
    public SB_NCStockImage(String bankNo, String source, SB_CheckstockImage image) {
        this.bankNo = bankNo;
        this.source = source;
        this.image = image;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getSource() {
        return source;
    }

    public SB_CheckstockImage getImage() {
        return image;
    }
}
