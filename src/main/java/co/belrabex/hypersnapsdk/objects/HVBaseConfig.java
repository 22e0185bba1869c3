/*
 * Holds the settings shared by the screen configs that extend it, through plain getters and
 * setters with no checks. It is Serializable, so subclass configs can be serialized together with
 * these fields.
 */
package co.belrabex.hypersnapsdk.objects;

import java.io.Serializable;

/** What every capture screen's config sets: the close icon and the texts of the close confirmation. */
public class HVBaseConfig implements Serializable {
    private String closeAlertDialogTitle;
    private String closeAlertDialogDesc;
    /**
     * The close icon shows unless a caller turns it off; the two dialog texts stay null until set.
     */
    private boolean shouldShowCloseIcon = true;

    public String getCloseAlertDialogTitle() {
        return closeAlertDialogTitle;
    }

    public void setCloseAlertDialogTitle(String closeAlertDialogTitle) {
        this.closeAlertDialogTitle = closeAlertDialogTitle;
    }

    public String getCloseAlertDialogDesc() {
        return closeAlertDialogDesc;
    }

    public void setCloseAlertDialogDesc(String closeAlertDialogDesc) {
        this.closeAlertDialogDesc = closeAlertDialogDesc;
    }

    public boolean shouldShowCloseIcon() {
        return shouldShowCloseIcon;
    }

    public void setShouldShowCloseIcon(boolean shouldShowCloseIcon) {
        this.shouldShowCloseIcon = shouldShowCloseIcon;
    }
}
